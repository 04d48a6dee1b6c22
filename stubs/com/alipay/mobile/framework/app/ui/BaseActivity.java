/*
 * Stand-in for the mPaaS framework's BaseActivity (outside code that can't be had): a plain
 * Activity.
 */
package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
