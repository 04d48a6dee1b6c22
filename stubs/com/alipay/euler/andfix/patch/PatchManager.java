/*
 * Plain stand-in for AndFix's native patch engine (outside code that can't be had): method
 * replacement needs the native ART hook, so this engine loads and applies no patch. It keeps the
 * version it was started for and empties its patch folder (with AndFix's FileUtil) when asked to
 * clean.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;

import com.alipay.euler.andfix.file.FileUtil;
import com.alipay.euler.andfix.log.AndfixLog;

import java.io.File;

public class PatchManager {
    private final File patchDir;
    private String appVersion;

    public PatchManager(Context context, AndfixLog.Logger logger) {
        AndfixLog.setLogger(logger);
        patchDir = new File(context.getFilesDir(), "apatch");
    }

    public void init(String appVersion, boolean debug) {
        this.appVersion = appVersion;
        AndfixLog.info("PatchManager", "init(" + appVersion + ", debug=" + debug + "): no native engine, no patch loaded");
    }

    public void cleanPatches(boolean all) {
        File[] files = patchDir.listFiles();
        if (files != null) {
            for (File f : files) {
                FileUtil.deleteFile(f);
            }
        }
        AndfixLog.info("PatchManager", "cleanPatches(" + all + ") for " + appVersion);
    }
}
