/*
 * Checks the hot patch start path: MPHotpatch.init reads the last crash and decides whether to
 * delete installed patches. setUp clears the manager singleton and creates a dexpatch file;
 * lastCrash writes crash.log into the app's "crash" directory. The tests then check which patch
 * files remain and the native_crash_times count in framework_preferences. The last test checks
 * FileUtil's copy, MD5 and recursive delete.
 */
package com.alipay.euler.andfix;

import android.content.Context;

import com.alipay.euler.andfix.file.FileUtil;
import com.mpaas.hotpatch.adapter.api.MPHotpatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hot patch at start: MPHotpatch.init (run by the application agent's postInit) has the AndFix
 * manager look at the last crash before the patches load.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayAndfixManagerTest {
    private Context app;
    private File dexPatch;

    @Before
    public void setUp() throws Exception {
        // The manager is a process singleton; each test's application is a new process here.
        Field instance = AlipayAndfixManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The dex file exists before every test, so it can show whether a cleanup ran.
        dexPatch = new File(app.getFilesDir(), "dexpatch/launcher/1/classes.dex");
        dexPatch.getParentFile().mkdirs();
        dexPatch.createNewFile();
    }

    /**
     * Overwrites crash.log in the directory getDir returns for "crash"; init reads it as the last
     * crash.
     */
    private void lastCrash(String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("crash", Context.MODE_PRIVATE), "crash.log"))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void startupCrashCleansPatchesAtNextStart() throws Exception {
        // A crash marked "StartupCrash: true" removes both the dexpatch and the apatch files and
        // counts one native crash.
        lastCrash("pid: 123\nStartupCrash: true\n");
        File andfixPatch = new File(app.getFilesDir(), "apatch/1.apatch");
        andfixPatch.getParentFile().mkdirs();
        andfixPatch.createNewFile();
        MPHotpatch.init();
        assertFalse(dexPatch.exists());
        assertFalse(andfixPatch.exists());
        assertEquals(1, app.getSharedPreferences("framework_preferences", Context.MODE_PRIVATE)
                .getInt("native_crash_times", 0));
    }

    @Test
    public void crashMatchingCleanPatternCleansPatches() throws Exception {
        // The clean pattern is a regular expression kept in the DynamicRelease preferences.
        app.getSharedPreferences("DynamicRelease", Context.MODE_PRIVATE).edit()
                .putString(AlipayAndfixManager.KEY_HOTPATCH_CLEAN_PATTERN, "NoSuchMethodError.*launcher").commit();
        // A NullPointerException does not match the pattern, so the patches stay.
        lastCrash("java.lang.NullPointerException\n\tat com.app.Foo.bar\n");
        MPHotpatch.init();
        assertTrue(dexPatch.exists());

        // "NoSuchMethodError: ...launcher.Main" matches "NoSuchMethodError.*launcher", so filter
        // deletes the dexpatch file; the crash counter stays 0 on this path.
        AlipayAndfixManager.getInstance().filter("java.lang.NoSuchMethodError: com.app.nanjing.metro.launcher.Main");
        assertFalse(dexPatch.exists());
        assertEquals(0, app.getSharedPreferences("framework_preferences", Context.MODE_PRIVATE)
                .getInt("native_crash_times", 0));
    }

    @Test
    public void fileUtilCopiesHashesAndDeletes() throws Exception {
        File dir = new File(app.getFilesDir(), "apatch");
        File src = new File(dir, "sub/a.apatch");
        src.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("abc".getBytes("UTF-8"));
        }
        File dest = new File(dir, "b.apatch");
        FileUtil.copyFile(src, dest);
        // "abc" has this well-known MD5, so the copy kept the content byte for byte.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.getFileMd5(dest));
        // deleteFile takes the directory with its nested "sub" folder and returns true once all of
        // it is gone.
        assertTrue(FileUtil.deleteFile(dir));
        assertFalse(dir.exists());
    }
}
