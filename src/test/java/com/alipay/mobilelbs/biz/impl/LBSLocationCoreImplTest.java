/*
 * Drives the location core through Robolectric's shadow location manager, injecting fixes with
 * simulateLocation and idling the main looper so the core's posted work and callbacks run. Every
 * test starts from locatingByNetwork, which clears the core and cache singletons by reflection
 * before getInstance is called, so no state carries over between tests. Listener collects updates
 * and failure codes in arrival order, and the tests assert on those lists and on whether the core
 * still holds a provider request. Fixes are cached and persisted on background threads, so those
 * tests poll with short sleeps before asserting.
 */
package com.alipay.mobilelbs.biz.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobilelbs.biz.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LBSLocationCoreImplTest {
    private Application app;
    private ShadowLocationManager locationManager;
    private LBSLocationCoreImpl core;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = locatingByNetwork(app);
        core = LBSLocationCoreImpl.getInstance();
    }

    /** A fresh location core and cache, the location permissions granted and the network provider on. */
    public static ShadowLocationManager locatingByNetwork(Application app) {
        // Both singletons must be cleared before getInstance is called, or the next core would
        // start from the previous test's state.
        ReflectionHelpers.setStaticField(LBSLocationCoreImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return locationManager;
    }

    @Test
    public void oneShotFixIsServedFromTheCacheToTheNextCaller() throws InterruptedException {
        Listener first = new Listener();
        core.requestLocation(app, first, false, 10000, 5000, false, "test", false, "F", false);
        // Runs the main looper so the request is registered with the provider before the fix
        // arrives.
        idle();
        locationManager.simulateLocation(fix(32.0415, 118.7784));
        idle();
        assertEquals(32.0415, first.updates.get(0).getLatitude(), 1e-6);
        // Without this wait the second request could come before the fix is stored and miss the
        // cache.
        waitForCache();

        Listener second = new Listener();
        core.requestLocation(app, second, false, 10000, 5000, false, "test", false, "F", false);
        idle();
        assertEquals(118.7784, second.updates.get(0).getLongitude(), 1e-6);
        // No open provider request: the first was dropped after its fix and the second was
        // answered without one.
        assertTrue(locationManager.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void oneShotWithoutFixFailsWithMinusOneAtItsTimeout() throws InterruptedException {
        Listener listener = new Listener();
        core.requestLocation(app, listener, false, 0, 200, false, "test", false, "F", false);
        idle();
        // The core times out against the wall clock, the looper against its own: both must pass.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Exactly one failure, with code -1, and the provider request is withdrawn afterwards.
        assertEquals(Collections.singletonList(-1), listener.failures);
        assertTrue(locationManager.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void continuousUpdatesFlowUntilRemoved() {
        Listener listener = new Listener();
        core.requestLocationUpdatesContinuous(app, true, 2000, listener, "test");
        locationManager.simulateLocation(fix(32.0415, 118.7784));
        // Advances the looper clock by the 2000 ms passed as the interval before the second fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        locationManager.simulateLocation(fix(32.0587, 118.7810));
        idle();
        assertEquals(2, listener.updates.size());
        assertEquals(32.0587, listener.updates.get(1).getLatitude(), 1e-6);

        core.removeUpdatesContinuous(listener);
        // The same advance after removal: had the listener stayed registered, the third fix would
        // be due, so a count still at 2 shows that removal stopped the flow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        locationManager.simulateLocation(fix(31.9685, 118.7975));
        idle();
        assertEquals(2, listener.updates.size());
    }

    @Test
    public void lastKnownLocationComesFromTheDevice() {
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(32.0415, 118.7784));
        LBSLocation last = core.getLastKnownLocation(app);
        assertEquals(32.0415, last.getLatitude(), 1e-6);
    }

    @Test
    public void lastKnownLocationSurvivesARestartInThePreferences() throws InterruptedException {
        Listener listener = new Listener();
        core.requestLocation(app, listener, false, 0, 5000, false, "test", false, "F", false);
        idle();
        Location fix = fix(32.0415, 118.7784);
        locationManager.simulateLocation(fix);
        idle();
        SharedPreferences stored = app.getSharedPreferences("mobilecommon_lbs_lastknownlocation", Context.MODE_PRIVATE);
        // The fix is written to these preferences off the main thread; polls up to 100 times at 20
        // ms, about 2 s, until the time key is set.
        for (int i = 0; i < 100 && stored.getLong("lastKnowLocationLocationTime", 0) == 0; i++) {
            Thread.sleep(20);
        }

        resetCore();
        // With the singletons cleared and the device's last known fix removed, the preferences
        // file is the only source left.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        LBSLocation last = core.getLastKnownLocation(app);
        assertNotNull(last);
        assertEquals(32.0415, last.getLatitude(), 1e-6);
        assertEquals(118.7784, last.getLongitude(), 1e-6);
        // 20 is the accuracy fix() sets, and the time must match to the millisecond, so every
        // stored field comes back unchanged.
        assertEquals(20f, last.getAccuracy(), 1e-6);
        assertEquals(fix.getTime(), last.getLocationtime());
    }

    private void resetCore() {
        ReflectionHelpers.setStaticField(LBSLocationCoreImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        core = LBSLocationCoreImpl.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fixes are stored on a background thread; waits until the cache holds one. */
    private static void waitForCache() throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps, about 2 s, then returns whether or not a fix is
        // cached; the caller's assertions fail if none came.
        for (int i = 0; i < 100 && CacheManager.getInstance().getLastLocationFromCache() == null; i++) {
            Thread.sleep(20);
        }
    }

    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        // Stamps both the wall clock and Robolectric's elapsed-realtime clock at creation, so a
        // fix made later in a test carries later times on both.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static class Listener implements LBSLocationListener {
        final List<LBSLocation> updates = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();

        @Override
        public void onLocationUpdate(LBSLocation location) {
            updates.add(location);
        }

        @Override
        public void onLocationFailed(int errorCode) {
            failures.add(errorCode);
        }
    }
}
