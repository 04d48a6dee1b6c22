/*
 * Lets the user pick a location on a map: it gets one device location, then lists points of
 * interest within a 3000 radius of the map centre, or searches by keyword in the located city. A
 * location fix, a finished camera pan or a picked result runs refreshPoiList, which clears the
 * list and asks searchNearby for page 0; startReverseGeocode runs alongside on its own thread.
 * setShowMode then draws the result named by a code, reading the poiItems or regeocodeResults
 * field, so that field must hold the matching data first. Nearby and keyword searches each keep
 * their own page counter and has-more flag, shared with the scroll listeners.
 */
package com.alipay.android.mapassist.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.android.mapassist.ui.adapter.MapAssistAdapter;
import com.alipay.android.mapassist.ui.adapter.MapSearchAdapter;
import com.alipay.android.mapassist.util.AMapUtil;
import com.alipay.mobile.apmap.AdapterAMap;
import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.AdapterLocationSource;
import com.alipay.mobile.apmap.AdapterSupportMapFragment;
import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.commonui.widget.APMultiTextTableView;
import com.alipay.mobile.commonui.widget.APSearchBar;
import com.alipay.mobile.commonui.widget.APTitleBar;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.framework.service.GeocodeService;
import com.alipay.mobile.framework.service.LBSLocationManagerService;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.map.R;
import com.alipay.mobile.map.model.LatLonPoint;
import com.alipay.mobile.map.model.SearchPoiRequest;
import com.alipay.mobile.map.model.geocode.PoiItem;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

import java.util.List;

/**
 * POI定位
 */
