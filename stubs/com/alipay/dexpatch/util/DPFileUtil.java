/*
 * Stand-in for the DexPatch engine's file helper (outside code that can't be had): a module's
 * workspace is root/module/version.
 */
package com.alipay.dexpatch.util;

import java.io.File;

public class DPFileUtil {
    public static String getModuleWorkspacePath(String root, String module, String version) {
        return new File(new File(root, module), version).getAbsolutePath();
    }
}
