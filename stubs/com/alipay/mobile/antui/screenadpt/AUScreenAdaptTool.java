/*
 * Stand-in for the mPaaS antui screen adaptation tool (not served): a dimension resource in px.
 */
package com.alipay.mobile.antui.screenadpt;

import android.content.Context;

public class AUScreenAdaptTool {
    public static int getApFromDimen(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }
}
