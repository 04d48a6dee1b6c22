/*
 * Stand-in for the mPaaS share widget's ResUtils (outside code that can't be had): looks a
 * resource up by type and name in the app's package.
 */
package com.alipay.mobile.common.share.widget;

import android.content.Context;

public class ResUtils {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
