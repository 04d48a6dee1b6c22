/*
 * Stand-in for the AntUI AUImageView (outside UI library that can't be had): a plain ImageView.
 */
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AUImageView extends ImageView {
    public AUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
