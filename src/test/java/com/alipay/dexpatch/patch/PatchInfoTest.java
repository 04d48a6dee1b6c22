/*
 * Checks how PatchInfo reads a patch jar whose only entry is META-INF/PATCH.MF. The helper writes
 * global headers and then per-patch headers, each prefixed with a patch name, and loads the jar
 * through setPatchFile and init. The first test checks which patches count as dexpatch and how
 * they group into modules: merge mode, classloader type, workspace path and the process each
 * module runs in. The second checks that a mixed-type patch is kept only for a matching API level,
 * and that packages order by Created-Time.
 */
package com.alipay.dexpatch.patch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A DexPatch package's PATCH.MF read as the patch engine reads it. */
@RunWith(RobolectricTestRunner.class)
public class PatchInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Names the jar after the patch and appends each per-patch line as given; every package
     * targets client version 1.0.01.
     */
    private PatchInfo patch(String name, String created, String... perPatch) throws Exception {
        File file = tmp.newFile(name + ".jar");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
            jar.putNextEntry(new ZipEntry("META-INF/PATCH.MF"));
            StringBuilder mf = new StringBuilder("Manifest-Version: 1.0\nPatch-Name: " + name
                    + "\nCreated-Time: " + created + "\nTarget-C-Version: 1.0.01\n");
            for (String line : perPatch) {
                mf.append(line).append('\n');
            }
            jar.write(mf.toString().getBytes("UTF-8"));
            jar.closeEntry();
        }
        // setPatchFile has to come before init, because init reads the manifest from that file.
        PatchInfo info = new PatchInfo();
        info.setPatchFile(file);
        info.init();
        return info;
    }

    @Test
    public void readsDexPatchesByModule() throws Exception {
        PatchInfo info = patch("hotfix1", "Tue, 02 Jan 2024 10:00:00 GMT",
                "main-PatchType: dexpatch", "main-PatchID: 7", "main-Configs: MergeMode-false,Module-launcher",
                "ui-PatchType: dexpatch", "ui-PatchID: 3", "ui-Configs: Module-launcher", "ui-HostDex: true",
                "push-PatchType: dexpatch", "push-RProcesses: :push",
                "native-PatchType: andfix", "native-PatchID: 9");

        // "native" is andfix only, so it is left out of the names and has no ID; "push" is kept
        // although it has no ID or Configs.
        assertEquals(new HashSet<>(Arrays.asList("main", "ui", "push")), info.getPatchNames());
        assertEquals(null, info.getPatchID("native"));
        assertTrue(info.isTargetClientVersion("1.0.01"));
        // main and ui both name Module-launcher; push names no module and lands in a module called
        // after itself.
        assertEquals(new HashSet<>(Arrays.asList("launcher", "push")), info.getModuleNames());
        assertEquals(new HashSet<>(Arrays.asList("main", "ui")), info.getModulePatchNames("launcher"));
        // main's MergeMode-false turns merge off for that patch, yet the launcher module as a
        // whole still merges.
        assertFalse(info.isPatchUseMerge("main"));
        assertTrue(info.isModuleUseMerge("launcher"));
        // ui-HostDex: true gives launcher the host classloader type.
        assertEquals(PatchContextInfo.CL_TYPE_HOST, info.getModuleCLType("launcher"));
        // The workspace joins the module directory with the IDs of its two patches, 3 and 7, as
        // "3_7".
        assertTrue(info.getModuleWorkspacePath("launcher").endsWith("dexpatch/launcher/3_7"));
        // launcher lists no RProcesses and runs in the main process; push, with ":push", runs only
        // in the process with that suffix.
        assertTrue(info.shouldRunOnProcess("launcher", "com.app.nanjing.metro"));
        assertFalse(info.shouldRunOnProcess("push", "com.app.nanjing.metro"));
        assertTrue(info.shouldRunOnProcess("push", "com.app.nanjing.metro:push"));
    }

    @Test
    public void mixedTypesNeedTheApiLevelAndPatchesOrderByTime() throws Exception {
        // x allows API levels 21 to 35 and y only 21 to 23; only x survives at the level the test
        // runs on.
        PatchInfo older = patch("a", "Mon, 01 Jan 2024 10:00:00 GMT",
                "x-PatchType: dexpatch,andfix", "x-Configs: DexPatchApiLevel-21#35",
                "y-PatchType: dexpatch,andfix", "y-Configs: DexPatchApiLevel-21#23");
        PatchInfo newer = patch("b", "Tue, 02 Jan 2024 10:00:00 GMT", "z-PatchType: dexpatch");
        assertEquals(new HashSet<>(Arrays.asList("x")), older.getPatchNames());
        // Package a was created a day before b, so it sorts first.
        assertTrue(older.compareTo(newer) < 0);
    }
}
