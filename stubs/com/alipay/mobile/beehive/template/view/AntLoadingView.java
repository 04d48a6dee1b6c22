/*
 * Stand-in for the beehive loading view (outside UI library that can't be had): the AntUI loading
 * view as it is.
 */
package com.alipay.mobile.beehive.template.view;

import android.content.Context;

import com.alipay.mobile.antui.load.AbsLoadingView;

public class AntLoadingView extends AbsLoadingView {
    public AntLoadingView(Context context) {
        super(context);
    }
}
