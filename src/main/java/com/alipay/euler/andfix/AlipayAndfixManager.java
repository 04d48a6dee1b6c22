/*
 * Keeps one process-wide wrapper around a PatchManager and decides when installed hot patches must
 * be wiped after a crash. On init it first inspects the newest file in the app's private "crash"
 * directory, then registers a native-crash upload listener, and only then initializes the
 * PatchManager and the API-level handling. A crash report leads to cleaning when a line starts
 * with "StartupCrash" and contains "true", or, failing that, when the report text matches a regex
 * kept in the "DynamicRelease" preferences. Cleaning removes AndFix patches, and DexPatch patches
 * as well when running in the main process.
 */
package com.alipay.euler.andfix;

import android.content.Context;
import android.util.Log;

import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.hotpatch.ApiLevelChanged;
import com.alipay.dexpatch.DexPatchManager;
import com.alipay.euler.andfix.patch.PatchManager;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.nativecrash.NativeCrashHandlerApi;
import com.alipay.mobile.common.nativecrash.NativeCrashHandlerApi.OnNativeCrashUploadListener;
import com.alipay.mobile.quinox.startup.StartupSafeguard;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class AlipayAndfixManager {

    /**
     * Preference key under the "DynamicRelease" file whose value is the regex that filter loads on
     * its first call.
     */
    public static final String KEY_HOTPATCH_CLEAN_PATTERN = "hotpatch_clean_pattern";
    /**
     * Stays null until createInstance runs, so getInstance returns null before then.
     */
    private static AlipayAndfixManager instance;
    private final Context context;
    private PatchManager patchManager;
    private Pattern cleanPattern;
    /**
     * Set before the preference read, so the stored pattern is loaded at most once even when the
     * key is absent.
     */
    private boolean patternLoaded = false;
    static final String APP_RUNNING = "App_Running";
    static final String TAG = "DynamicRelease_AndFix";

    private AlipayAndfixManager(Context context) {
        LoggerFactory.getTraceLogger().debug(TAG, "AlipayAndfixManager() => new PatchManager()");
        // Only the application context is kept, so the instance does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        patchManager = new PatchManager(context, new AlipayLogger());
    }

    /**
     * Double-checked locking: only the first call builds the instance, and later calls ignore
     * their context argument.
     */
    public static AlipayAndfixManager createInstance(Context context) {
        if (instance == null) {
            synchronized (AlipayAndfixManager.class) {
                if (instance == null) {
                    instance = new AlipayAndfixManager(context);
                }
            }
        }
        return instance;
    }

    public static AlipayAndfixManager getInstance() {
        return instance;
    }

    /**
     * The previous run's crash is handled before patchManager.init, so any patches it cleans are
     * removed before the manager initializes. The returned object is the same one getPatchManager
     * returns.
     */
    public PatchManager init(String appVersion, boolean debug) {
        long begin = System.currentTimeMillis();
        LoggerFactory.getTraceLogger().debug(TAG, "PatchManager.init(versionName=" + appVersion + ", debuggable=" + debug + ")");

        // 更新Patch最后的崩溃信息.
        handleLastCrash(context);

        // 初始化Crash处理
        initCrashOnStartup();

        // 初始化底层补丁管理器.
        patchManager.init(appVersion, debug);

        // 处理API级别发生变化的情况
        ApiLevelChanged.processApiLevelChanged(context, patchManager);

        long elapsed = System.currentTimeMillis() - begin;
        LoggerFactory.getTraceLogger().info(TAG, "AlipayAndfixManager.init() cost " + elapsed + " ms.");

        return patchManager;
    }

    public PatchManager getPatchManager() {
        return patchManager;
    }

    /**
     * A null or empty string clears the pattern. An invalid regex is logged and leaves the
     * previously compiled pattern in place.
     */
    public synchronized void setCleanPatchPattern(String pattern) {
        LoggerFactory.getTraceLogger().debug(TAG, "setCleanPatchPattern(" + pattern + ")");
        if (!StringUtil.isEmpty(pattern)) {
            try {
                cleanPattern = Pattern.compile(pattern);
            }
            catch (Throwable t) {
                LoggerFactory.getTraceLogger().warn(TAG, t);
            }
        }
        else {
            cleanPattern = null;
        }
    }

    /**
     * Always returns false, whether or not the text matches. A match runs the same cleaning as a
     * detected startup crash, but does not write the native_crash_times preference.
     */
    public synchronized boolean filter(String exception) {
        if (!patternLoaded) {
            patternLoaded = true;
            String pattern = context.getSharedPreferences("DynamicRelease",
                    Context.MODE_MULTI_PROCESS).getString(KEY_HOTPATCH_CLEAN_PATTERN, null);
            if (pattern != null) {
                setCleanPatchPattern(pattern);
            }
        }
        if (cleanPattern != null) {
            if (cleanPattern.matcher(exception).find()) {
                LoggerFactory.getTraceLogger().debug(TAG, "cleanPatchPattern.filter()==true. Go to cleanPatches()");
                AlipayLogger.writeLog(true);
                patchManager.cleanPatches(false);
                //删除dexpatch补丁
                if (LoggerFactory.getProcessInfo().isMainProcess() && DexPatchManager.getInstance() != null) {
                    DexPatchManager.getInstance().cleanPatches(false, false);
                }
            }
            else {
                LogUtil.e(TAG, "mCleanPatchPattern.matcher(exception).find() return false");
            }
        }
        else {
            LogUtil.w(TAG, "mCleanPatchPattern==null");
        }

        return false;
    }

    /**
     * 那APP在启动的时候，也可能会发生Crash.
     */
    public void initCrashOnStartup() {
        Log.d(TAG, "initCrashOnStartup.setOnNativeCrashUploadListener()");
        NativeCrashHandlerApi.setOnNativeCrashUploadListener(new OnNativeCrashUploadListener() {
            @Override
            public void onUpload(String log) {
                // A startup crash is checked for the "StartupCrash" marker line. Any other crash
                // goes through the regex filter instead.
                boolean startupCrash = StartupSafeguard.getInstance().isStartupCrash();
                LoggerFactory.getTraceLogger().warn(TAG, "OnNativeCrashUpload(log=[" + (log == null ? "null" : "****") + "]), startupCrash=" + startupCrash);
                if (startupCrash) {
                    InputStream buffered = new ByteArrayInputStream(log.getBytes());
                    handleNativeCrash(buffered, "App_Exit");
                }
                else {
                    filter(log);
                }
            }
        });
    }

    /**
     * 处理上兆崩溃信息.
     */
    private void handleLastCrash(Context context) {
        // Picks the file with the largest lastModified. A file reporting 0 is never chosen, so if
        // every file reports 0, lastCrash stays null; new FileInputStream(null) then throws, the
        // catch logs it, and the null check below skips the regex pass.
        File crash = context.getDir("crash", Context.MODE_PRIVATE);
        if (crash.exists() && crash.isDirectory()) {
            File lastCrash = null;
            long lastModified = 0;
            File[] listFiles = crash.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File f : listFiles) {
                    long lm = f.lastModified();
                    if (lm > lastModified) {
                        lastModified = lm;
                        lastCrash = f;
                    }
                }

                boolean handle = false;
                try {
                    handle = handleNativeCrash(new FileInputStream(lastCrash), "App_StartUp");
                }
                catch (Exception e) {
                    LoggerFactory.getTraceLogger().warn(TAG, e);
                }

                // The file is opened again because handleNativeCrash consumed and closed the first
                // stream.
                if (!handle && lastCrash != null) {
                    try {
                        filter(StreamUtil.streamToString(new FileInputStream(lastCrash)));
                    }
                    catch (FileNotFoundException e) {
                        LoggerFactory.getTraceLogger().warn(TAG, e);
                    }
                }

            }
        }
    }

    /**
     * 处理启动Crash.
     *
     * @return true. 是启动Crash.<br>
     * false. 不是启动Crash.
     */
    private boolean handleNativeCrash(InputStream stream, String tag) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader, 8192);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // 启动Crash检测.
                if (line.startsWith("StartupCrash") && line.contains(Boolean.toString(true))) {
                    LoggerFactory.getTraceLogger().error(TAG, "AlipayAndfixManager.handleNativeCrash(" + tag + "): " + line);
                    // The flag is true only for reports from the runtime upload listener
                    // ("App_Exit") and false for the startup scan ("App_StartUp").
                    AlipayLogger.writeLog("App_Exit".equals(tag));
                    context.getSharedPreferences("framework_preferences", Context.MODE_PRIVATE)//
                            .edit()//
                            .putInt("native_crash_times", 1)//
                            .commit();
                    patchManager.cleanPatches(false);
                    //删除dexpatch补丁
                    if (LoggerFactory.getProcessInfo().isMainProcess() && DexPatchManager.getInstance() != null) {
                        DexPatchManager.getInstance().cleanPatches(false, false);
                    }
                    return true;
                }
            }

        }
        catch (Exception e) {
            LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        finally {
            StreamUtil.closeSafely(reader);
        }
        return false;
    }

}
