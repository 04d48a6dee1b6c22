/*
 * Drives the transaction-details screen under Robolectric against the gateway held by Accounts.
 * Most tests first file trips for MOBILE on the gateway. They then open the screen from the wallet
 * or the main screen and check the bill fragment the activity puts in its content frame. The
 * helpers make finger drags over the SmartRefreshLayout to trigger a refresh or a load-more. They
 * then wait until its busy parts are gone before counting adapter rows. The network is switched
 * through the ConnectivityManager shadow, and a test that takes it away puts back the returned
 * info before it expects a request to get through.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.mine.bill.HangZhouBillFragment;
import com.app.nanjing.metro.launcher.activity.mine.bill.NanJingBillFragment;
import com.app.nanjing.metro.launcher.activity.mine.bill.ShangHaiBillFragment;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static com.app.nanjing.metro.launcher.activity.mine.MineTest.start;
import static com.app.nanjing.metro.launcher.activity.mine.MineTest.started;
import static com.app.nanjing.metro.launcher.activity.mine.MineTest.tap;
import static com.app.nanjing.metro.launcher.activity.mine.MineTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Transaction details opened from the wallet: each city's bill list pulled, paged and switched,
 * against the gateway's trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsTest {
    /**
     * The account logged in before each test, and the mobile under which trip() files every trip
     * on the gateway.
     */
    static final String MOBILE = "13700000002";
    private Accounts accounts;

    @Before
    public void startGateway() throws Exception {
        // Each test gets a fresh Accounts, logged in as MOBILE, so the screens run for a logged-in
        // user; stopGateway calls stop on it after the test.
        accounts = new Accounts();
        accounts.logIn(MOBILE);
    }

    @After
    public void stopGateway() {
        accounts.stop();
    }

    /** Opens the details as the wallet of a certified user with a card does. */
    private TransactionDetailsActivity open() {
        // The isCert and isOpen extras, both true, open the wallet as a certified user with a
        // card. started() then returns the intent the tap on the order-detail row launched, and
        // start builds the details activity from it.
        MyWalletActivity wallet = start(MyWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyWalletActivity.class).putExtra("isCert", true).putExtra("isOpen", true));
        tap(wallet.findViewById(R.id.ly_order_detail));
        return start(TransactionDetailsActivity.class, started(wallet, TransactionDetailsActivity.class));
    }

    private static Fragment bills(TransactionDetailsActivity details) {
        // The bill list is whichever fragment the activity placed in fl_content; tests check its
        // class to learn which city was chosen.
        return details.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** A finger drag over a view by dy pixels (down: refresh, up: load more). */
    private static void drag(View layout, float dy) {
        // The gesture is one DOWN, four MOVEs each ten milliseconds apart adding a quarter of dy,
        // and an UP at the full dy. For dy 600 the finger goes 150, 300, 450 and 600 pixels below
        // the centre.
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling the main looper runs what the layout posted in answer to the gesture before the
        // caller checks anything.
        shadowOf(getMainLooper()).idle();
    }

    private static RecyclerView list(Fragment bills) {
        return bills.getView().findViewById(R.id.bill_recycler_view);
    }

    /** Waits until the list has the given number of rows and neither refreshes nor loads. */
    private static void shows(Fragment bills, int rows) {
        SmartRefreshLayout layout = (SmartRefreshLayout) bills.getView();
        // Children 1 and 2 of the layout are the parts whose visibility marks a refresh or a load
        // in progress. Both GONE means no request is running, so the adapter count read next is
        // the settled one.
        waitUntil(() -> layout.getChildAt(1).getVisibility() == View.GONE && layout.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(rows, list(bills).getAdapter().getItemCount());
    }

    /** Scrolls to the top of the list and pulls it down. */
    private static void pull(Fragment bills) {
        // Scrolling to row 0 and idling first puts the list at its top, where a downward drag
        // pulls to refresh instead of scrolling the rows.
        list(bills).scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        drag(bills.getView(), 600);
    }

    /** Scrolls to the end of the list and drags it up. */
    private static void pushUp(Fragment bills) {
        RecyclerView list = list(bills);
        // The list needs at least one row here; scrolling to the last row lets the upward drag
        // reach the load-more end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        drag(bills.getView(), -600);
    }

    private static String row(Fragment bills, int position, int id) {
        RecyclerView list = list(bills);
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list scrolls
        // to the row and the looper idles first. Row 24 of 25 would otherwise have no holder.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static boolean titled(TransactionDetailsActivity details, String city) {
        // Looks for a title bar view whose text is the base title followed by the city name in
        // parentheses.
        return withText(details.getTitleBar(), details.getString(R.string.title_transaction_details) + "(" + city + ")") != null;
    }

    /** Takes the network away and returns what it was. */
    private static NetworkInfo offline() {
        // The application's ConnectivityManager is the one cleared. The returned NetworkInfo is
        // what a test passes back to setActiveNetworkInfo to come online again.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    /** Trip i of the user in a city, with the fields the city's bill rows read. */
    private void trip(CityCode city, int i) {
        // Nanjing rows read the station names, the out time and payRealAmount. Other cities read
        // the title, ride day, station names, end time and payAmount. The index i goes into the
        // first station and the title so rows can be matched to trips. The amounts show divided by
        // 100 with a minus sign: "350" becomes -3.5元 and "400" becomes -4.0元.
        JSONObject trip = new JSONObject();
        if (city == CityCode.CityCodeNj) {
            trip.put("inStationName", "新街口" + i);
            trip.put("outStationName", "南京站");
            trip.put("outStationTime", "2024-01-05 08:30:00");
            trip.put("payRealAmount", "350");
        } else {
            trip.put("orderTitle", "上海地铁" + i);
            trip.put("busiDay", "20240105");
            trip.put("startStrationName", "武林广场" + i);
            trip.put("endStationName", "杭州东站");
            trip.put("endStationTime", "20240106083000");
            trip.put("payAmount", "400");
        }
        // The trip is filed under the city's code for MOBILE, so each city's list only sees its
        // own trips.
        accounts.gateway.metro.addTrip(MOBILE, city.getCityCode(), trip);
    }

    private void trips(CityCode city, int count) {
        for (int i = 1; i <= count; i++) {
            trip(city, i);
        }
    }

    @Test
    public void nanjingBillsOpenedFromTheTicketTabLoadAndTheNextPageComesOnLoadMore() {
        // 25 trips and pages of 20: the first load shows trips 25 down to 6, and a load-more adds
        // trips 5 to 1.
        trips(CityCode.CityCodeNj, 25);
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.ll_transaction));
        TransactionDetailsActivity details = start(TransactionDetailsActivity.class, started(main, TransactionDetailsActivity.class));
        Fragment bills = bills(details);
        assertTrue(bills instanceof NanJingBillFragment);
        assertTrue(titled(details, "南京"));
        shows(bills, 20);
        // Rows are newest first, so the last trip added, 25, is at row 0.
        assertEquals("新街口25-南京站", row(bills, 0, R.id.tv_bill_route));
        assertEquals("2024-01-05 08:30:00", row(bills, 0, R.id.tv_bill_date));
        assertEquals("-3.5元", row(bills, 0, R.id.tv_bill_amount));
        // A load-more that fails asks for the same page the next time.
        NetworkInfo network = offline();
        pushUp(bills);
        shows(bills, 20);
        // The network is restored on the activity's ConnectivityManager shadow before the second
        // drag.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        pushUp(bills);
        shows(bills, 25);
        assertEquals("新街口1-南京站", row(bills, 24, R.id.tv_bill_route));
    }

    @Test
    public void hangzhouBillsShowTheRouteTheRideDayAndTheFarePageByPageAndAPullStartsAgain() {
        // 21 Hangzhou trips plus one Shanghai trip. After the load-more the count is 21, not 22,
        // so the Shanghai trip stays out of the Hangzhou list.
        trips(CityCode.CityCodeHz, 21);
        trip(CityCode.CityCodeSh, 0);
        // The stored current city decides which city's fragment the details screen opens with.
        UserInfoSP.getInstance().setCurrentCity(CityCode.CityCodeHz.getCityCode());
        TransactionDetailsActivity details = open();
        Fragment bills = bills(details);
        assertTrue(bills instanceof HangZhouBillFragment);
        assertTrue(titled(details, "杭州"));
        shows(bills, 20);
        assertEquals("武林广场21-杭州东站", row(bills, 0, R.id.tv_bill_route));
        // The Hangzhou row's date comes from endStationTime, not busiDay, shown as a date only.
        assertEquals("2024-01-06", row(bills, 0, R.id.tv_bill_date));
        assertEquals("-4.0元", row(bills, 0, R.id.tv_bill_amount));
        pushUp(bills);
        shows(bills, 21);
        assertEquals("武林广场1-杭州东站", row(bills, 20, R.id.tv_bill_route));
        // A new trip 22 followed by a pull starts over at the first page. The list drops back from
        // 21 rows to 20, with trip 22 on top.
        trip(CityCode.CityCodeHz, 22);
        pull(bills);
        shows(bills, 20);
        assertEquals("武林广场22-杭州东站", row(bills, 0, R.id.tv_bill_route));
    }

    @Test
    public void shanghaiBillsPageByTheLastRowsFlowId() {
        // 25 Shanghai trips: 20 on the first page, trip 5 at row 20 and trip 1 at row 24 after one
        // load-more.
        trips(CityCode.CityCodeSh, 25);
        UserInfoSP.getInstance().setCurrentCity(CityCode.CityCodeSh.getCityCode());
        TransactionDetailsActivity details = open();
        Fragment bills = bills(details);
        assertTrue(bills instanceof ShangHaiBillFragment);
        assertTrue(titled(details, "上海"));
        shows(bills, 20);
        // Shanghai rows show orderTitle where the other cities show the route, and take their date
        // from busiDay.
        assertEquals("上海地铁25", row(bills, 0, R.id.tv_bill_route));
        assertEquals("2024-01-05", row(bills, 0, R.id.tv_bill_date));
        assertEquals("-4.0元", row(bills, 0, R.id.tv_bill_amount));
        pushUp(bills);
        shows(bills, 25);
        assertEquals("上海地铁5", row(bills, 20, R.id.tv_bill_route));
        assertEquals("上海地铁1", row(bills, 24, R.id.tv_bill_route));
        // After the last row the server has nothing more.
        pushUp(bills);
        shows(bills, 25);
    }

    @Test
    public void noTripsShowTheEmptyView() {
        // No trips filed: the adapter holds exactly one row, the empty view with the bill_empty
        // text.
        TransactionDetailsActivity details = open();
        Fragment bills = bills(details);
        shows(bills, 1);
        assertTrue(withText(list(bills), details.getString(R.string.bill_empty)).isShown());
    }

    @Test
    public void withoutNetworkTheListToastsAndStopsRefreshing() {
        // With the network off before the screen opens, the adapter ends with zero rows, no empty
        // row, and the rs_client_otherError toast.
        offline();
        TransactionDetailsActivity details = open();
        Fragment bills = bills(details);
        shows(bills, 0);
        assertEquals(details.getString(R.string.rs_client_otherError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchCityListsTheServersCitiesAndShowsTheChosenCitysBills() {
        // One Hangzhou trip, so the list after the switch should show exactly that row.
        trip(CityCode.CityCodeHz, 1);
        TransactionDetailsActivity details = open();
        tap(details.getTitleBar().getRightButton());
        // The loading dialog shows first, then the list of cities.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server's city list has three entries, with Hangzhou at index 2. Clicking it and then
        // the positive button confirms the choice.
        assertEquals(3, cities.getListView().getCount());
        assertEquals("杭州", cities.getListView().getItemAtPosition(2));
        shadowOf(cities.getListView()).performItemClick(2);
        tap(cities.getButton(AlertDialog.BUTTON_POSITIVE));
        Fragment bills = bills(details);
        assertTrue(bills instanceof HangZhouBillFragment);
        assertTrue(titled(details, "杭州"));
        // Only one fragment is left after the switch, so the new city's bills replace the old
        // fragment instead of sitting on top of it.
        assertEquals(1, details.getFragmentManager().getFragments().size());
        shows(bills, 1);
        assertEquals("武林广场1-杭州东站", row(bills, 0, R.id.tv_bill_route));
    }

    @Test
    public void demoStartedByIntentShowsItsEmptyListAndTheErrorStateOffline() {
        // The demo activity starts without extras and shows its empty text inside refreshLayout;
        // it has no pinnedSectionListView.
        TransactionDetailsActivityDemo demo = start(TransactionDetailsActivityDemo.class);
        View refresh = demo.findViewById(R.id.refreshLayout);
        View list = withText(refresh, "暂无数据");
        assertTrue(list.isShown());
        assertNull(demo.findViewById(R.id.pinnedSectionListView));
        // A pull while offline swaps the empty text for the error text. Once the network is back,
        // tapping the error text reloads it and the empty text returns.
        NetworkInfo network = offline();
        drag(refresh, 600);
        View error = withText(refresh, "加载失败,点击重试");
        assertTrue(error.isShown());
        shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        tap(error);
        assertNull(withText(refresh, "加载失败,点击重试"));
        assertTrue(withText(refresh, "暂无数据").isShown());
    }
}
