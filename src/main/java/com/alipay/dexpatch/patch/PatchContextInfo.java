package com.alipay.dexpatch.patch;

import com.alipay.dexpatch.DexPatchContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The modules a DexPatch package patches. A patch names its module in its "Module" config, else it
 * is its own module. A module's workspace version is its patches' ids, sorted and joined by "_";
 * its class loader is the host's (0) when one of its patches patches the host dex, else its
 * bundle's (1).
 */
public class PatchContextInfo {
    public static final int CL_TYPE_HOST = 0;
    public static final int CL_TYPE_BUNDLE = 1;

    /**
     * Maps a module name to its patches' names; each patch sits in exactly one module.
     */
    private final Map<String, Set<String>> modulePatches = new HashMap<String, Set<String>>();
    private final PatchInfo patchInfo;

    PatchContextInfo(PatchInfo patchInfo, DexPatchContext context) {
        this.patchInfo = patchInfo;
        for (String patchName : patchInfo.getPatchNames()) {
            Map<String, String> configs = patchInfo.getConfigs(patchName);
            // A missing config, or one with no Module entry, makes the patch its own module.
            String module = configs != null && configs.get("Module") != null ? configs.get("Module") : patchName;
            Set<String> names = modulePatches.get(module);
            if (names == null) {
                names = new HashSet<String>();
                modulePatches.put(module, names);
            }
            names.add(patchName);
        }
    }

    public boolean hasModule(String moduleName) {
        return modulePatches.containsKey(moduleName);
    }

    public Set<String> getModuleNames() {
        // This is the map's live key set, so changes to it change this object.
        return modulePatches.keySet();
    }

    public Set<String> getModulePatchNames(String moduleName) {
        // Null for an unknown module.
        return modulePatches.get(moduleName);
    }

    public String getModuleWorkspaceVersion(String moduleName) {
        Set<String> names = modulePatches.get(moduleName);
        // An unknown module gets null, not an empty version.
        if (names == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (String patchName : names) {
            String id = patchInfo.getPatchID(patchName);
            // A patch with no id is counted by its name.
            ids.add(id != null ? id : patchName);
        }
        // Sorting makes the version independent of set order: ids "b" and "a" always give "a_b".
        Collections.sort(ids);
        StringBuilder version = new StringBuilder();
        for (String id : ids) {
            // The separator goes only between ids, so one id gives the id itself.
            version.append(version.length() == 0 ? "" : "_").append(id);
        }
        return version.toString();
    }

    public int getModuleCLType(String moduleName) {
        Set<String> names = modulePatches.get(moduleName);
        if (names != null) {
            for (String patchName : names) {
                // A single host-dex patch puts the whole module on the host loader.
                if (patchInfo.isHostDex(patchName)) {
                    return CL_TYPE_HOST;
                }
            }
        }
        // Unknown modules also get the bundle loader.
        return CL_TYPE_BUNDLE;
    }
}
