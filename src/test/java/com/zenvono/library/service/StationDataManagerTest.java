/*
 * Robolectric tests of StationDataManager's station sync against a local ZenvonoServer, whose
 * url() is put in a system property before each test and removed after it. Each test optionally
 * shapes the server or the local "line" file, calls syncStations, then blocks in awaitSync until
 * the sync has stored its time under "getStationDate". The stored table is then checked: after
 * server edits, when nothing changed, and when the local file is empty.
 */
package com.zenvono.library.service;

import android.content.Context;

import com.zenvono.library.http.HttpRequestManager;
import com.zenvono.library.util.SharedPrefsUtil;
import com.zenvono.library.util.StationData;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenvono.ZenvonoServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The station table: seeded from the built-in list, replaced when the server has a newer version. */
@RunWith(RobolectricTestRunner.class)
public class StationDataManagerTest {
    private ZenvonoServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ZenvonoServer().start(0);
        System.setProperty(HttpRequestManager.SERVER_SETTING, server.url());
    }

    @After
    public void stopServer() {
        // The property is cleared before stopping so that no later test reaches this server's
        // address.
        System.clearProperty(HttpRequestManager.SERVER_SETTING);
        server.stop();
    }

    /** Runs the main looper until the sync has stored its time. */
    static void awaitSync(Context context) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 s). Idling the main looper runs whatever
        // the sync has posted there, which it may need in order to finish.
        for (int i = 0; i < 500 && SharedPrefsUtil.getLong(context, "getStationDate", 0L) == 0L; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails if the time was never stored within the polling limit.
        assertTrue(SharedPrefsUtil.getLong(context, "getStationDate", 0L) > 0L);
    }

    /**
     * Returns the trimmed name of the first entry whose stationNo matches, or null when none does.
     */
    private static String name(String stations, String stationNo) throws Exception {
        JSONArray list = new JSONObject(stations).getJSONArray("stationList");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("stationNo").equals(stationNo)) {
                return list.getJSONObject(i).getString("stationName").trim();
            }
        }
        return null;
    }

    @Test
    public void newerServerVersionReplacesTheLocalTable() throws Exception {
        server.putStation("1801", "航头");
        server.putStation("0111", "莘庄站");

        StationDataManager.syncStations(context);
        awaitSync(context);

        String stations = StationDataManager.readLocalStations(context);
        // Two putStation calls leave the stored table at version 3.
        assertEquals(3, new JSONObject(stations).getInt("version"));
        assertEquals("航头", name(stations, "1801"));
        assertEquals("莘庄站", name(stations, "0111"));
        // Station 0112 was not put by this test, yet it must still be in the replaced table.
        assertEquals("外环路", name(stations, "0112"));
    }

    @Test
    public void sameVersionKeepsTheBuiltInTable() throws Exception {
        StationDataManager.syncStations(context);
        awaitSync(context);

        // The table is compared as exact text, so the stored file must be the built-in JSON
        // unchanged, not rewritten.
        assertEquals(StationData.stationListJson, StationDataManager.readLocalStations(context));
    }

    @Test
    public void anEmptyLocalTableIsReplacedByTheServers() throws Exception {
        // an interrupted seed leaves the file empty
        assertTrue(new File(context.getFilesDir(), "line").createNewFile());

        StationDataManager.syncStations(context);
        awaitSync(context);

        // The server was given no stations, so the replacement must carry the built-in table's
        // version.
        assertEquals(new JSONObject(StationData.stationListJson).getInt("version"),
                new JSONObject(StationDataManager.readLocalStations(context)).getInt("version"));
    }
}
