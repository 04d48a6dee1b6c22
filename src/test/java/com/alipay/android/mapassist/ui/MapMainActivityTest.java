package com.alipay.android.mapassist.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.map.R;
import com.alipay.mobilelbs.biz.cache.CacheManager;
import com.alipay.mobilelbs.biz.impl.LBSLocationCoreImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import gateway.GatewayServer;

import static com.alipay.android.mapassist.ui.MapAssistActivityTest.fix;
import static com.alipay.android.mapassist.ui.MapAssistActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapMainActivityTest {
    private Application app;
    private ShadowLocationManager locationManager;
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LBSLocationCoreImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gateway = new GatewayServer().start(0);
        System.setProperty("rpc.gateway.url", gateway.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("rpc.gateway.url");
        gateway.stop();
    }

    @Test
    public void searchesPlacesAndStartsTheRouteInTheNavigationApp() throws Exception {
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, launcher);

        MapMainActivity activity = Robolectric.buildActivity(MapMainActivity.class,
                new Intent(app, MapMainActivity.class).putExtra("keywords", "博物").putExtra("title", "网点")).setup().get();
        locationManager.simulateLocation(fix(32.0418, 118.7847));
        waitFor(() -> !activity.aMap.getMapScreenMarkers().isEmpty());

        AdapterMarker marker = activity.aMap.getMapScreenMarkers().get(0);
        assertEquals("南京博物院", marker.getTitle());
        marker.showInfoWindow();
        activity.findViewById(R.id.badge).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("高德地图", shadowOf(picker).getItems()[0]);
        shadowOf(picker).clickOnItem(0);

        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        Uri uri = route.getData();
        assertEquals("32.0418", uri.getQueryParameter("slat"));
        assertEquals("32.0413", uri.getQueryParameter("dlat"));
        assertEquals("118.8226", uri.getQueryParameter("dlon"));
    }

    @Test
    public void showsAGivenPointWithItsInfoWindow() {
        MapMainActivity activity = Robolectric.buildActivity(MapMainActivity.class,
                new Intent(app, MapMainActivity.class).putExtra("lat", "32.0892").putExtra("lon", "118.7976")
                        .putExtra("showpoiinfo", "true").putExtra("poititle", "南京站").putExtra("address", "龙蟠路111号"))
                .setup().get();

        AdapterMarker marker = activity.aMap.getMapScreenMarkers().get(0);
        assertEquals(32.0892, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(32.0892, activity.aMap.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals("南京站", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The 定位 button sits at the map's bottom; the info window takes only its content's size.
        shadowOf(Looper.getMainLooper()).idle();
        View map = activity.findViewById(R.id.map_layout);
        assertEquals(map.getBottom(), activity.findViewById(R.id.my_location).getBottom());
        View infoWindow = (View) activity.findViewById(R.id.title).getParent().getParent();
        assertTrue(infoWindow.getWidth() < map.getWidth() && infoWindow.getHeight() < map.getHeight());

        // Back closes the screen, map and all.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
