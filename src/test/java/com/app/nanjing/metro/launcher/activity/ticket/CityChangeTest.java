/*
 * Tests the ticket tab's city dialog against the gateway. openCityDialog clicks a switch view in
 * the shown tab and waits for a showing CityChangeDialog whose city_list has an adapter. It then
 * measures and lays the list out at a fixed size so its rows exist as children. The rows come as
 * Nanjing, Shanghai and Hangzhou. Their tips show whether the server lists the city as opened for
 * the user, and clicking an opened row changes the ticket tab. Opening Hangzhou goes through
 * ThirdCityOpenActivity; after its result the dialog's Hangzhou row is polled until it reads as
 * available.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.android.phone.inside.service.InsideOperationService;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.ticket.hangzhou.HZTicketFragment;
import com.app.nanjing.metro.launcher.activity.ticket.shanghai.ShangHaiTicketFragment;
import com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen.ThirdCityOpenActivity;
import com.app.nanjing.metro.launcher.server.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.shownTab;
import static com.app.nanjing.metro.launcher.activity.Accounts.startMain;
import static com.app.nanjing.metro.launcher.activity.Accounts.text;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city dialog of the ticket tab: the connected cities with their open state from the server,
 * switching to an opened one, and opening Hangzhou from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CityChangeTest {
    /**
     * The account each test logs in with; both tests use it.
     */
    static final String MOBILE = "13700000021";
    private Accounts accounts;

    @Before
    public void startGateway() throws Exception {
        accounts = new Accounts();
        // Clears the InsideOperationService singleton so this test builds a new SDK instance
        // instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(InsideOperationService.class, "instance", null);
    }

    @After
    public void stopGateway() {
        accounts.stop();
    }

    /** Taps the tab's city switch and waits for the dialog; its rows laid out. */
    static RecyclerView openCityDialog(MainActivity main, int switchId) {
        // The switch id depends on the tab: ll_switch on the Nanjing tab, layCityChange on the
        // Shanghai and Hangzhou tabs in the tests below.
        shownTab(main).getView().findViewById(switchId).performClick();
        // Checking the adapter as well as isShowing waits until the city rows have arrived, not
        // only the dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CityChangeDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list)).getAdapter() != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.city_list);
        layOut(list);
        return list;
    }

    static void layOut(RecyclerView list) {
        // Width exactly 1080 and height at most 1920. Layout then uses the measured height, so
        // every row that fits becomes a child; three cities give three children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    @Test
    public void dialogListsTheCitiesAndAnOpenedOneBecomesTheTicketTab() {
        accounts.logIn(MOBILE);
        // Marks Shanghai and Hangzhou as opened for the logged-in user before the main screen
        // starts. blockingFirst waits for each call to finish.
        DataService.getInstance().openConnectCity(CityCode.CityCodeSh.getCityCode()).blockingFirst();
        DataService.getInstance().openConnectCity(CityCode.CityCodeHz.getCityCode()).blockingFirst();
        MainActivity main = startMain();
        assertTrue(shownTab(main) instanceof NJTicketFragment);

        RecyclerView list = openCityDialog(main, R.id.ll_switch);
        // Row 0 is Nanjing, unconnected and with top_up visible. Row 1 is Shanghai, available,
        // with top_up invisible and its tip text formatted with the city name.
        assertEquals(3, list.getChildCount());
        View nj = list.getChildAt(0);
        View sh = list.getChildAt(1);
        assertEquals("南京地铁乘车码", text(nj, R.id.city_name));
        assertEquals(main.getString(R.string.unconnected), text(nj, R.id.city_tips));
        assertEquals(View.VISIBLE, nj.findViewById(R.id.top_up).getVisibility());
        assertEquals(main.getString(R.string.available), text(sh, R.id.city_tips));
        assertEquals(String.format(main.getString(R.string.city_tips_txt_), "上海"), text(sh, R.id.city_tips_txt));
        assertEquals(View.INVISIBLE, sh.findViewById(R.id.top_up).getVisibility());
        sh.performClick();
        // Idling lets the tab change run before the shown tab is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof ShangHaiTicketFragment);

        openCityDialog(main, R.id.layCityChange).getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof HZTicketFragment);
        View hz = openCityDialog(main, R.id.layCityChange).getChildAt(2);
        // Hangzhou is now the current city, so its row shows the plain city_tips_txt instead of
        // the formatted one.
        assertEquals(main.getString(R.string.city_tips_txt), text(hz, R.id.city_tips_txt));
        // an unopened row only closes the dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.city_list)).getChildAt(0).performClick();
        // The Nanjing row is not opened, so the click closes the dialog and the Hangzhou tab
        // stays.
        assertTrue(!dialog.isShowing());
        assertTrue(shownTab(main) instanceof HZTicketFragment);
    }

    @Test
    public void unopenedHangzhouOpensThroughAlipayAndThenShowsAsAvailable() {
        accounts.logIn(MOBILE);
        MainActivity main = startMain();
        RecyclerView list = openCityDialog(main, R.id.ll_switch);
        View hz = list.getChildAt(2);
        // Without openConnectCity, Hangzhou is unconnected. Its top_up starts
        // ThirdCityOpenActivity for result with request code 1002 and the Hangzhou code in the
        // cityCode extra.
        assertEquals(main.getString(R.string.unconnected), text(hz, R.id.city_tips));
        hz.findViewById(R.id.top_up).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ThirdCityOpenActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1002, open.requestCode);
        assertEquals(CityCode.CityCodeHz.getCityCode(), open.intent.getStringExtra("cityCode"));

        // The opening activity is built from the intent the tab started. Clearing the log first
        // lets the wait below count only this test's TicketPresenter line.
        ActivityController<ThirdCityOpenActivity> opening = Robolectric.buildActivity(ThirdCityOpenActivity.class, open.intent).setup();
        RecyclerView ways = opening.get().findViewById(R.id.recy_open_list);
        layOut(ways);
        ShadowLog.clear();
        ways.getChildAt(0).performClick();
        // the card is received in Alipay, whose screen then goes
        waitUntil(() -> ShadowLog.getLogsForTag("TicketPresenter").size() == 1);
        // pause then resume acts as the user returning from Alipay, after which the success layout
        // shows and the list of ways is hidden.
        opening.pause().resume();
        waitUntil(() -> opening.get().findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ways.getVisibility());
        assertEquals(String.format(main.getString(R.string.success_open_tips), main.getString(R.string.alipay_title)),
                text(opening.get().getWindow().getDecorView(), R.id.tv_open_tips));
        opening.get().findViewById(R.id.ibt_back).performClick();
        assertTrue(opening.get().isFinishing());

        // Even a RESULT_CANCELED result makes the tab fetch the cities again. Each poll lays the
        // list out afresh because the rows are rebound.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> {
            layOut(list);
            return main.getString(R.string.available).equals(text(list.getChildAt(2), R.id.city_tips));
        });
    }
}
