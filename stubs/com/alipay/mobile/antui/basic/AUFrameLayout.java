/*
 * Stand-in for the AntUI AUFrameLayout (outside UI library that can't be had): a plain FrameLayout.
 */
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.widget.FrameLayout;

public class AUFrameLayout extends FrameLayout {
    public AUFrameLayout(Context context) {
        super(context);
    }
}
