/*
 * A map screen that either searches points of interest around the device's location or places one
 * marker at coordinates passed in the launch intent. onCreate copies the intent extras into
 * fields, and parseDirectPoint may set showMode to 3 or 6. It then builds the views and the map
 * fragment, registers this activity for map and location callbacks, and creates the PoiOverlay. A
 * location fix from onLocationUpdate triggers one automatic POI search and is passed on to the
 * map's location layer. switchShowMode rearranges the panels and markers for each mode.
 * Info-window buttons lead to showPopupActionDialog and startNaviApp, which hand the route to an
 * external map app through intents. The listener and handler helpers get this activity and reach
 * its package-private fields and methods.
 */
package com.alipay.android.mapassist.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.mapassist.util.AMapUtil;
import com.alipay.mobile.antui.dialog.AUListDialog;
import com.alipay.mobile.antui.dialog.PopMenuItem;
import com.alipay.mobile.apmap.AdapterAMap;
import com.alipay.mobile.apmap.AdapterAMap.AdapterInfoWindowAdapter;
import com.alipay.mobile.apmap.AdapterAMap.OnAdapterInfoWindowClickListener;
import com.alipay.mobile.apmap.AdapterAMap.OnAdapterMapClickListener;
import com.alipay.mobile.apmap.AdapterAMap.OnAdapterMarkerClickListener;
import com.alipay.mobile.apmap.AdapterCameraUpdateFactory;
import com.alipay.mobile.apmap.AdapterLocationSource;
import com.alipay.mobile.apmap.AdapterSupportMapFragment;
import com.alipay.mobile.apmap.model.AdapterBitmapDescriptorFactory;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.apmap.model.AdapterMyLocationStyle;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.commonui.widget.APTitleBar;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.framework.service.GeocodeService;
import com.alipay.mobile.framework.service.LBSLocationManagerService;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.map.R;
import com.alipay.mobile.map.model.LatLonPoint;
import com.alipay.mobile.map.model.LatLonPointEx;
import com.alipay.mobile.map.model.SearchPoiRequest;
import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapMainActivity extends BaseFragmentActivity
		implements AdapterInfoWindowAdapter, OnAdapterInfoWindowClickListener, OnAdapterMapClickListener,
		OnAdapterMarkerClickListener,AdapterLocationSource,OnLBSLocationListener{

	/**
	 * Taken from the adapter fragment in initMapFragment; setUpMap runs only when
	 * AMapUtil.checkReady accepts it, but PoiOverlay is built with it either way.
	 */
	AdapterAMap aMap;
	
	ViewGroup routeGroup;
	View carRouteView;
	
	ViewGroup routeInfoGroup;
	
	private View infoWindowView;
	private AdapterMarker lastMarker;
	/**
	 * Drawn by switchShowMode(1), together with the current location; package-private so helpers
	 * in this package can reach it.
	 */
	List<PoiItem> poiItems;
	private PoiOverlay poiOverlay;

	/**
	 * Sent unchanged as the type filter of every POI search request in searchPoiViaService.
	 */
	private String poiTypes = "05|0601|0602|0603|0604|0605|0606|0607|0610|0613|0711|072001|08|0901|0902|10|11|1201|1202|120301|120302|130100|1400|1401|1402|1403|1404|1405|1406|1407|1408|1409|1410|1411|1412|150104|150200|150300|170100|1902|190500|190600|190700|22";

	private String keywords = null;
	private String searchCategory = null;
	private String city = null;
	private String biz = null;
	private String titleText = null;
	private String tableId = null;
	/**
	 * Replaced in onCreate by the "search" extra whenever extras exist, so it becomes null if that
	 * key is absent.
	 */
	private String searchType = "search";
	/**
	 * Compared case-insensitively with "true" in parseDirectPoint; a null value simply fails the
	 * comparison.
	 */
	private String showPoiInfo = "false";
	/**
	 * Both coordinates stay 0.0 unless the "lat" and "lon" extras are present and parse.
	 */
	private double directLat = 0.0;
	private double directLon = 0.0;
	private String poiTitle = "";
	private String poiSnippet = "";
	
	
	/**
	 * -1 until set. parseDirectPoint sets 3 or 6, and switchShowMode sets the others; activate,
	 * onResume and onLocationUpdate branch on it.
	 */
	private int showMode = -1;
	/**
	 * Null until the first fix. The null-to-non-null change in onLocationUpdate is what starts the
	 * single automatic search.
	 */
	LBSLocation location = null;
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	
	/**
	 * Start label in route mode, and the start name in the external navigation URIs.
	 */
	String myLocationLabel = "我的位置";
	private String destinationLabel = null;
	private LBSLocationManagerService locationService;

	private int pendingShowMode = -1;
	HashMap<String, String> appNameByPackage;
	
	/**
	 * Filled by initAppList; read by showPopupActionDialog only when the amapPackage app has no
	 * launch intent.
	 */
	ArrayList<String> installedAppNames = new ArrayList<String>();
	boolean myLocationRequested = false;
	
	String showRouteLabel = "显示路线";
	
	String amapName = "高德地图";
	private String baiduMapName = "百度地图";
	String amapPackage = "com.autonavi.minimap";
	private String baiduPackage = "com.baidu.BaiduMap";
	private String googleMapsPackage = "com.google.android.apps.maps";

	/**
	 * Set in activate (except in mode 3) and cleared in deactivate; onLocationUpdate passes fixes
	 * to it so the map can draw the location layer.
	 */
	private AdapterLocationSource.OnAdapterLocationChangedListener locationListener;

	/**
	 * Receives 1000, 1001 and 1003 from the POI search, 2006 for the location timeout, 2007 and
	 * 2011 for the direct point, and 2008 when the route is closed; 2006 is removed in onDestroy
	 * so a pending location timeout does not fire after the screen is gone.
	 */
	Handler handler = new MapMainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_map_main);

		Bundle param = this.getIntent().getExtras();
		if (param != null) {
			LoggerFactory.getTraceLogger().info("MapMainActivity", "onCreate param = " + param.toString());
		} else {
			LoggerFactory.getTraceLogger().info("MapMainActivity", "onCreate param = null");
		}
		// Extras are parsed before init so that initUI sees titleText, and activate and onResume
		// see the final showMode.
		if (param != null) {
			keywords = param.getString("keywords");
			searchCategory = param.getString("searchcategory");
			city = param.getString("city");
			biz = param.getString("biz");
			titleText = param.getString("title");
			tableId = param.getString("tableid");
			searchType = param.getString("search");
			showPoiInfo = param.getString("showpoiinfo");
			
			parseDirectPoint(param);
		}

		init();
	}

	/**
	 * Needs both "lat" and "lon". For example, "30.2" and "120.1" give mode 3, and with
	 * showpoiinfo "TRUE" plus a non-empty poititle and address the mode becomes 6. If lat parses
	 * but lon does not, directLat keeps the parsed value while directLon stays 0.0 and showMode
	 * stays -1.
	 */
	private void parseDirectPoint(Bundle param) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "checkDirectPoint start");

		String lat = param.getString("lat");
		String lon = param.getString("lon");

		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
			return;
		} 

		try {
			directLat = Double.parseDouble(lat);
			directLon = Double.parseDouble(lon);
			poiTitle = param.getString("poititle");
			poiSnippet = param.getString("address");
			showMode = 3;//POI_DIRECT_MODE
			LoggerFactory.getTraceLogger().info("MapMainActivity", "checkDirectPoint mShowPoiInfo = " + showPoiInfo
					+ " mPoiTitle = " + poiTitle + " mPoiSnippet = " + poiSnippet);
			if ("true".equalsIgnoreCase(showPoiInfo) && !TextUtils.isEmpty(poiTitle) && !TextUtils.isEmpty(poiSnippet)) {
				LoggerFactory.getTraceLogger().info("MapMainActivity", "checkDirectPoint mShowMode = POI_DIRECT_MODE_EX");
				showMode = 6;//POI_DIRECT_MODE_EX
			}
		} catch (NumberFormatException exception) {
			LoggerFactory.getTraceLogger().error("MapMainActivity", exception);
		}
	}

	/**
	 * Posts the direct-point message on every resume, so the single marker is drawn again each
	 * time the screen comes back to the foreground; list and route modes post nothing here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onResume start mShowMode = " + showMode);

		if (showMode == 3) {//POI_DIRECT_MODE
			handler.sendMessage(Message.obtain(handler, 2007));
		} else if (showMode == 6) {//POI_DIRECT_MODE_EX
			handler.sendMessage(Message.obtain(handler, 2011));
		}
	}

	@Override
	protected void onDestroy() {
		// Every listener registered in setUpMap is detached so the map stops calling back into a
		// destroyed activity. Only the 2006 timeout is removed from the handler, and deactivate
		// drops the location listener.
		super.onDestroy();
		if (aMap != null) {
			aMap.setOnMarkerClickListener(null);
			aMap.setInfoWindowAdapter(null);
			aMap.setLocationSource(null);
			aMap.setOnInfoWindowClickListener(null);
			aMap.setInfoWindowAdapter(null);
			aMap.setOnMapClickListener(null);
		}
		if (handler != null) {
			handler.removeMessages(2006);
		}
		deactivate();
	}

	/**
	 * The order matters: initUI needs titleText from onCreate, locationService must exist before
	 * the map can call activate and enableMyLocation, and poiOverlay is created last, after aMap
	 * is known.
	 */
	private void init() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "init start");

		initUI();
		locationService = (LBSLocationManagerService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(LBSLocationManagerService.class.getName());;
		initMapFragment();
		if (AMapUtil.checkReady(aMap)) {
			setUpMap();
		}

		poiOverlay = new PoiOverlay(aMap);
	}

	/**
	 * aMap is read from the adapter fragment right after commit, which Android applies later, so
	 * aMap may not be usable yet; init checks this with AMapUtil.checkReady.
	 */
	private void initMapFragment() {
		FragmentTransaction fragmentTransation = getSupportFragmentManager().beginTransaction();
		AdapterSupportMapFragment supportmapFragment = new AdapterSupportMapFragment();
		fragmentTransation.replace(R.id.map_layout, supportmapFragment.getSupportMapFragment());
		fragmentTransation.commit();
		
		aMap = supportmapFragment.getAdapterMap();
	}
	
	/**
	 * The car route button starts selected. Every click listener gets this activity so it can call
	 * back into it.
	 */
	private void initUI() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "initUI start");
		
        if (!TextUtils.isEmpty(titleText)) {
        	APTitleBar titlebar =  (APTitleBar) findViewById(R.id.title_bar);
        	titlebar.setTitleText(titleText);
        }
		
		findViewById(R.id.my_location).setOnClickListener(new MyLocationClickListener(this));


		routeGroup = (ViewGroup) findViewById(R.id.route_group);
		
		routeGroup.findViewById(R.id.route_detail).setOnClickListener(new RouteDetailClickListener(this));
		
		routeGroup.findViewById(R.id.bus_route).setOnClickListener(new BusRouteClickListener(this));
		
		carRouteView = routeGroup.findViewById(R.id.car_route);
		carRouteView.setSelected(true);
		carRouteView.setOnClickListener(new CarRouteClickListener(this));

		routeGroup.findViewById(R.id.foot_route).setOnClickListener(new FootRouteClickListener(this));
		
		routeInfoGroup = (ViewGroup) findViewById(R.id.route_info);
		routeInfoGroup.findViewById(R.id.route_close).setOnClickListener(new RouteCloseClickListener(this));
	}

	/**
	 * Registers this activity for marker, info-window, map-click and location-source callbacks. It
	 * turns on the location layer with a custom icon and accuracy circle, hides the map's own
	 * location and zoom buttons, and starts at zoom level 4.
	 */
	private void setUpMap() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "setUpMap start");

		
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);

		// 自定义系统定位蓝点
		AdapterMyLocationStyle myLocationStyle = new AdapterMyLocationStyle();
		myLocationStyle.myLocationIcon(AdapterBitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(getResources().getColor(R.color.radiusBorderColor));
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.radiusFillColor));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		

		if(aMap.getUiSettings() != null){
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}
		
		aMap.moveCamera(AdapterCameraUpdateFactory.zoomTo(4));

	}

	/**
	 * An empty keyword is only logged; the search still runs with whatever city and location are
	 * known.
	 */
	protected final void searchPoi() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "doSearchPoi start");

		if (TextUtils.isEmpty(keywords)) {
			LoggerFactory.getTraceLogger().info("MapMainActivity", "mKeywords为空");
		}

		showProgressDialog("正在搜索");
		searchPoiViaService();
    }

 	/**
 	 * Builds the first page (page 0, 15 results) filtered by poiTypes. It adds the last fix's
 	 * coordinates and accuracy when a fix exists, and the city may have been filled from that fix.
 	 * SearchPoiCallback receives the results.
 	 */
 	private void searchPoiViaService() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "doSearchViaPoi start");

		GeocodeService geocodeService = (GeocodeService)
				LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(GeocodeService.class.getName());
    	SearchPoiRequest request = new SearchPoiRequest();
		request.setKeywords(keywords);
		if (location != null) {
			request.setLatlng(new LatLonPoint(location.getLatitude(), location.getLongitude()));
    		request.setAccuracy(location.getAccuracy());
		}
		request.setCity(city);
		request.setPagesize(15);
		request.setPagenum(0);
		request.setByfoursquare(false);
		request.setTypes(poiTypes);
		SearchPoiCallback callback = new SearchPoiCallback(this);
    	geocodeService.searchpoi(this, "map_assist", callback, request);
    }

	/**
	 * Returning false leaves the click to the map's default handling, so the info window from
	 * getInfoWindow can appear.
	 */
	@Override
	public boolean onMarkerClick(AdapterMarker marker) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onMarkerClick start");
		
		return false;
	}

	/**
	 * Returns null; getInfoWindow already supplies the whole window view.
	 */
	@Override
	public View getInfoContents(AdapterMarker marker) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "getInfoContents start");
		
		return null;
	}

	/**
	 * Inflates a new view on each call and remembers the marker so onMapClick can hide its window
	 * later.
	 */
	@Override
	public View getInfoWindow(AdapterMarker marker) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "getInfoWindow start");

		lastMarker = marker;

		infoWindowView = getLayoutInflater().inflate(R.layout.view_info_window, null);
		renderInfoWindow(marker, infoWindowView);

		return infoWindowView;
	}

	/**
	 * The title and snippet views are made visible only for non-empty text. The badge and gototaxi
	 * buttons get listeners bound to this specific marker.
	 */
	private void renderInfoWindow(AdapterMarker marker, View view) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "render start");

		TextView titleUi = ((TextView) view.findViewById(R.id.title));

		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

		ImageView badge = (ImageView) view.findViewById(R.id.badge);
		ImageView gototaxi = (ImageView) view.findViewById(R.id.gototaxi);

		String title = marker.getTitle();

		String snippet = marker.getSnippet();

		if (!TextUtils.isEmpty(title)) {
			titleUi.setText(title);
			titleUi.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(snippet)) {
			snippetUi.setText(snippet);
			snippetUi.setVisibility(View.VISIBLE);
		}

		badge.setOnClickListener(new MarkerClickListener(this, marker));
		gototaxi.setOnClickListener(new GotoTaxiClickListener(this, marker));
	}

	/**
	 * Asks for a fix with an address at reverse-geocode level 6; the result comes back through
	 * onLocationUpdate or onLocationFailed on this activity.
	 */
	private void enableMyLocation() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "enableMyLocation start");

		LBSLocationRequest requestParam = new LBSLocationRequest();
		requestParam.setBizType("MapMainActiviy");
		requestParam.setNeedAddress(true);
		requestParam.setReGeoLevel(6);
    	locationService.locationWithRequest(requestParam, this);
	}

	static void disableMyLocation() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "disableMyLocation start");

	}

	/**
	 * Only dismisses the progress dialog. location stays as it was, so if no fix came before, no
	 * search starts.
	 */
	@Override
	public void onLocationFailed(int rcode) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onLocationFailed rcode = " + rcode);
		
		dismissProgressDialog();
	}

	/**
	 * Fills city from the fix only when no city was passed in. Only the first non-null fix starts
	 * searchPoi, and later fixes just replace location. Mode 6 neither searches nor passes fixes
	 * to the map, so its marker stays in focus.
	 */
	@Override
	public void onLocationUpdate(LBSLocation lbsLocation) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onLocationUpdate start ");

		dismissProgressDialog();

		if (lbsLocation != null) {
			if (AMapUtil.isEmptyOrNullString(city)) {
				city = lbsLocation.getCity();
			}
			if (null == location) {
				location = lbsLocation;
				
				if (showMode != 6) {//POI_DIRECT_MODE_EX
					searchPoi();
				}
				
			}
			
			location = lbsLocation;
			
			if (locationListener!= null) {
				if (showMode != 6) {//POI_DIRECT_MODE_EX
					locationListener.onLocationChanged(location);
				}
			}

		}
	}

	/**
	 * In mode 3 nothing happens: no listener is stored, no dialog is shown, no location is
	 * requested and no timeout is set. Otherwise a 2006 message is scheduled 15000 ms after the
	 * request.
	 */
	@Override
	public void activate(AdapterLocationSource.OnAdapterLocationChangedListener listener) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "activate start ");

		if (showMode != 3) {//POI_DIRECT_MODE
			locationListener = listener;
			showProgressDialog("正在定位");
			enableMyLocation();
			// 定位超时检查
			handler.sendMessageDelayed(Message.obtain(handler, 2006), 15000);
		}
	}

	@Override
	public void deactivate() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "deactivate start ");

		locationListener = null;
		disableMyLocation();
	}

	@Override
	public void onInfoWindowClick(AdapterMarker marker) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onInfoWindowClick start ");
		
	}

	/**
	 * Hides only the most recently rendered info window, and only when it is showing.
	 */
	@Override
	public void onMapClick(AdapterLatLng latLng) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "onMapClick start ");

		if (lastMarker != null && lastMarker.isInfoWindowShown()) {
			lastMarker.hideInfoWindow();
		}
	}


	/**
	 * Stores the mode first, then lays out the views for it. 2 shows both route panels and removes
	 * the markers. 1 redraws the POI markers. 3 and 6 hide the my-location button and draw one
	 * marker at the direct point with zoom 16, and 6 also adds its title and snippet. 4 and 5
	 * clear everything. Other values are only stored.
	 */
	@SuppressLint("WrongCall")
	void switchShowMode(int showMode) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "showModeSwitch showMode = " + showMode);
		this.showMode = showMode;
	
		if (this.showMode == 2) {//ROUTE_MODE
			routeGroup.setVisibility(View.VISIBLE);
			
			routeInfoGroup.setVisibility(View.VISIBLE);
			routeInfoGroup.findViewById(R.id.route_info_iv);
			TextView startLabel = (TextView) routeInfoGroup.findViewById(R.id.route_start_tv);
			startLabel.setText("起点："+myLocationLabel);
			TextView endLabel = (TextView) routeInfoGroup.findViewById(R.id.route_target_tv);
			// An empty destination drops the colon too: a null destinationLabel gives "终点", while
			// "X" gives "终点：X".
			endLabel.setText("终点"+ (TextUtils.isEmpty(destinationLabel) ? "" : "："+destinationLabel));
			poiOverlay.removeFromMap();
			
		} else if (this.showMode == 1) {//LIST_MODE
			routeInfoGroup.setVisibility(View.GONE);
			routeGroup.setVisibility(View.GONE);
			poiOverlay.removeFromMap();
			poiOverlay.setCityCurrent(isCityCurrent());
			poiOverlay.addPoiMarkers(
					BitmapFactory.decodeResource(getResources(), R.drawable.marker), this.poiItems, this.location);
			
		} else if (this.showMode == 3) {//POI_DIRECT_MODE
			findViewById(R.id.my_location).setVisibility(View.GONE);
			
			routeInfoGroup.setVisibility(View.GONE);
			routeGroup.setVisibility(View.GONE);
			poiOverlay.removeFromMap();
			poiOverlay.setCityCurrent(false);
			poiOverlay.addPointMarker(BitmapFactory.decodeResource(getResources(), R.drawable.marker),
					new LatLonPoint(directLat, directLon),16);
			
		} else if (this.showMode == 6) {//POI_DIRECT_MODE_EX
			findViewById(R.id.my_location).setVisibility(View.GONE);
			
			routeInfoGroup.setVisibility(View.GONE);
			routeGroup.setVisibility(View.GONE);
			poiOverlay.removeFromMap();
			poiOverlay.setCityCurrent(false);
			
			LatLonPointEx point = new LatLonPointEx(directLat,directLon);
			point.setTitle(poiTitle);
			point.setSnippet(poiSnippet);
			point.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.marker));
			poiOverlay.addPointMarkerEx(point, 16,true);
			
		} else if (this.showMode == 4) {
			routeGroup.setVisibility(View.GONE);
			
			routeInfoGroup.setVisibility(View.GONE);
			poiOverlay.removeFromMap();
			poiOverlay.setCityCurrent(false);
		} else if (this.showMode == 5) {
			routeGroup.setVisibility(View.GONE);
			
			routeInfoGroup.setVisibility(View.GONE);
			poiOverlay.removeFromMap();
			poiOverlay.setCityCurrent(false);
		}
	}
	
	/**
	 * 是否当前城市数据
	 */
	private boolean isCityCurrent() {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "queryCityIsCurrent start");

		if (city == null || location == null || location.getCity() == null || location.getCityCode() == null) {
			return false;
		}
		if (!location.getCityCode().equals(city) && !location.getCity().contains(city)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * amapName is always the first item. Other installed app names follow only when the
	 * amapPackage app has no launch intent; for example, with it missing and one name in
	 * installedAppNames, the dialog has two items. The listener gets the same actions list, so it
	 * can map a clicked position to a name.
	 */
	final void showPopupActionDialog(Double longitude, Double latitude, AdapterMarker marker) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "popupActionDialog start");
		
		ArrayList<PopMenuItem> actions = new ArrayList<PopMenuItem>();
		Intent intent = getPackageManager().getLaunchIntentForPackage(amapPackage);
		actions.add(new PopMenuItem(amapName, null));

		if (intent == null && installedAppNames != null && installedAppNames.size() > 0) {// 没有高德地图
			for (int i = 0; i < installedAppNames.size(); i++) {
				actions.add(new PopMenuItem(installedAppNames.get(i), null));
			}
		}
		
		AUListDialog dialog = new AUListDialog(null, actions, false, null, null, null, null, this);
        dialog.setOnItemClickListener(new PopupItemClickListener(this,actions,longitude,latitude,marker));
		dialog.show();
	}
	
	/**
	 * Each entry of appNameByPackage whose package has a launch intent adds its name to
	 * installedAppNames. Any exception is logged, and the names added so far are kept.
	 */
	final void initAppList() {
		try {
			appNameByPackage = new HashMap<String, String>();
			appNameByPackage.put(baiduPackage, baiduMapName);
			PackageManager pm = getPackageManager();
			Set<Map.Entry<String, String>> entrys = appNameByPackage.entrySet();
			Iterator<Map.Entry<String, String>> iter = entrys.iterator();

			String pkgName = null;
			String appName = null;
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				pkgName = entry.getKey();
				appName = entry.getValue();

				Intent intent = pm.getLaunchIntentForPackage(pkgName);
				if (intent != null) {
					installedAppNames.add(appName);
				}
			}
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error("MapMainActivity", "initAppList " + e.getMessage());
		}
	}


	/**
	 * When pkgName has no launch intent, it opens a web URL with ACTION_VIEW instead. Otherwise it
	 * builds a package-specific route request with the start taken from the parameters and the
	 * destination from the marker's position and snippet. Any other package gets its launch intent
	 * with a geo URI. Every failure, such as no activity to handle an intent, is caught and
	 * logged.
	 */
	final void startNaviApp(String pkgName, Double longitude, Double latitude, AdapterMarker marker) {
		try {
			PackageManager pm = getPackageManager();
			Uri uri = Uri.parse("geo:" + longitude + "," + latitude);
			Intent intent = pm.getLaunchIntentForPackage(pkgName);
			if (intent != null) {
				if (pkgName.equals(amapPackage)) {
					LoggerFactory.getTraceLogger().info("MapMainActivity", "使用高德地图");
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.addCategory(Intent.CATEGORY_DEFAULT);
					intent1.setPackage(amapPackage);
					StringBuilder builder = new StringBuilder();
					builder.append("androidamap://route?sourceApplication=softname");
					builder.append("&slat=").append(latitude);
					builder.append("&slon=").append(longitude);
					builder.append("&sname=").append(myLocationLabel);
					builder.append("&dlat=").append(marker.getPosition().getLatitude());
					builder.append("&dlon=").append(marker.getPosition().getLongitude());
					builder.append("&dname=").append(marker.getSnippet());
					builder.append("&dev=0&m=0&t=2");
					uri = Uri.parse(builder.toString());
					intent1.setData(uri);
					startActivity(intent1);
				} else if (pkgName.equals(baiduPackage)) {
					LoggerFactory.getTraceLogger().info("MapMainActivity", "start baidu navigate");

					StringBuilder builder = new StringBuilder();
					// 自己位置
					builder.append("intent://map/direction?origin=");
					builder.append("latlng:").append(latitude).append(",").append(longitude);
					builder.append("|name:").append(myLocationLabel);

					builder.append("&destination=latlng:")
							.append(marker.getPosition().getLatitude()).append(",")
							.append(marker.getPosition().getLongitude());
					builder.append("|name:").append(marker.getSnippet());
					builder.append("&mode=driving&coord_type=gcj02&region=")
							.append(location.getCity());
					builder.append(
							"&src=Alipay|Alipay#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

					LoggerFactory.getTraceLogger().info("MapMainActivity", "StringBuilder = " + builder);

					Intent intentBaidu = Intent.getIntent(builder.toString());
					startActivity(intentBaidu);
				} else if (pkgName.equals(googleMapsPackage)) {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("https://maps.google.com/maps?q=")
							.append(latitude).append(",").append(longitude).append("&z=17&hl=en");

					startActivity(Intent.getIntent(stringBuilder.toString()));
				} else {
					intent.setData(uri);
					startActivity(intent);
				}
			} else {
				uri = Uri.parse("http://wap.amap.com/");
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent1);
			}
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error("MapMainActivity", "startNaviApp " + e.getMessage());
		}
	}

}
