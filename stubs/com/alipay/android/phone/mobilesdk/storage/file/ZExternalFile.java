/*
 * Stand-in for the mPaaS external-storage file (outside code that can't be had): the folder
 * group/sub under the app's external files dir.
 */
package com.alipay.android.phone.mobilesdk.storage.file;

import android.content.Context;

import java.io.File;

public class ZExternalFile extends File {

    public ZExternalFile(Context context, String group, String sub) {
        super(new File(context.getExternalFilesDir(null), group), sub);
    }
}
