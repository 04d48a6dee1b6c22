/*
 * Stand-in for the AntUI line progress bar (outside UI library that can't be had): a plain
 * horizontal ProgressBar.
 */
package com.alipay.mobile.antui.load;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AULineProgressBar extends ProgressBar {
    public AULineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
