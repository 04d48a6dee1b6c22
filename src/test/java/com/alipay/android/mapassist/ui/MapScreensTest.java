/*
 * Drives the map screens end to end under Robolectric, with a simulated network location and the
 * system property rpc.gateway.url pointing at a GatewayServer started for each test. Each test
 * builds an activity, feeds it a location fix and uses waitFor to let background searches post
 * their answers to the main looper before asserting on lists, markers, dialogs, started intents
 * and broadcasts. The first test covers the position picker, the other two the main map screen.
 */
package com.alipay.android.mapassist.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.commonui.widget.APMultiTextTableView;
import com.alipay.mobile.commonui.widget.APSearchBar;
import com.alipay.mobile.commonui.widget.APTitleBar;
import com.alipay.mobile.map.R;
import com.alipay.mobile.map.model.geocode.PoiItem;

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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

import static com.alipay.mobilelbs.biz.impl.LBSLocationCoreImplTest.fix;
import static com.alipay.mobilelbs.biz.impl.LBSLocationCoreImplTest.locatingByNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screens: the position picker and the main map. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    private Application app;
    private ShadowLocationManager locationManager;
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned shadow lets each test push location fixes to the app.
        locationManager = locatingByNetwork(app);
        gateway = new GatewayServer().start(0);
        // Set after start, so it carries the server's real URL; tearDown clears it so no later
        // test inherits it.
        System.setProperty("rpc.gateway.url", gateway.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("rpc.gateway.url");
        gateway.stop();
    }

    @Test
    public void locatesPagesPansSearchesAndBroadcastsThePickedPosition() throws InterruptedException {
        // setup takes the activity through creation to a visible, resumed state before any fix
        // arrives.
        MapAssistActivity activity = Robolectric.buildActivity(MapAssistActivity.class,
                new Intent(app, MapAssistActivity.class)).setup().get();
        locationManager.simulateLocation(fix(32.0418, 118.7847));
        // Both the nearby list and the reverse-geocoded address must be back before the header is
        // checked.
        waitFor(() -> activity.poiAdapter.getCount() > 0 && activity.regeocodeResults != null);

        // The header shows the address at the fix; the nearby places come nearest first.
        assertTrue(textOf(activity.selectedPoiTable).contains("江苏省南京市玄武区"));
        assertEquals("地铁新街口站", ((PoiItem) activity.poiAdapter.getItem(0)).getTitle());
        ListView nearby = (ListView) activity.findViewById(R.id.list_poi);
        // populateItems makes the ListView create its rows, so the later scroll and clicks act on
        // real children.
        shadowOf(nearby).populateItems();

        // Resting at the list's end loads the second page.
        assertEquals(15, activity.poiAdapter.getCount());
        // The scroll listener is private, so it is fetched by reflection and told the list has
        // come to rest, the state that loads the next page.
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(activity, "poiScrollListener")
                .onScrollStateChanged(nearby, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // More than 15 items shows the second page was appended to the first rather than replacing
        // it.
        waitFor(() -> activity.poiAdapter.getCount() > 15);

        // A pan and the 定位 button each reload the list, which is laid out again over its old rows.
        activity.onCameraChangeFinish(new AdapterCameraPosition(new AdapterLatLng(32.0575, 118.7803),
                activity.aMap.getCameraPosition().zoom));
        // The footer going GONE is taken as the signal that the reload finished.
        waitFor(() -> activity.poiFooter.getVisibility() == View.GONE);
        shadowOf(nearby).populateItems();
        // The first place now matches the panned-to centre rather than the fix.
        assertEquals("鼓楼医院", ((PoiItem) activity.poiAdapter.getItem(0)).getTitle());
        activity.findViewById(R.id.my_location).performClick();
        waitFor(() -> activity.poiFooter.getVisibility() == View.GONE);
        shadowOf(nearby).populateItems();
        // The 定位 button brings the list back to the places around the fix.
        assertEquals("地铁新街口站", ((PoiItem) activity.poiAdapter.getItem(0)).getTitle());

        APSearchBar searchBar = (APSearchBar) activity.findViewById(R.id.search_bar);
        searchBar.getmSearchBarInputBox().setText("博物院");
        searchBar.getmSearchBarButton().performClick();
        waitFor(() -> activity.searchAdapter.getCount() > 0);
        ListView results = (ListView) activity.findViewById(R.id.list_search);
        shadowOf(results).populateItems();
        // item_poi inside the first row is the clickable table view for that result.
        APMultiTextTableView row = (APMultiTextTableView) results.getChildAt(0).findViewById(R.id.item_poi);
        assertEquals("南京博物院", row.getLeftText());
        // Picking a result reloads the nearby list around it, hence the wait on the footer.
        row.performClick();
        waitFor(() -> activity.poiFooter.getVisibility() == View.GONE);
        shadowOf(nearby).populateItems();

        // Filled on the main thread by the receiver below.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.alipay.mobile.map.msg.assist.position"));
        ((APTitleBar) activity.findViewById(R.id.title_bar)).getGenericButton().performClick();
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The broadcast carries the searched place's coordinates, not the fix's, to within 1e-6.
        assertEquals(32.0413, received.get(0).getDoubleExtra("lat", 0), 1e-6);
        assertEquals(118.8226, received.get(0).getDoubleExtra("lon", 0), 1e-6);
        // Broadcasting the pick also finishes the picker.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchesPlacesAndStartsTheRouteInTheNavigationApp() throws Exception {
        // A launcher entry for the navigation app's package lets the screen find it installed and
        // offer it in the picker.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.minimap.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(amap);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(amap, launcher);

        MapMainActivity activity = Robolectric.buildActivity(MapMainActivity.class,
                new Intent(app, MapMainActivity.class).putExtra("keywords", "博物").putExtra("title", "网点")).setup().get();
        locationManager.simulateLocation(fix(32.0418, 118.7847));
        // The keywords extra drives a search whose results appear as markers.
        waitFor(() -> !activity.aMap.getMapScreenMarkers().isEmpty());

        AdapterMarker marker = activity.aMap.getMapScreenMarkers().get(0);
        assertEquals("南京博物院", marker.getTitle());
        marker.showInfoWindow();
        // The badge in the shown info window opens the navigation app picker.
        activity.findViewById(R.id.badge).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("高德地图", shadowOf(picker).getItems()[0]);
        shadowOf(picker).clickOnItem(0);

        // getNextStartedActivity returns the intent the activity started, which is checked without
        // launching anything.
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        Uri uri = route.getData();
        // The route starts at the simulated fix and ends at the marker's place, the same
        // coordinates the picker test broadcast.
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

        // No waitFor here: a point given by extras is marked and centred during setup without any
        // search.
        AdapterMarker marker = activity.aMap.getMapScreenMarkers().get(0);
        assertEquals(32.0892, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(32.0892, activity.aMap.getCameraPosition().target.getLatitude(), 1e-9);
        assertEquals("南京站", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The 定位 button sits at the map's bottom; the info window takes only its content's size.
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lets posted layout work run before positions and sizes are compared.
        View map = activity.findViewById(R.id.map_layout);
        assertEquals(map.getBottom(), activity.findViewById(R.id.my_location).getBottom());
        // The title's grandparent is taken as the info window's root view.
        View infoWindow = (View) activity.findViewById(R.id.title).getParent().getParent();
        assertTrue(infoWindow.getWidth() < map.getWidth() && infoWindow.getHeight() < map.getHeight());

        // Back closes the screen, map and all.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static String textOf(APMultiTextTableView row) {
        // Joins the row's left text with the text of the second child of its first child group,
        // where the address appears.
        return row.getLeftText() + ((android.widget.TextView) ((android.view.ViewGroup) row.getChildAt(0)).getChildAt(1)).getText();
    }

    /** The searches run on background threads and answer through the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 20 ms sleep plus a main-looper idle, about 4 seconds; the
        // condition is checked first, so a condition that is already true costs no sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test with an AssertionError if the condition never came true in time.
        assertTrue(condition.getAsBoolean());
    }
}
