/*
 * Reads a patch archive's manifest into per-patch metadata and tracks the lifecycle of that
 * archive. init opens the file given to setPatchFile and reads the global attributes. It then
 * reads suffix-keyed attributes into maps keyed by patch name and drops each name whose type does
 * not qualify as dexpatch. Module queries go through one lazily built PatchContextInfo, while
 * process, merge and host-dex queries read the parsed maps directly. A bitmask records the
 * preparing, in-use and eliminated states, a concurrent map records which modules are prepared,
 * and instances sort by creation time.
 */
package com.alipay.dexpatch.patch;

import android.os.Build;
import android.text.TextUtils;

import com.alipay.dexpatch.DexPatchContext;
import com.alipay.dexpatch.DexPatchManager;
import com.alipay.dexpatch.util.DPFileUtil;
import com.alipay.dexpatch.util.DPLogger;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class PatchInfo implements Comparable<PatchInfo> {

    private static final String TAG = "DexP.PatchInfo";

    /**
     * Must be set through setPatchFile before init runs; copyInfo leaves it untouched.
     */
    private File                                  patchFile;
    private String                                name;
    private String                                targetCVersion;
    private Date                                  time;
    private String                                fromFile;

    private Future                                prepareFuture;

    /**
     * Each flag is set and cleared on its own bit. For example, setPrepareCalled(true) followed by
     * setInUse(true) leaves 0x3, so isPreparing and isInUse both report true.
     */
    private int                                   status                 = STATUS_NONE_MASK;
    public static final int                       STATUS_NONE_MASK       = 0x00000000;
    public static final int                       STATUS_PREPARING_MASK  = 0x00000001;
    public static final int                       STATUS_IN_USE_MASK     = 0x00000002;
    public static final int                       STATUS_ELIMINATED_MASK = 0x00000004;

    // keyed by patch name
    private Map<String, List<String>>             runningProcesses       = new HashMap<String, List<String>>();
    /**
     * Holds one inner map of config pairs per patch name, filled from the -Configs attributes and
     * read by the merge-mode and API-level checks.
     */
    private Map<String, Map<String, String>>      configs                = new HashMap<String, Map<String, String>>();
    /**
     * The raw value may be a comma list of types. Its key set is the set of patch names returned
     * by getPatchNames and scanned by the dexpatch filter in init.
     */
    private Map<String, String>                   patchTypes             = new HashMap<String, String>();
    private Map<String, String>                   patchIds               = new HashMap<String, String>();
    private Map<String, Boolean>                  hostDex                = new HashMap<String, Boolean>();
    // moduleName:Boolean
    private Map<String, Boolean>                  modulePrepared         = new ConcurrentHashMap<String, Boolean>();
    /**
     * Built on first use by getPatchContextInfo and then reused.
     */
    private PatchContextInfo                      patchContextInfo;

    public void setPatchFile(File file) {
        this.patchFile = file;
    }

    /**
     * Any Throwable from opening, reading or parsing the archive is passed to rethrow, so callers
     * receive it unchanged without a throws clause.
     */
    public void init() {
        JarFile jarFile = null;
        InputStream inputStream = null;
        try {
            try {
                jarFile = new JarFile(patchFile);
                ZipEntry manifest = jarFile.getJarEntry("META-INF/PATCH.MF");
                inputStream = jarFile.getInputStream(manifest);
                Manifest mf = new Manifest(inputStream);
                Attributes attr = mf.getMainAttributes();
                name = attr.getValue("Patch-Name");
                // The Date(String) constructor parses through Date.parse and throws
                // IllegalArgumentException on text it cannot read.
                time = new Date(attr.getValue("Created-Time"));
                fromFile = attr.getValue("From-File");
                targetCVersion = attr.getValue("Target-C-Version");

                // Every main attribute is scanned. A key of the form patchName plus suffix is
                // routed by its suffix into a map under patchName, so "Foo-PatchID" is stored
                // under "Foo".
                Set<Object> keys = attr.keySet();
                for (Object keyObject : keys) {
                    Attributes.Name key = (Attributes.Name) keyObject;
                    String keyString = key.toString();
                    if (keyString.endsWith("-RProcesses")) {
                        String valueString = attr.getValue((key));
                        // Entries are not trimmed, so "a, b" yields "a" and " b". Arrays.asList
                        // gives a fixed-size list backed by the split array.
                        List<String> valueList = Arrays.asList(valueString.split(","));
                        runningProcesses.put(trimSuffix(keyString, "-RProcesses"),
                                valueList);
                    } else if (keyString.endsWith("-Configs")) {
                        String prefixString = trimSuffix(keyString, "-Configs");
                        // Several -Configs attributes with the same prefix accumulate into one
                        // inner map.
                        Map<String, String> cfgs = configs.get(prefixString);
                        if (cfgs == null) {
                            cfgs = new HashMap<String, String>();
                            configs.put(prefixString, cfgs);
                        }
                        // "key-value,key-value"
                        String valueString = attr.getValue((key));
                        String[] cfgKVStringArray = valueString.split(",");
                        for (String kv : cfgKVStringArray) {
                            // Each pair is split on "-", so "MergeMode-false" becomes key
                            // MergeMode with value false. A pair whose value holds another hyphen
                            // splits into three parts and is dropped by the length check.
                            String[] kvs = kv.split("-");
                            if (kvs.length == 2) {
                                cfgs.put(kvs[0], kvs[1]);
                            }
                        }
                    } else if (keyString.endsWith("-PatchType")) {
                        String prefixString = trimSuffix(keyString, "-PatchType");
                        String valueString = attr.getValue((key));
                        patchTypes.put(prefixString, valueString);
                    } else if (keyString.endsWith("-PatchID")) {
                        String prefixString = trimSuffix(keyString, "-PatchID");
                        String valueString = attr.getValue((key));
                        patchIds.put(prefixString, valueString);
                    } else if (keyString.endsWith("-HostDex")) {
                        String prefixString = trimSuffix(keyString, "-HostDex");
                        String valueString = attr.getValue((key));
                        // Only the exact lowercase "true" counts; "TRUE" or a missing value gives
                        // false.
                        hostDex.put(prefixString, Boolean.TRUE.toString().equals(valueString));
                    }
                }

                // 非dexpatch 类型， 移除数据
                Set<String> removeNames = new HashSet<String>();
                // The filter runs after the whole loop because isDexPatch may read the
                // DexPatchApiLevel config, which must already be parsed whatever order the
                // attributes came in.
                Set<String> names = patchTypes.keySet();
                for (String patchName : names) {
                    if (!isDexPatch(patchName)) {
                        removeNames.add(patchName);
                    }
                }
                // Names are collected first and removed afterwards, because removing from
                // patchTypes while iterating its key set would throw
                // ConcurrentModificationException. A name that has other attributes but no
                // -PatchType entry is absent from patchTypes and stays in the other maps.
                for (String removeName : removeNames) {
                    patchTypes.remove(removeName);
                    runningProcesses.remove(removeName);
                    configs.remove(removeName);
                    patchIds.remove(removeName);
                    hostDex.remove(removeName);
                }
            } finally {
                if (jarFile != null) {
                    jarFile.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Throwable tr) {
            throw rethrow(tr);
        }
    }

    /**
     * Copies only manifest-derived data; the patch file, status, prepare future, prepared flags
     * and context info keep their current values. putAll copies references, so the process lists
     * and inner config maps are shared with p.
     */
    public void copyInfo(PatchInfo p) {
        this.name = p.name;
        this.time = p.time;
        this.fromFile = p.fromFile;
        this.targetCVersion = p.targetCVersion;
        this.runningProcesses.putAll(p.runningProcesses);
        this.configs.putAll(p.configs);
        this.patchTypes.putAll(p.patchTypes);
        this.patchIds.putAll(p.patchIds);
        this.hostDex.putAll(p.hostDex);
    }

    /**
     * Synchronized so that concurrent first callers get one instance. It is built from this object
     * and the manager's current context.
     */
    public synchronized PatchContextInfo getPatchContextInfo() {
        if (this.patchContextInfo == null) {
            DexPatchContext context = DexPatchManager.getInstance().getDPContext();

            this.patchContextInfo = new PatchContextInfo(this, context);
        }
        return this.patchContextInfo;
    }

    public boolean hasModulePatch(String moduleName) {
        return getPatchContextInfo().hasModule(moduleName);
    }

    public Set<String> getModuleNames() {
        return getPatchContextInfo().getModuleNames();
    }

    public Set<String> getModulePatchNames(String moduleName) {
        return getPatchContextInfo().getModulePatchNames(moduleName);
    }

    /**
     * Combines the manager's root work directory, the module name and the workspace version
     * recorded in the context info.
     */
    public String getModuleWorkspacePath(String moduleName) {
        String workspaceVersion = getPatchContextInfo().getModuleWorkspaceVersion(moduleName);
        String rootPath = DexPatchManager.getInstance().getPatchWorkDir();
        return DPFileUtil.getModuleWorkspacePath(rootPath, moduleName, workspaceVersion);
    }

    public int getModuleCLType(String moduleName) {
        return getPatchContextInfo().getModuleCLType(moduleName);
    }

    /**
     * Empty names and modules never marked report false.
     */
    public boolean isModulePrepared(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return false;
        }
        Boolean ret = modulePrepared.get(moduleName);
        return ret != null && ret;
    }

    public void setModulePrepared(String moduleName, boolean prepared) {
        if (!TextUtils.isEmpty(moduleName)) {
            modulePrepared.put(moduleName, prepared);
        }
    }

    public void setPrepareFuture(Future future) {
        this.prepareFuture = future;
    }

    public Future getPrepareFuture() {
        return this.prepareFuture;
    }

    public boolean isPreparing() {
        return (status & STATUS_PREPARING_MASK) == STATUS_PREPARING_MASK;
    }

    public boolean isInUse() {
        return (status & STATUS_IN_USE_MASK) == STATUS_IN_USE_MASK;
    }

    public boolean isEliminated() {
        return (status & STATUS_ELIMINATED_MASK) == STATUS_ELIMINATED_MASK;
    }

    /**
     * Touches only the preparing bit. For example, status 0x6 becomes 0x7 when on is true and
     * stays 0x6 when on is false.
     */
    public void setPrepareCalled(boolean on) {
        if (on) {
            status |= STATUS_PREPARING_MASK;
        } else {
            status &= ~STATUS_PREPARING_MASK;
        }
    }

    public void setInUse(boolean on) {
        if (on) {
            status |= STATUS_IN_USE_MASK;
        } else {
            status &= ~STATUS_IN_USE_MASK;
        }
    }

    public void setEliminated(boolean on) {
        if (on) {
            status |= STATUS_ELIMINATED_MASK;
        } else {
            status &= ~STATUS_ELIMINATED_MASK;
        }
    }

    public File getFile() {
        return this.patchFile;
    }

    /**
     * Assumes k ends with suffix, which every caller checks first with endsWith. For example,
     * ("Foo-PatchID", "-PatchID") gives "Foo".
     */
    private static String trimSuffix(String k, String suffix) {
        return k.substring(0, k.length() - suffix.length());
    }

    /**
     * Returns the live key view, so later removals from patchTypes show through.
     */
    public Set<String> getPatchNames() {
        return patchTypes.keySet();
    }

    public String getPatchID(String patchName) {
        return TextUtils.isEmpty(patchName) ? null : patchIds.get(patchName);
    }

    public List<String> getRunningProcesses(String patchName) {
        return TextUtils.isEmpty(patchName) ? null : runningProcesses.get(patchName);
    }

    public Map<String, String> getConfigs(String patchName) {
        return TextUtils.isEmpty(patchName) ? null : configs.get(patchName);
    }

    /**
     * True as soon as any patch of the module uses merge mode; a module with no patches gives
     * false.
     */
    public boolean isModuleUseMerge(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return false;
        }
        Set<String> patchNames = getModulePatchNames(moduleName);
        if (patchNames != null) {
            for (String patchName : patchNames) {
                if (isPatchUseMerge(patchName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merge is the default. An empty name, no configs, or any MergeMode value other than exactly
     * "false" all give true.
     */
    public boolean isPatchUseMerge(String patchName) {
        if (TextUtils.isEmpty(patchName)) {
            return true;
        }
        Map<String, String> cfgMap = getConfigs(patchName);
        if (cfgMap == null) {
            return true;
        }
        return !"false".equals(cfgMap.get("MergeMode"));
    }

    /**
     * An exception during matching is logged and counted as no match.
     */
    public boolean hasDexPatch() {
        try {
            Set<Map.Entry<String, String>> entrySet = patchTypes.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (matchesDexPatch(entry.getKey(), entry.getValue())) {
                    return true;
                }
            }
        } catch (Throwable t) {
            DPLogger.printStackTrace(TAG, t, null);
        }
        return false;
    }

    public boolean isDexPatch(String patchName) {
        if (TextUtils.isEmpty(patchName)) {
            return false;
        }
        return matchesDexPatch(patchName, patchTypes.get(patchName));
    }

    /**
     * The type list is de-duplicated and empty items are skipped. A lone type qualifies only when
     * it is "dexpatch".
     */
    private boolean matchesDexPatch(String patchName, String typeRaw) {
        if (TextUtils.isEmpty(patchName) || TextUtils.isEmpty(typeRaw)) {
            return false;
        }
        try {
            Set<String> types = new HashSet<String>();
            for (String type : typeRaw.split(",")) {
                if (!TextUtils.isEmpty(type)) {
                    types.add(type);
                }
            }
            if (types.size() <= 1) {
                return types.contains("dexpatch");
            }
            // A mixed list qualifies only on listed API levels. For example, "dexpatch,hotfix"
            // with DexPatchApiLevel "23#24" is true on SDK 24 and false on SDK 28; without that
            // config it is false.
            if (types.contains("dexpatch")) {
                Map<String, String> cfgMap = getConfigs(patchName);
                if (cfgMap != null) {
                    String apiLevelsString = cfgMap.get("DexPatchApiLevel");
                    if (!TextUtils.isEmpty(apiLevelsString)) {
                        String[] split = apiLevelsString.split("#");
                        Set<String> apiLevels = new HashSet<String>();
                        for (String level : split) {
                            if (!TextUtils.isEmpty(level)) {
                                apiLevels.add(level);
                            }
                        }
                        if (apiLevels.contains(String.valueOf(Build.VERSION.SDK_INT))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            DPLogger.printStackTrace(TAG, t, null);
        }
        return false;
    }

    public boolean isHostDex(String patchName) {
        if (TextUtils.isEmpty(patchName)) {
            return false;
        }
        Boolean ret = hostDex.get(patchName);
        return ret != null && ret;
    }

    /**
     * Requires exact string equality; an empty value on either side gives false.
     */
    public boolean isTargetClientVersion(String cVersion) {
        if (TextUtils.isEmpty(targetCVersion) || TextUtils.isEmpty(cVersion)) {
            return false;
        }
        return targetCVersion.equals(cVersion);
    }

    /**
     * Every patch of the module is checked with no early exit, and one match on any patch is
     * enough to return true.
     */
    public boolean shouldRunOnProcess(String moduleName, String processName) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(processName)) {
            return false;
        }
        Set<String> patchNames = getModulePatchNames(moduleName);
        if (patchNames == null || patchNames.size() <= 0) {
            return false;
        }
        boolean yes = false;
        // 每个patch 都要匹配，防止出现非包含的patch 因为匹配之前的patch 而忽略
        for (String patchName : patchNames) {
            // A patch with no RProcesses entry runs in any process that the context does not mark
            // as pure. If reading the context fails, the error is logged and yes is left as it
            // was.
            List<String> rpNames = runningProcesses.get(patchName);
            if (rpNames == null) { // 未配置
                try {
                    DexPatchContext dpContext = DexPatchManager.getInstance()
                            .getDPContext();
                    if (dpContext != null && !dpContext.isPureProcess()) { // pure 进程不做热更新，除非明确指定进程名称
                        yes = true;
                    }
                } catch (Throwable t) {
                    DPLogger.printStackTrace(TAG, t, "shouldRunOnProcess check error");
                }
                continue;
            }
            for (String suffix : rpNames) {
                if (TextUtils.isEmpty(suffix)) {
                    continue;
                }
                // This is a suffix match, so a process named "com.app:push" matches the entry
                // ":push".
                if (processName.endsWith(suffix)) {
                    yes = true;
                }
            }
        }
        return yes;
    }

    public String getName() {
        return name;
    }

    public String getFromFile() {
        return fromFile;
    }

    public String getTargetCVersion() {
        return targetCVersion;
    }

    public Date getTime() {
        return time;
    }

    @Override
    public int compareTo(PatchInfo another) {
        // Orders patches by ascending creation time, so both instances need a time from init or
        // copyInfo.
        return this.time.compareTo(another.getTime());
    }

    @Override
    public String toString() {
        return "Patch{" + "mTime=" + time + ", mName='" + name + '\'' + ", mFile=" + patchFile
                + ", mFromFile=" + fromFile + '}';
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates as it is. The declared
        // RuntimeException return never happens, but it lets callers write "throw rethrow(tr)".
        throw (T) thrown;
    }
}
