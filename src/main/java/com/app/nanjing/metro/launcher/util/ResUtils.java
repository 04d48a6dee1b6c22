/*
 * Looks up resource ids by name at run time, for example type "drawable" and name "ic_logo".
 */
package com.app.nanjing.metro.launcher.util;

import android.content.Context;

/**
 * 按类型和名称查找应用包内的资源 id,找不到时为 0。
 */
public class ResUtils {

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier searches by name, which is slower than a compiled R reference.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
