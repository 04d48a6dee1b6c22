/*
 * Stand-in for the mPaaS shared preferences (outside code that can't be had): Android's
 * SharedPreferences, with edits kept until commit().
 */
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.SharedPreferences;

public class APSharedPreferences {
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;

    APSharedPreferences(SharedPreferences sp) {
        this.sp = sp;
        this.editor = sp.edit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
