/*
 * Drives LBSInfoService as it is found in the launcher's micro application context, feeding it
 * fixes through Robolectric's location manager shadow, prepared by
 * LBSLocationCoreImplTest.locatingByNetwork before each test. Tests that need RPC start a local
 * GatewayServer and point the rpc.gateway.url property at it; tearDown stops the server and clears
 * the property, so no address carries over to the next test. Results come back through Recorder,
 * which keeps changed locations and failure codes in arrival order. Some paths deliver on the main
 * looper, which the tests idle; the IP lookup and wifi locate arrive from other threads, so those
 * tests sleep and poll.
 */
package com.alipay.mobilelbs.biz.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.map.model.WifiItemInfo;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobile.framework.service.LBSInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gateway.GatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBSInfoServiceImplTest {
    private Application app;
    private ShadowLocationManager locationManager;
    /**
     * Set only by tests that need RPC; tearDown stops it when it is not null.
     */
    private GatewayServer gateway;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with network-based location enabled, through the shared helper.
        locationManager = LBSLocationCoreImplTest.locatingByNetwork(app);
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
        // Also removes the unreachable address set by compensateReportsAnRpcFailureOnce, which
        // starts no gateway.
        System.clearProperty("rpc.gateway.url");
    }

    @Test
    public void oneShotFixReachesTheCallerThroughTheCore() {
        Recorder recorder = new Recorder();
        service().requestLBSInfoUpdates(recorder);
        // Runs anything the service posted while registering its request, before the fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();
        locationManager.simulateLocation(LBSLocationCoreImplTest.fix(32.0415, 118.7784));
        shadowOf(Looper.getMainLooper()).idle();

        // A one-shot request yields exactly one change, carrying the simulated coordinates.
        assertEquals(1, recorder.changed.size());
        assertEquals(32.0415, recorder.changed.get(0).latitude, 1e-6);
        assertEquals(118.7784, recorder.changed.get(0).longitude, 1e-6);
    }

    @Test
    public void continuousUpdatesReachTheCallerUntilRemoved() {
        Recorder recorder = new Recorder();
        service().requestLBSInfoUpdatesContinuous(recorder, 2000, 0);
        locationManager.simulateLocation(LBSLocationCoreImplTest.fix(32.0415, 118.7784));
        // Runs main-looper tasks due within the next two seconds, which covers the 2000 passed to
        // the request, so a delayed delivery also lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, recorder.changed.size());

        service().removeLBSInfoUpdatesContinuous(recorder);
        locationManager.simulateLocation(LBSLocationCoreImplTest.fix(32.0587, 118.7810));
        shadowOf(Looper.getMainLooper()).idle();
        // After removal, the second fix adds nothing, and the count stays at the one change from
        // before.
        assertEquals(1, recorder.changed.size());
    }

    @Test
    public void enhanceByIpHandsOnARealFix() {
        Recorder recorder = new Recorder();
        service().requestLBSInfoUpdatesEnhanceByIP(recorder, "key");
        shadowOf(Looper.getMainLooper()).idle();
        locationManager.simulateLocation(LBSLocationCoreImplTest.fix(32.0415, 118.7784));
        shadowOf(Looper.getMainLooper()).idle();

        // When a real fix arrives, it alone is passed on, with the simulated latitude.
        assertEquals(1, recorder.changed.size());
        assertEquals(32.0415, recorder.changed.get(0).latitude, 1e-6);
    }

    @Test
    public void enhanceByIpFallsBackToTheIpLocationWhenNoFixIsObtained() throws Exception {
        startGateway();
        // Denying both location permissions keeps any fix from being obtained, which forces the IP
        // fallback.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder recorder = new Recorder();
        service().requestLBSInfoUpdatesEnhanceByIP(recorder, "key");
        waitFor(recorder);

        // City, area code and latitude are what the local gateway answers for the IP lookup, and
        // no failure is reported along this path.
        assertEquals("南京市", recorder.changed.get(0).city);
        assertEquals("320100", recorder.changed.get(0).adCode);
        assertEquals(32.0603, recorder.changed.get(0).latitude, 1e-6);
        assertTrue(recorder.failed.isEmpty());
    }

    @Test
    public void enhanceByIpAnswersWithNoPlaceWhenTheIpLookupFails() throws Exception {
        startGateway();
        gateway.stop(); // the lookup's request is refused
        // Nulling it keeps tearDown from stopping the server a second time.
        gateway = null;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder recorder = new Recorder();
        service().requestLBSInfoUpdatesEnhanceByIP(recorder, "key");
        waitFor(recorder);

        // A failed lookup still produces exactly one change: a location with a null city and zero
        // latitude, and no failure call.
        assertEquals(1, recorder.changed.size());
        assertEquals(null, recorder.changed.get(0).city);
        assertEquals(0, recorder.changed.get(0).latitude, 0);
    }

    @Test
    public void compensateLocatesByTheServingCellOncePerThirtySeconds() throws Exception {
        startGateway();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator and serving cell set here are the only input the compensate request has to
        // locate by.
        shadowOf(telephony).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4251, 10001);
        shadowOf(telephony).setCellLocation(cell);
        Recorder recorder = new Recorder();
        service().requestLBSInfoCompensate(app, recorder, 6, "key");
        // The second call comes straight after the first. These checks follow without any waiting
        // or looper idling, so both calls must deliver their results before they return.
        service().requestLBSInfoCompensate(app, recorder, 6, "key");

        // Exactly one change, with the gateway's latitude and city, and exactly one failure, with
        // code 0, come out of the two calls.
        assertEquals(1, recorder.changed.size());
        assertEquals(32.0420, recorder.changed.get(0).latitude, 1e-6);
        assertEquals("南京市", recorder.changed.get(0).city);
        assertEquals(Collections.singletonList(0), recorder.failed);
    }

    @Test
    public void compensateReportsAnRpcFailureOnce() {
        // Points RPC at port 1 on the local host, where the request is expected to be refused.
        System.setProperty("rpc.gateway.url", "http://127.0.0.1:1/rpc");
        Recorder recorder = new Recorder();
        service().requestLBSInfoCompensate(app, recorder, 6, "key");

        assertTrue(recorder.changed.isEmpty());
        // The refused call gives no change and a single failure, with code 0.
        assertEquals(Collections.singletonList(0), recorder.failed);
    }

    @Test
    public void wifiListPutsTheConnectedAccessPointFirstThenTheStrongest() {
        // The connected access point is also the first and strongest scan result, at -40.
        connectWifi("0a:25:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("metro", "0a:25:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance("weak", "0a:25:00:00:00:02", "", -90, 2412),
                ShadowScanResult.newInstance("strong", "0a:25:00:00:00:03", "", -50, 2412),
                ShadowScanResult.newInstance("middle", "0a:25:00:00:00:04", "", -70, 2412)));

        // With a limit of 3, the connected 01 comes first; the rest are ordered by signal, so 03
        // (-50) comes before 04 (-70), and 02 (-90) is dropped.
        List<WifiItemInfo> list = service().getWifiInfo(3);
        assertEquals(3, list.size());
        assertEquals("0a:25:00:00:00:01", list.get(0).getMac());
        assertEquals("0a:25:00:00:00:03", list.get(1).getMac());
        assertEquals("0a:25:00:00:00:04", list.get(2).getMac());
    }

    @Test
    public void wifiLocateAnswersFromTheScannedAccessPoints() throws Exception {
        startGateway();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("metro", "0a:25:00:00:00:03", "", -50, 2412)));
        final List<LBSLocation> located = new ArrayList<>();
        final List<ReGeocodeResult> geocoded = new ArrayList<>();
        // The location arrives through the listener and the reverse-geocode result through the
        // second callback; a failure is ignored.
        service().tryToGetLocationByWifi(app, "test", "key", new OnLBSLocationListener() {
            @Override
            public void onLocationUpdate(LBSLocation location) {
                located.add(location);
            }

            @Override
            public void onLocationFailed(int errorCode) {
            }
        }, geocoded::add);
        // Polls for up to 100 × 50 ms, five seconds, but only waits on the geocode list, so the
        // location must already be in by the time a geocode result is.
        for (int i = 0; i < 100 && geocoded.isEmpty(); i++) {
            Thread.sleep(50);
        }

        // The coordinates, the accuracy of 40 and the city all come from the gateway's answer for
        // the one scanned access point.
        assertEquals(32.0587, located.get(0).getLatitude(), 1e-6);
        assertEquals(40f, located.get(0).getAccuracy(), 1e-6);
        assertEquals("南京市", geocoded.get(0).getCity());
    }

    private void startGateway() throws java.io.IOException {
        // Port 0 lets the system pick a free port; the property then carries the server's address
        // for the RPC-using calls.
        gateway = new GatewayServer().start(0);
        System.setProperty("rpc.gateway.url", gateway.url());
    }

    private void connectWifi(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID("metro");
        shadowOf(info).setRssi(-40);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Besides the connection info, the active network is marked as a connected wifi network,
        // so the connected access point can be found.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** The IP lookup runs on its own thread and posts back to the main thread. */
    private static void waitFor(Recorder recorder) throws InterruptedException {
        // Up to 100 rounds of sleep and then idle, five seconds in all; the sleep comes first so
        // the lookup thread has time to post before the looper is drained. It returns quietly on a
        // timeout.
        for (int i = 0; i < 100 && recorder.changed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Looks the service up by its interface's class name on every call.
     */
    private static LBSInfoService service() {
        return (LBSInfoService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(LBSInfoService.class.getName());
    }

    static class Recorder implements LBSInfoService.LBSInfoListener {
        final List<com.alipay.mobilelbs.common.service.facade.vo.Location> changed = new ArrayList<>();
        final List<Integer> failed = new ArrayList<>();

        @Override
        public void onLBSInfoChanged(com.alipay.mobilelbs.common.service.facade.vo.Location location) {
            changed.add(location);
        }

        @Override
        public void onGetLBSInfoFailed(int errorCode) {
            failed.add(errorCode);
        }
    }
}