public class MapAssistActivity extends BaseFragmentActivity implements AdapterAMap.OnAdapterCameraChangeListener,
        AdapterLocationSource, OnLBSLocationListener {
    /**
     * Map listeners are attached only when AMapUtil.isMapAvailable accepts this instance.
     */
    AdapterAMap aMap;
    GeocodeService geocodeService;
    private LBSLocationManagerService locationService;

    private LinearLayout mapContainer;
    private LinearLayout searchContainer;
    private ListView poiListView;
    private ListView searchListView;
    APMultiTextTableView selectedPoiTable;
    MapAssistAdapter poiAdapter;
    MapSearchAdapter searchAdapter;
    View poiFooter;
    View searchFooter;
    private View noResultView;
    private ImageView markerView;
    APSearchBar searchBar;

    private String searchFilters = "地名地址信息|写字楼|商务住宅|餐饮|购物|住宿|风景名胜|政府机构 ";

    String keyword = "";
    private String city = "";
    /**
     * Last code passed to setShowMode.
     */
    private int showMode = -1;
    /**
     * Starts at 17 and is replaced by a positive "zoom" extra; onCameraChangeFinish compares it
     * with the camera zoom to tell a zoom gesture from a pan.
     */
    private float zoomLevel = 17f;

    // 0: init, 1: nearby, 2: search
    int searchMode = 0;
    /**
     * Page numbers sent as pagenum; each search resets its own counter to 0 at its start.
     */
    int nearbyPage = 0;
    int keywordPage = 0;
    /**
     * True until a page comes back with fewer than 15 items or empty.
     */
    boolean poiHasMore = true;
    boolean searchHasMore = true;

    /**
     * Stays null until the first non-null fix, after which onLocationUpdate ignores further
     * updates.
     */
    LBSLocation lastLocation = null;
    AdapterLatLng currentLatLng = null;
    private PoiItem selectedPoi = null;
    /**
     * Read by setShowMode: regeocodeResults for code 3, poiItems for codes 1 and 2.
     */
    List<ReGeocodeResult> regeocodeResults;
    List<PoiItem> poiItems;

    /**
     * Message 2006 is posted 15000 ms after each location request and removed in onDestroy so it
     * is not delivered after the activity ends.
     */
    Handler handler = new MapAssistHandler(this);

    private AbsListView.OnScrollListener poiScrollListener = new PoiListScrollListener(
            this);
    private AbsListView.OnScrollListener searchScrollListener = new SearchListScrollListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_map_assist);
        Bundle param = getIntent().getExtras();
        if (param != null) {
            // getInt returns 0 for a missing key, so no extra or a value of 0 or below keeps the
            // default 17.
            int zoom = param.getInt("zoom");
            if (zoom > 0) {
                zoomLevel = zoom;
            }
        }

        initServices();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending 2006 message before the location source is deactivated.
        handler.removeMessages(2006);
        deactivate();
    }

    /** init services */
    private void initServices() {

        // Fetched before the map is set up because activate, the location-source callback
        // registered in setupMapListeners, sends its request through this service.
        locationService = (LBSLocationManagerService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(LBSLocationManagerService.class.getName());

        setupMap();
        if (AMapUtil.isMapAvailable(aMap)) {
            setupMapListeners();
        }

        // 初始化geocode service
        geocodeService = (GeocodeService) mMicroApplicationContext.getExtServiceByInterface(GeocodeService.class.getName());

    }

    private void setupMap() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AdapterSupportMapFragment mapFragment = new AdapterSupportMapFragment();
        // Puts the wrapped map fragment into the map_layout container; the map handle is then read
        // from the adapter wrapper.
        fragmentTransaction.replace(R.id.map_layout, mapFragment.getSupportMapFragment());
        fragmentTransaction.commit();
        aMap = mapFragment.getAdapterMap();
    }

    private void setupMapListeners() {
        aMap.setOnCameraChangeListener(this);
        aMap.setLocationSource(this);
        // With this activity as the location source, location requests are made in activate.
        aMap.setMyLocationEnabled(true);
        // hide 高德地图的定位按钮
        if (aMap.getUiSettings() != null) {
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /** init view */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // TitleBar
        APTitleBar titleBar = (APTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText("位置");
        titleBar.getGenericButton().setVisibility(View.VISIBLE);
        titleBar.setGenericButtonText("确认");
        // The title bar's confirm button picks the current position.
        titleBar.setGenericButtonListener(new PositionPickClickListener(this));

        // SearchBar
        searchBar = (APSearchBar) findViewById(R.id.search_bar);
        searchBar.getSearchBarText().setText("搜索");
        searchBar.getmSearchBarButton().setOnClickListener(new SearchClickListener(this));

        // 位置选择栏（当前选中显示，可点击）
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, then added as the list header so the chosen place always
        // shows first.
        View view = inflater.inflate(R.layout.item_poi, null);
        selectedPoiTable = (APMultiTextTableView) view.findViewById(R.id.item_poi);
        selectedPoiTable.getRightImageView().setImageResource(R.drawable.checkmark);
        selectedPoiTable.getRightImageView().setVisibility(View.VISIBLE);
        selectedPoiTable.setLeftText("[位置]");
        selectedPoiTable.setOnClickListener(new PoiHeaderClickListener(this));

        // 加载进度提示
        poiFooter = inflater.inflate(R.layout.layout_progress, null);
        poiFooter.setVisibility(View.GONE);

        // 周边网点展示列表
        poiAdapter = new MapAssistAdapter(this);
        poiListView = (ListView) findViewById(R.id.list_poi);
        // A header makes ListView positions run one ahead of the adapter's item positions.
        poiListView.addHeaderView(view);
        poiListView.addFooterView(poiFooter);
        poiListView.setOnScrollListener(poiScrollListener);
        poiListView.setDivider(null);
        poiListView.setDividerHeight(0);
        poiListView.setAdapter(poiAdapter);

        // 定位按钮
        final View myLocation = findViewById(R.id.my_location);
        // The my-location button.
        myLocation.setOnClickListener(new LocationButtonListener(this));

        // 地图展示区
        mapContainer = (LinearLayout) findViewById(R.id.map_container);

        // 搜索结果展示区
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        noResultView = findViewById(R.id.tv_no_result);
        searchFooter = inflater.inflate(R.layout.layout_progress, null);// 加载进度提示
        searchFooter.setVisibility(View.GONE);
        searchAdapter = new MapSearchAdapter(this);
        searchListView = (ListView) findViewById(R.id.list_search);
        searchListView.addFooterView(searchFooter);

        searchListView.setOnScrollListener(searchScrollListener);
        searchListView.setDivider(null);
        searchListView.setDividerHeight(0);
        searchListView.setAdapter(searchAdapter);
        // Only the map and nearby list show at start; showSearchResults and showEmptyState show
        // the search area.
        searchContainer.setVisibility(View.GONE);
    }

    // 加上地图中心位置Marker
    final void addMarker() {
        // Creates the marker only once; later calls do nothing, so one marker stays centred over
        // the map to mark the camera target.
        if (markerView == null) {
            RelativeLayout layoutMap = (RelativeLayout) findViewById(R.id.layout_map);
            markerView = new ImageView(this);
            markerView.setImageResource(R.drawable.marker);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutMap.addView(markerView, rl);
        }
    }

    @Override
    public void activate(AdapterLocationSource.OnAdapterLocationChangedListener onLocationChangedListener) {
        // The dialog is closed by onLocationUpdate or onLocationFailed.
        showProgressDialog("正在定位");
        LBSLocationRequest lbsRequest = new LBSLocationRequest();
        lbsRequest.setBizType("MapAssistActivity");
        // Asks for the address too, so getCity can fill city for later searches.
        lbsRequest.setNeedAddress(true);
        lbsRequest.setReGeoLevel(6);
        locationService.locationWithRequest(lbsRequest, this);
        handler.sendMessageDelayed(Message.obtain(handler, 2006), 15000);
    }

    @Override
    public void deactivate() {}

    @Override
    public void onLocationFailed(int reason) {
        // Failure only closes the dialog; currentLatLng stays unset, so no nearby search starts.
        dismissProgressDialog();
    }

    @Override
    public void onLocationUpdate(LBSLocation lbsLocation) {
        dismissProgressDialog();
        // Only the first non-null fix sets city, currentLatLng and the header tag; later fixes are
        // ignored so they cannot move the user's choice.
        if (lbsLocation != null && lastLocation == null) {
            city = lbsLocation.getCity();
            lastLocation = lbsLocation;

            currentLatLng = new AdapterLatLng(lbsLocation.getLatitude(), lbsLocation.getLongitude());
            // 设置初始选中项是当前定位位置
            selectedPoiTable.setTag(currentLatLng);

            handler.sendMessage(Message.obtain(handler, 1002));
            startReverseGeocode();
            // Reverse geocoding runs on its own thread while the nearby list reloads from page 0.
            refreshPoiList();
        }
    }

    /**
     * 查询关键字
     */
    final void searchByKeyword() {
        // Searches page keywordPage for keyword, so callers starting a new term call
        // resetSearchState first.
        searchMode = 2;

        final GeocodeService geocodeService = (GeocodeService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(GeocodeService.class.getName());

        SearchPoiRequest query = new SearchPoiRequest();
        query.setKeywords(keyword);// 搜索关键字
        query.setCity(city);
        // Page size 15 is the full-page count that showSearchResults and showPoiList test to
        // decide if more pages exist.
        query.setPagesize(15);
        query.setPagenum(keywordPage);

        geocodeService.searchpoi(this, "map_assist", new PoiSearchCallback(this), query);
    }

    /**
     * A new keyword search starts again at page 0, with more pages possible.
     */
    final void resetSearchState() {
        keywordPage = 0;
        searchHasMore = true;
    }

    /**
     * Hides the previous keyword search's "no result" notice.
     */
    final void clearSearchResult() {
        noResultView.setVisibility(View.GONE);
    }

    /**
     * 刷新列表
     */
    final void refreshPoiList() {
        // A visible check mark on the header means the header entry is the current choice.
        selectedPoiTable.getRightImageView().setVisibility(View.VISIBLE);
        poiFooter.setVisibility(View.VISIBLE);
        // 刷新
        poiAdapter.clearSelection();
        // Old rows and selection go before page 0 loads, since showPoiList appends.
        poiAdapter.clearItems();
        poiAdapter.notifyDataSetChanged();
        poiHasMore = true;
        // 异步查询
        nearbyPage = 0;
        searchNearby();
    }

    /**
     * 搜索附近
     */
    final void searchNearby() {
        searchMode = 1;
        // 获取poi搜索服务

        final GeocodeService geocodeService = (GeocodeService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(GeocodeService.class.getName());

        SearchPoiRequest query = new SearchPoiRequest();
        // currentLatLng must be non-null; it is set by the first fix, camera moves and moveToPoi.
        query.setLatlng(new LatLonPoint(currentLatLng.getLatitude(), currentLatLng.getLongitude()));// 中心点坐标
        query.setRadius(3000);// 查询范围
        query.setCity(city);
        query.setPagesize(15);
        query.setPagenum(nearbyPage);

        geocodeService.searchpoi(this, "map_assist", new NearbySearchCallback(this), query);
    }

    /**
     * 逆地理编码，异步执行
     */
    final void startReverseGeocode() {
        // Each call starts a new thread.
        new Thread(new ReverseGeocodeTask(this)).start();
    }

    /**
     * 删除列表中与已选Poi相同的项
     */
    private void removeSelectedPoi(List<PoiItem> poiItems) {
        // Matches by POI id and removes only the first match from the list passed in; with no
        // selection the list is left as it is.
        if (selectedPoi != null) {
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem poiItem = poiItems.get(i);
                // Assumes every item returns a non-null id.
                if (poiItem.getPoiId().equals(selectedPoi.getPoiId())) {
                    poiItems.remove(i);
                    break;
                }
            }
        }
    }

    @SuppressLint("WrongCall")
    void setShowMode(int showMode) {
        this.showMode = showMode;
        // Codes: 1 nearby page, -101 no more nearby, 2 keyword page, 3 reverse-geocode address,
        // -102 empty keyword page.
        switch (showMode) {
            case 1:
                showPoiList();
                break;
            case -101:
                showNoMoreNearby();
                break;
            case 2:
                showSearchResults();
                break;
            case 3:
                // Puts back the "[位置]" label, which also tells showPoiList to stop filtering out a
                // picked POI.
                selectedPoiTable.setLeftText("[位置]");
                // Needs at least one reverse-geocode result, since get(0) throws on an empty list.
                selectedPoiTable.setLeftText2(regeocodeResults.get(0).getFormatAddress()); // 逆geo编码结果的地址
                // Re-centres on currentLatLng at the current zoom.
                aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(currentLatLng, aMap.getCameraPosition().zoom));
                break;
            case -102:
                showEmptyState();
                break;
            default:
                break;
        }
    }

    /**
     * 显示无结果状态
     */
    private void showEmptyState() {
        searchHasMore = false;
        searchContainer.setVisibility(View.VISIBLE);
        // Hides the loading footer, since paging has stopped.
        searchFooter.setVisibility(View.GONE);

        // On page 0, an empty result shows the "no result" view. On later pages the results
        // already shown stay, and only a toast says there is nothing more.
        if (keywordPage == 0) {
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
            toast("已无更多网点", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResults() {
        // Hides the keyboard opened by the search box before the results show.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchBar.getmSearchBarInputBox().getWindowToken(), 0);

        searchContainer.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        searchFooter.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        mapContainer.setVisibility(View.GONE);
        // A full page means more may follow: 15 items keep paging on, 9 stop it.
        searchHasMore = poiItems.size() == 15 ? true : false;
        // Appends, so rows from earlier pages stay above the new ones.
        searchAdapter.addItems(poiItems);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 显示附近无更多网点提示
     */
    private void showNoMoreNearby() {
        poiHasMore = false;
        poiFooter.setVisibility(View.GONE);
        // Page 0 empty means nothing nearby at all; a later empty page only ends paging.
        if (nearbyPage == 0) {
            toast("附近暂无您查找的网点", Toast.LENGTH_SHORT);
        } else {
            toast("已无更多网点", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 显示附近网点列表
     */
    private void showPoiList() {
        searchContainer.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);
        poiFooter.setVisibility(View.GONE);

        // Same full-page test as the keyword search: 15 items keep paging on, fewer end it.
        poiHasMore = poiItems.size() == 15 ? true : false;

        // 去除当前选中的项
        if (!"[位置]".equals(selectedPoiTable.getLeftText())) {
            removeSelectedPoi(poiItems);
        }

        poiAdapter.addItems(poiItems);
        poiAdapter.notifyDataSetChanged();
    }

    // ~ UI event listeners ==================================================

    @Override
    public void onCameraChange(AdapterCameraPosition position) {
        LoggerFactory.getTraceLogger().debug("MapAssistActivity", "onCameraChange");
        // Only tracks the target while the camera moves; searches wait for the move to end.
        currentLatLng = position.target;
    }

    @Override
    public void onCameraChangeFinish(AdapterCameraPosition position) {
        LoggerFactory.getTraceLogger().debug("MapAssistActivity", "onCameraChangeFinish");
        currentLatLng = position.target;
        // A zoom change only stores the new level: zooming from 17 to 18 refreshes nothing, while
        // a later pan at 18 finds the levels equal and reloads the address and nearby list for the
        // new centre.
        if (zoomLevel != position.zoom) {
            zoomLevel = position.zoom;
        } else {
            selectedPoiTable.setTag(currentLatLng);
            startReverseGeocode();
            refreshPoiList();
        }
    }

    public final void selectPoi(PoiItem poi) {
        // Kept so removeSelectedPoi can drop this POI from later nearby pages.
        selectedPoi = poi;

        // hide search layout, show map layout
        mapContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);

        // Must run before the tag is set, because it replaces currentLatLng with the POI's
        // coordinates.
        moveToPoi(poi);
        // 将选中的Poi显示在第一行，更新一下摘要
        selectedPoiTable.setLeftText(poi.getTitle());
        selectedPoiTable.setLeftText2(poi.getSnippet());
        selectedPoiTable.setTag(currentLatLng);

        // 重刷列表
        refreshPoiList();
        // Adds the centre marker the first time a POI is picked.
        addMarker();
    }

    public final void moveToPoi(PoiItem poi) {
        selectedPoiTable.getRightImageView().setVisibility(View.GONE);
        // Builds the new centre from the POI's point and keeps the camera's current zoom.
        currentLatLng = new AdapterLatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
        aMap.moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(currentLatLng, aMap.getCameraPosition().zoom));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open search area and shows the map again; only when it is
            // hidden does the normal back handling run.
            if (searchContainer.getVisibility() == View.VISIBLE) {
                searchContainer.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
