/*
 * Stand-in for the mPaaS shared-preferences manager (outside code that can't be had): hands out
 * the app's SharedPreferences by name.
 */
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.Context;

public class SharedPreferencesManager {

    public static APSharedPreferences getInstance(Context context, String name) {
        return new APSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
