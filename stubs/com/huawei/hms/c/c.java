/*
 * Stand-in for the Huawei HMS SDK's IO util (outside code that can't be had; obfuscated name
 * kept): closes a stream quietly.
 */
package com.huawei.hms.c;

import java.io.Closeable;
import java.io.IOException;

public class c {
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                com.huawei.hms.support.log.a_2.d("IOUtils", "close failed");
            }
        }
    }
}
