/*
 * Plain stand-in for the DexPatch engine (outside code that can't be had): class-loader patching is
 * not rebuilt. It gives the patch work folder under the app's files, the process context, and
 * removes the work folder's contents when asked to clean.
 */
package com.alipay.dexpatch;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

public class DexPatchManager {
    private static DexPatchManager instance;
    private final File workDir;
    private final DexPatchContext context = new DexPatchContext();

    private DexPatchManager(Context context) {
        workDir = new File(context.getFilesDir(), "dexpatch");
    }

    /** Null until the framework (the agent) is up. */
    public static synchronized DexPatchManager getInstance() {
        if (instance == null && LauncherApplicationAgent.getInstance() != null) {
            instance = new DexPatchManager(LauncherApplicationAgent.getInstance().getApplicationContext());
        }
        return instance;
    }

    public DexPatchContext getDPContext() {
        return context;
    }

    public String getPatchWorkDir() {
        return workDir.getAbsolutePath();
    }

    public void cleanPatches(boolean all, boolean restart) {
        delete(workDir);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
                c.delete();
            }
        }
    }
}
