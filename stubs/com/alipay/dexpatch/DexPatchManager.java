/*
 * Plain stand-in for the DexPatch engine (outside code that can't be had): class-loader patching is
 * not rebuilt. It gives the patch work folder under the app's files, the process context, and
 * removes the work folder's contents when asked to clean.
 */
package com.alipay.dexpatch;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

public class DexPatchManager {
    private static final DexPatchManager INSTANCE = new DexPatchManager();
    private final DexPatchContext context = new DexPatchContext();

    /** Null until the framework (the agent) is up. */
    public static DexPatchManager getInstance() {
        return LauncherApplicationAgent.getInstance() == null ? null : INSTANCE;
    }

    public DexPatchContext getDPContext() {
        return context;
    }

    public String getPatchWorkDir() {
        return new File(LauncherApplicationAgent.getInstance().getApplicationContext().getFilesDir(), "dexpatch")
                .getAbsolutePath();
    }

    public void cleanPatches(boolean all, boolean restart) {
        delete(new File(getPatchWorkDir()));
    }

    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
                c.delete();
            }
        }
    }
}
