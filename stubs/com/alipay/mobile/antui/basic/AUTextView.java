/*
 * Stand-in for the AntUI AUTextView (outside UI library that can't be had): a plain TextView.
 */
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AUTextView extends TextView {
    public AUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
