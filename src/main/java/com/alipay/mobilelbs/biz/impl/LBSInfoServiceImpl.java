/*
 * Turns platform location results and the device's radio surroundings into the service's Location
 * value objects, and offers server-side fallbacks when on-device location fails. The request
 * methods wrap the caller's LBSInfoListener in a DiagnosableListener subclass and hand it to
 * LBSLocationManagerProxy. Each result passes through convertLocation, which adds GSM, CDMA and
 * Wi-Fi observations read from the TelephonyManager and WifiManager. The compensate and Wi-Fi
 * paths instead fill a LocateRequest with device identifiers and radio data, call LocateService
 * over RPC, and report back through the listeners. onCreate must run first, because the request
 * paths read the context, system managers or wrapper map it sets.
 */
package com.alipay.mobilelbs.biz.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.monitor.Performance;
import com.alipay.mobile.common.logging.api.monitor.PerformanceID;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.LBSInfoService;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.framework.service.OnReGeocodeListener;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.map.model.WifiItemInfo;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;
import com.alipay.mobilelbs.biz.core.model.DiagnosableListener;
import com.alipay.mobilelbs.common.service.facade.vo.CDMAInfo;
import com.alipay.mobilelbs.common.service.facade.vo.GSMInfo;
import com.alipay.mobilelbs.common.service.facade.vo.Location;
import com.alipay.mobilelbs.common.service.facade.vo.WifiInfo;
import com.alipay.mobilelbs.rpc.locate.LocateService;
import com.alipay.mobilelbs.rpc.locate.req.IpLocateRequest;
import com.alipay.mobilelbs.rpc.locate.req.LocateRequest;
import com.alipay.mobilelbs.rpc.locate.resp.IpLocateResponse;
import com.alipay.mobilelbs.rpc.locate.resp.LocateResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LBSInfoServiceImpl extends LBSInfoService{
	
    public static final int SERVICETYPE_1_SUCCESS_ERRORCODE = 0x1f;
    public static final int LOCATION_SUCCESS_REGEOCODE_FAIL = 0x1e;
    /**
     * The four Wi-Fi codes below are what tryToGetLocationByWifi and scheduleWifiLocate pass to
     * onLocationFailed, one per failure branch.
     */
    public static final int WIFI_LOCATION_ERROR_SWITCH = 0x28; // close wifi location
    public static final int WIFI_LOCATION_ERROR_NOWIFI = 0x29; // no wifi found
    public static final int WIFI_LOCATION_ERROR_RPC = 0x2A; // rpc failed
    public static final int WIFI_LOCATION_ERROR_EXCEPTION = 0x2B; // other exception
    public static final int LOCATION_BIZTYPE_IN_BLACKLIST = 0x2C; 
	private static String TAG = "LBSInfoService";
	private Context context;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	/**
	 * Maps each caller's listener to the wrapper handed to the proxy, so that
	 * removeLBSInfoUpdatesContinuous can pass the proxy the same wrapper object. It is a
	 * ConcurrentHashMap created in onCreate, and such a map rejects null keys.
	 */
	private Map<LBSInfoService.LBSInfoListener, LocationUpdateListener> wrapperListeners;
	/**
	 * SharedPreferences key under which requestLBSInfoCompensate stores the wall-clock time, in
	 * milliseconds, of the last compensation that went ahead.
	 */
	private String compensateTimeKey = "lastcompensatetime";
	
	// Converts location results into Location objects for the wrapped listener.
	private final class LocationUpdateListener extends DiagnosableListener{
		/**
		 * May be null; both callbacks check it before calling.
		 */
		LBSInfoService.LBSInfoListener listener;
		
		public LocationUpdateListener(LBSInfoService.LBSInfoListener listener) {
			// The diagnostic name is the listener's class name, or null without a listener. This
			// is the same string the request methods pass to the proxy as bizType.
			super(listener == null ? null : listener.getClass().getName());
			this.listener = listener;
		}
		
		@Override
		public final void onLocationResult(DiagnosableListener.LocationResult result) {
			// A null result or null location still goes through convertLocation and comes out with
			// zeroed coordinates. On this path a non-null listener therefore gets
			// onLBSInfoChanged, never onGetLBSInfoFailed.
			LBSLocation lbsLocation = (result == null ? null : result.location);
			LoggerFactory.getTraceLogger().info(TAG, "wrapLocationUpdate, lbsLocation=" + lbsLocation);
			// Conversion runs even when there is no listener, so the radios are queried either
			// way.
			Location location = convertLocation(lbsLocation);
			if (listener != null) {
				LoggerFactory.getTraceLogger().info(TAG, "wrapLocationUpdate, mInfoListener != null");
				if (lbsLocation != null) {
					LoggerFactory.getTraceLogger().info(TAG, "wrapLocationUpdate, lat=" + lbsLocation.getLatitude() + ",lon=" + lbsLocation.getLongitude());
				}
				listener.onLBSInfoChanged(location);
			}
		}
		
		@Override
		public final void onLocationFailure(DiagnosableListener.LocationResult result) {
			// A null result is reported as code 81; otherwise the result's own error code is
			// forwarded unchanged.
			int errorCode = (result == null ? 81 : result.errorCode);
			if (listener != null) {
				listener.onGetLBSInfoFailed(errorCode);
			}
		}
	}
	
	/**
	 * One-shot request that passes 30000 ms and 31000 ms to the proxy. The wrapper is not kept in
	 * wrapperListeners, so no method here can cancel this request.
	 */
	@Override
	public void requestLBSInfoUpdates(LBSInfoService.LBSInfoListener listener) {
		LocationUpdateListener wListener = new LocationUpdateListener(listener);		
        LBSLocationManagerProxy.getInstance().doRequestLocationUpdates(context, false, wListener,  
                TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS.toMillis(31), true, listener == null ? null : listener.getClass().getName());
	}

    /**
     * Does nothing; continuous registrations are removed through removeLBSInfoUpdatesContinuous
     * instead.
     */
    @Override
    @Deprecated
    public void removeUpdates(LBSInfoService.LBSInfoListener listener) {
        //Empty Implement
    }
	
	@Override
	public void requestLBSInfoUpdatesContinuous(LBSInfoListener listener, long minTime, float minDistance) {
	    // The null check keeps null out of the ConcurrentHashMap, which would throw on a null key.
	    // Registering the same listener again overwrites its entry, so a later remove hands the
	    // proxy only the newest wrapper.
	    if (listener != null) {
	        LocationUpdateListener wListener = new LocationUpdateListener(listener);
	        wrapperListeners.put(listener, wListener);
	        String bizType = null;
	        if (listener != null) {
	            bizType = listener.getClass().getName();
	        }
	        LBSLocationManagerProxy.getInstance().requestLocationUpdatesContinuous(context, false, minTime, minDistance, wListener, bizType);
	    }
	}

    @Override
    public void removeLBSInfoUpdatesContinuous(LBSInfoListener listener) {
        if (listener != null) {
            // For a listener that was never registered, get returns null and that null is what the
            // proxy receives. The map entry is dropped only after the proxy call.
            LocationUpdateListener wListener = wrapperListeners.get(listener);
            LBSLocationManagerProxy.getInstance().removeUpdatesContinuous(context, wListener);
            wrapperListeners.remove(listener);
        }
    }
	
	@Override
	public Location getLastKnownLBSInfo() {
		// Even with no cached fix, the caller gets a Location with zero coordinates plus the
		// current radio lists.
		LBSLocation lastKnownLoc = LBSLocationManagerProxy.getInstance().getLastKnownLocation(context);
		return convertLocation(lastKnownLoc);
	}
	
	/**
	 * Synchronized on the service instance, so conversions from concurrent callbacks run one at a
	 * time. extraInfos is created only when a fix exists. Each radio list is built in its own try,
	 * so one failing source leaves only that list unset while the coordinates and the other lists
	 * still come back.
	 */
	private synchronized Location convertLocation(LBSLocation lbsLocation) {
		Location location = new Location();
		if (lbsLocation != null) {
			location.latitude = lbsLocation.getLatitude();
			location.longitude = lbsLocation.getLongitude();
			location.accuracy = lbsLocation.getAccuracy();
			location.altitude = lbsLocation.getAltitude();
			location.direction = lbsLocation.getBearing();
			location.speed = lbsLocation.getSpeed();
			location.extraInfos = new HashMap<String, String>();
			// The fix time is stored as a decimal string, for example 12345 becomes "12345".
			location.extraInfos.put("time", Long.toString(lbsLocation.getTime()));
		} else {
			location.latitude = 0;
			location.longitude = 0;
			location.accuracy = 0;
			location.altitude = 0;
			location.direction = 0;
			location.speed = 0;
		}
		try {
			location.gsmInfos = buildGsmInfos();
		} catch (Throwable t) {
			Log.e(TAG, "buildGSMInfo error");
		}
		try {
			location.cdmaInfos = buildCdmaInfos();
		} catch (Throwable t) {
			Log.e(TAG, "buildCDMAInfo error");
		}
		try {
			location.wifiInfos = buildWifiInfos();
		} catch (Throwable t) {
			Log.e(TAG, "buildWifiInfo error");
		}
		return location;
	}
    
    private List<GSMInfo> buildGsmInfos() {
        ArrayList<GSMInfo> ret = new ArrayList<GSMInfo>();
        // The operator string is split into its first three digits (MCC) and the rest (MNC). For
        // example "123045" gives mcc 123 and mnc 45, because parseInt drops the leading zero.
        // Strings shorter than five characters leave both values at 0. A non-numeric string makes
        // parseInt throw: convertLocation catches that, but in requestLBSInfoCompensate it reaches
        // the caller.
        String networkOpertator = this.telephonyManager.getNetworkOperator();
        int mcc = 0, mnc = 0;
        if (!TextUtils.isEmpty(networkOpertator) && (networkOpertator.length() >= 5)) {
            mcc = Integer.parseInt(networkOpertator.substring(0, 3));
            mnc = Integer.parseInt(networkOpertator.substring(3));
        }
        CellLocation mainCell = this.telephonyManager.getCellLocation();
        // The serving cell is added only when it is a GSM cell. GsmCellLocation carries no signal
        // level, so -1 is stored in its place.
        if ((mainCell != null) && (mainCell instanceof GsmCellLocation)) {
            GSMInfo mainGsm = new GSMInfo();
            GsmCellLocation mainGsmLoc = (GsmCellLocation) mainCell;
            mainGsm.mnc = mnc;
            mainGsm.mcc = mcc;
            mainGsm.cid = mainGsmLoc.getCid();
            mainGsm.lac = mainGsmLoc.getLac();
            mainGsm.rssi = -1;
            ret.add(mainGsm);
        }

        // Neighbouring cells reuse the serving network's mcc and mnc and keep their own lac, cid
        // and rssi. A null list or null entries are skipped.
        List<NeighboringCellInfo> neighboringCellInfos = this.telephonyManager.getNeighboringCellInfo();
        if (neighboringCellInfos != null) {
            for (NeighboringCellInfo neighboringCellInfo : neighboringCellInfos) {
                if (neighboringCellInfo != null) {
                    GSMInfo subGsm = new GSMInfo();
                    subGsm.mnc = mnc;
                    subGsm.mcc = mcc;
                    subGsm.lac = neighboringCellInfo.getLac();
                    subGsm.cid = neighboringCellInfo.getCid();
                    subGsm.rssi = neighboringCellInfo.getRssi();
                    ret.add(subGsm);
                }
            }
        }
        return ret;
    }
    
    
    /**
     * Holds at most one entry, and only when the serving cell is CDMA. For a given serving cell,
     * at most one of this list and buildGsmInfos' serving entry is filled. Signal strength is
     * stored as -1.
     */
    private List<CDMAInfo> buildCdmaInfos() {
        ArrayList<CDMAInfo> ret = new ArrayList<CDMAInfo>();
        CellLocation mainCell = this.telephonyManager.getCellLocation();
        if ((mainCell != null) && (mainCell instanceof CdmaCellLocation)) {
            CDMAInfo mainCdma = new CDMAInfo();
            CdmaCellLocation mainCdmaLoc = (CdmaCellLocation) mainCell;
            mainCdma.bsid = mainCdmaLoc.getBaseStationId();
            mainCdma.nid = mainCdmaLoc.getNetworkId();
            mainCdma.rssi = -1;
            mainCdma.sid = mainCdmaLoc.getSystemId();
            ret.add(mainCdma);
        }
        return ret;
    }

    /**
     * The first entry is the connected network, or a placeholder with "no_connected_wifi" as both
     * mac and ssid. Every scan result follows, so the connected network may appear twice. Errors
     * are caught here and whatever was collected is returned: if getScanResults throws, only the
     * connected entry comes back, and if getConnectionInfo throws, the list is empty.
     */
    private List<WifiInfo> buildWifiInfos() {
        LoggerFactory.getTraceLogger().info(TAG, "buildWifiInfo start");
        List<WifiInfo> ret = new ArrayList<WifiInfo>();
        try {
            WifiInfo connectedWifiInfo = new WifiInfo();
            android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                connectedWifiInfo.mac = connectionInfo.getBSSID();
                connectedWifiInfo.ssid = connectionInfo.getSSID();
                connectedWifiInfo.rssi = connectionInfo.getRssi();
                LoggerFactory.getTraceLogger().info(TAG, "buildWifiInfo getConnectionInfo");
            }else{
                connectedWifiInfo.ssid = "no_connected_wifi";
                connectedWifiInfo.mac = "no_connected_wifi";
            }
            ret.add(connectedWifiInfo);

            List<ScanResult> lastScanResult = this.wifiManager.getScanResults();
            if(lastScanResult != null){
                for (ScanResult scanResult : lastScanResult) {
                    WifiInfo wifiInfo = new WifiInfo();
                    wifiInfo.mac = scanResult.BSSID;
                    wifiInfo.ssid = scanResult.SSID;
                    wifiInfo.rssi = scanResult.level;
                    ret.add(wifiInfo);
                    LoggerFactory.getTraceLogger().info(TAG, "buildWifiInfo getScanResults wifiInfo.ssid = "+wifiInfo.ssid);
                }  
            }
            
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().info(TAG, "buildWifiInfo error = "+t);
        }
        LoggerFactory.getTraceLogger().info(TAG, "buildWifiInfo end ret.size = "+ret.size());
        return ret;
    }
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Keeps the application context and the two system managers that every radio-reading
		// method uses, and creates the wrapper map before any continuous request can touch it.
		this.context = getMicroApplicationContext().getApplicationContext();
		this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.wrapperListeners = new ConcurrentHashMap<LBSInfoListener, LocationUpdateListener>(); 
	}

	@Override
	protected void onDestroy(Bundle bundle) {
	}

	@Override
	public void upLoadLocation() {
	}
	
	private String getApdid() {
		// Returns an empty string when the security SDK yields no token result; otherwise it
		// returns whatever apdid the token holds.
		String apdidToken = "";
		APSecuritySdk.TokenResult tokenResult = APSecuritySdk.getInstance(context).getTokenResult();
		if(tokenResult != null) {
			apdidToken = tokenResult.apdid;
		}
		return apdidToken;
	}
	
	/**
	 * Looks the class up by name at runtime, calls its static getInstance, then calls getMspTid on
	 * that instance. Any Exception is logged and an empty string is returned; this covers a
	 * missing class or method, and a null result failing on toString.
	 */
	private static String getMspTid() {
		String tid = "";
		try {
			Class<?> clazz = Class.forName("com.ali.user.mobile.info.AppInfo");
			Method method = clazz.getDeclaredMethod("getInstance");
			method.setAccessible(true);
			Object appInfo = method.invoke(null);
			method = clazz.getDeclaredMethod("getMspTid");
			method.setAccessible(true);
			Object tidObj = method.invoke(appInfo);
			tid = tidObj.toString();
		} catch(Exception e) {
			LoggerFactory.getTraceLogger().info(TAG, "getMspTid error " + e);
		}
		return tid;
	}
	
	// Falls back to an IP based location when no location was obtained.
	private final class IpEnhanceLocationListener extends DiagnosableListener{
		/**
		 * The Handler binds to the Looper of the thread that builds this listener, meaning the
		 * thread calling requestLBSInfoUpdatesEnhanceByIP. That thread needs a Looper, and IP
		 * results are posted back to it.
		 */
		Handler handler = new Handler();
		LBSInfoService.LBSInfoListener listener;
		String appKey;
		
		public IpEnhanceLocationListener(LBSInfoService.LBSInfoListener listener, String appKey) {
			super(listener == null ? null : listener.getClass().getName());
			this.listener = listener;
			this.appKey = appKey;
		}
		
		@Override
		public final void onLocationResult(DiagnosableListener.LocationResult locationResult) {
			LBSLocation result = (locationResult == null ? null : locationResult.location);
			// IP lookup runs only when no location was obtained; a real location is passed on as it
			// is.
			if (result != null && listener != null) {
				listener.onLBSInfoChanged(convertLocation(result));
			} else if (result == null){
				// The RPC runs on its own thread; an exception from it is treated like an
				// unsuccessful response.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The request carries only the appKey. When the RPC throws,
						// ipLocateResponse stays null and falls into the zeroed branch.
						final Location locationupdate = new Location();
						RpcService rpcService = (RpcService) LauncherApplicationAgent.getInstance()
								.getMicroApplicationContext()
								.findServiceByInterface(RpcService.class.getName());
						LocateService locateService = rpcService.getRpcProxy(LocateService.class);
						IpLocateRequest req = new IpLocateRequest();
						req.appKey = appKey;
						IpLocateResponse ipLocateResponse = null;
						try {
							ipLocateResponse = locateService.ipLocate(req);
						} catch (Exception e) {
							LoggerFactory.getTraceLogger().info(TAG, "ipLocate error = " + e);
						}
						// A successful reply supplies city, adCode, province, coordinates and
						// accuracy. Any other outcome yields zeros. Either way the listener gets
						// onLBSInfoChanged, never a failure callback.
						if(ipLocateResponse != null && ipLocateResponse.success) {
							locationupdate.city = ipLocateResponse.cityName;
							locationupdate.adCode = ipLocateResponse.cityAdCode;
							locationupdate.province = ipLocateResponse.provinceName;
							locationupdate.latitude = ipLocateResponse.latitude;
							locationupdate.longitude = ipLocateResponse.longitude;
							locationupdate.accuracy = ipLocateResponse.accuracy;
						} else {
							locationupdate.latitude = 0;
							locationupdate.longitude = 0;
							locationupdate.accuracy = 0;
							locationupdate.altitude = 0;
							locationupdate.direction = 0;
							locationupdate.speed = 0;
						}
						// Radio lists are built directly here rather than through convertLocation.
						// Each try catches only Exception, so one failing source leaves just that
						// list unset.
						try {
							locationupdate.gsmInfos = buildGsmInfos();
						} catch (Exception t) {
							Log.e(TAG, "buildGSMInfo error");
						}
						try {
							locationupdate.cdmaInfos = buildCdmaInfos();
						} catch (Exception t) {
							Log.e(TAG, "buildCDMAInfo error");
						}
						try {
							locationupdate.wifiInfos = buildWifiInfos();
						} catch (Exception t) {
							Log.e(TAG, "buildWifiInfo error");
						}
						
						// Delivery is posted to the handler so the listener runs on the requesting
						// thread rather than on the "LbsEnhance" thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
                                if (listener != null) {
                                    listener.onLBSInfoChanged(locationupdate);
                                }
							}
						});
					}
				}, "LbsEnhance").start();
			}
		}

		/**
		 * A failed request obtained no location, so it falls back to the IP lookup.
		 */
		@Override
		public final void onLocationFailure(DiagnosableListener.LocationResult locationResult) {
			onLocationResult(null);
		}
	}
	
	@Override
	public void requestLBSInfoUpdatesEnhanceByIP(LBSInfoService.LBSInfoListener listener, String appKey) {
        // Each call creates a new listener, and with it a new Handler on the calling thread.
        // Nothing here keeps it for later removal.
        LBSLocationManagerProxy.getInstance().requestLocationUpdates(context,  
        		new IpEnhanceLocationListener(listener, appKey));
	}
	
	
	@Override
	public void requestLBSInfoCompensate(Context context, final LBSInfoListener listener, int errorCode, String appKey) {
		// The gates run in a fixed order: ConfigService present, skip list or default skip codes,
		// then the 30-second throttle. Only then is the timestamp written and the RPC made. Every
		// refusal or failure reports code 0 through onGetLBSInfoFailed.
		ConfigService mConfigService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(ConfigService.class.getName());
		if (mConfigService == null) {
			if (listener != null) {
				listener.onGetLBSInfoFailed(0);
			}
			LoggerFactory.getTraceLogger().info(TAG, "ConfigService not found");
			return;
		}
		String switchValue = mConfigService.getConfig("switchKeyAndroidLocationCompensateSkip");
		LoggerFactory.getTraceLogger().info(TAG, "switchValue = " + switchValue);
		if(!TextUtils.isEmpty(switchValue)){
			// The config value is a pipe-separated list of codes. For example "4|12" with
			// errorCode 12 stops here, while an entry "1000" stops every errorCode.
			String[] switcherrorcode = switchValue.split("\\|");
			for (String ecode : switcherrorcode) {
				if(ecode.equals(String.valueOf(errorCode)) || "1000".equals(ecode)){
					if (listener != null) {
						listener.onGetLBSInfoFailed(0);
					}
					LoggerFactory.getTraceLogger().info(TAG, "Location Compensate errorCode = " + errorCode);
					return;
				}
			}
		}else{
			// Without a configured list, codes 12, 4 and -1 are skipped. A null listener is also
			// refused here, whereas with a configured list the RPC runs even without a listener.
			if(errorCode == 12 || errorCode == 4 || errorCode == -1 || listener == null){
				if (listener != null) {
					listener.onGetLBSInfoFailed(0);
				}
				return;
			}
		}
		long lastcompensatetime = context.getSharedPreferences("com.alipay.android.phone.mobilecommon", Context.MODE_PRIVATE)
				.getLong(compensateTimeKey, 0);
		long timespan = System.currentTimeMillis() - lastcompensatetime;
		LoggerFactory.getTraceLogger().info(TAG, "lastcompensatetime"+lastcompensatetime+"timespan"+timespan);
		// Compensation is throttled to once per 30 seconds; Math.abs also blocks a stored time up
		// to 30 seconds in the future, e.g. after a clock change. Each compensation that goes ahead
		// stamps this timestamp.
		if (lastcompensatetime != 0 && Math.abs(timespan) <= 30 * 1000) {
			if (listener != null) {
				listener.onGetLBSInfoFailed(0);
			}
			LoggerFactory.getTraceLogger().info(TAG, "lastcompensatetime != 0 || Math.abs(timespan) <= 30 * 1000");
			return;
		}
		// The stamp is written before the RPC, so a failed or slow call still counts toward the
		// 30-second window.
		context.getSharedPreferences("com.alipay.android.phone.mobilecommon", Context.MODE_PRIVATE).edit()
				.putLong(compensateTimeKey, System.currentTimeMillis()).apply();
		LoggerFactory.getTraceLogger().info(TAG, "requestLBSInfoCompensate");
		Performance performance = new Performance();
		performance.setSubType("SDK_LOCATION_COMPENSATE");
		performance.setParam1("start");
		performance.setParam2(String.valueOf(errorCode));
		LoggerFactory.getMonitorLogger().performance(PerformanceID.MONITORPOINT_PERFORMANCE, performance);
		// The RPC runs synchronously on the caller's thread. The request carries device
		// identifiers and all three radio lists. Only RpcException is caught around the call;
		// other exceptions reach the caller.
		RpcService myRpcService = (RpcService) getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
		LocateService locateService = myRpcService.getRpcProxy(LocateService.class);
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		LocateRequest req = new LocateRequest();
		req.appKey = appKey;
		req.utdid = deviceInfo.getmDid();
		req.apdid = getApdid();
		req.mspTid = getMspTid();
		req.imei = deviceInfo.getImei();
		req.imsi = deviceInfo.getImsi();
		req.cdmaInfos = buildCdmaInfos();
		req.gsmInfos = buildGsmInfos();
		req.wifiInfos = buildWifiInfos();
		
		LocateResponse resp = null;
		try{
			resp = locateService.locate(req);
		}catch(RpcException e){
			if (listener != null) {
				listener.onGetLBSInfoFailed(0);
			}
			LoggerFactory.getTraceLogger().info(TAG,"locateService.locate error = " + e.getMessage());
			return;
		}
		// Success needs both the success flag and status code 200. Only coordinates, accuracy,
		// city, cityCode and country are copied.
		if(resp != null && resp.success && resp.statusCode.intValue() == 200){
			LoggerFactory.getTraceLogger().info(TAG,"geocode resp = " + resp.toString());
			Location location = new Location();
			location.latitude = resp.latitude;
			location.longitude = resp.longitude;
			location.accuracy = resp.accuracy;
			location.city = resp.city;
			location.cityCode = resp.cityCode;
			location.country = resp.country;
			if (listener != null) {
				listener.onLBSInfoChanged(location);
			}
			// The "success" monitor event pairs with the earlier "start" event; both carry
			// errorCode in param2.
			Performance performances = new Performance();
			performances.setSubType("SDK_LOCATION_COMPENSATE");
			performances.setParam1("success");
			performances.setParam2(String.valueOf(errorCode));
			LoggerFactory.getMonitorLogger().performance(PerformanceID.MONITORPOINT_PERFORMANCE, performances);
		}else{
			LoggerFactory.getTraceLogger().info(TAG, "resp = null");
			if (listener != null) {
				listener.onGetLBSInfoFailed(0);
			}
		}
	}

	@Override
	public List<WifiItemInfo> getWifiInfo(int count) {
		// Returns the connected network, or a placeholder, followed by at most count - 1 other
		// scan results in WifiItemInfo's natural order.
		LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo start");
		WifiItemInfo connectedWifiInfo = new WifiItemInfo();
		android.net.wifi.WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null) {
			try {
				// The connected network counts as absent when its BSSID is all zeros, its rssi is
				// -127, or the active network is not Wi-Fi. A null BSSID throws here and also
				// lands on the placeholder.
				if (connectionInfo.getBSSID().equals("00:00:00:00:00:00") || connectionInfo.getRssi() == -127 || !isWifiConnected()) {
					connectedWifiInfo.setMac("no_connected_wifi");
					connectedWifiInfo.setSsid("no_connected_wifi");
					LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo no connectionInfo");
				} else {
					connectedWifiInfo.setMac(connectionInfo.getBSSID());
					connectedWifiInfo.setSsid(connectionInfo.getSSID());
					connectedWifiInfo.setLevel(connectionInfo.getRssi());
					LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo has connectionInfo");
				}
			} catch (Exception e) {
				connectedWifiInfo.setMac("no_connected_wifi");
				connectedWifiInfo.setSsid("no_connected_wifi");
				LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo connectionInfo error = " + e.getMessage());
			}
		} else {
			connectedWifiInfo.setMac("no_connected_wifi");
			connectedWifiInfo.setSsid("no_connected_wifi");
		}
		List<WifiItemInfo> wifilist = new ArrayList<WifiItemInfo>();
		try{
			List<WifiItemInfo> ret = new ArrayList<WifiItemInfo>();
			List<ScanResult> lastScanResult = this.wifiManager.getScanResults();
			if (lastScanResult != null) {
				for (ScanResult scanResult : lastScanResult) {
					// The scan entry matching the connected BSSID is left out so it does not
					// appear twice. The placeholder mac matches no real BSSID, so nothing is
					// dropped in that case.
					if(connectedWifiInfo.getMac().equals(scanResult.BSSID)){
						LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo this wifi is connected_wifi wifiInfo.mac = "+scanResult.BSSID);
					}else{
						WifiItemInfo wifiInfo = new WifiItemInfo();
						wifiInfo.setMac(scanResult.BSSID);
						wifiInfo.setSsid(scanResult.SSID);
						wifiInfo.setLevel(scanResult.level);
						ret.add(wifiInfo);
						LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo getScanResults wifiInfo.ssid = "+wifiInfo.getSsid());
					}
				}
			}
			Collections.sort(ret);
			LoggerFactory.getTraceLogger().info(TAG, "getWifiInfo getScanResults order end ");
			for (WifiItemInfo wifiItemInfo : ret) {
				LoggerFactory.getTraceLogger().info(TAG, "ret wifi mac = "+wifiItemInfo.getMac()+" | ssid = "+wifiItemInfo.getSsid()+" | level = "+wifiItemInfo.getLevel());
			}
			// Example with 3 other networks: count 5 takes this branch and returns all 4 entries,
			// and count 4 takes the else branch and also returns 4. The else branch only runs when
			// count - 1 is at most ret.size(), so the index stays in range. A count of 1 or less
			// yields just the connected entry. If sorting throws, the list returns empty.
			if(count > ret.size() + 1){
				wifilist.add(connectedWifiInfo);
				for (int i = 0; i < ret.size(); i++) {
					LoggerFactory.getTraceLogger().info(TAG, "wifilist count > ret.size wifi mac = "+ret.get(i).getMac()+" | ssid = "+ret.get(i).getSsid()+" | level = "+ret.get(i).getLevel());
					wifilist.add(ret.get(i));
				}
			}else{
				wifilist.add(connectedWifiInfo);
				for (int i = 0; i < count - 1; i++) {
					LoggerFactory.getTraceLogger().info(TAG, "wifilist count < ret.size wifi mac = "+ret.get(i).getMac()+" | ssid = "+ret.get(i).getSsid()+" | level = "+ret.get(i).getLevel());
					wifilist.add(ret.get(i));
				}
			}
		}catch(Exception e){
			LoggerFactory.getTraceLogger().info(TAG,"getWifiInfolist error = " + e.getMessage());
		}
		return wifilist;
	}

	@Override
	public void tryToGetLocationByWifi(Context context, String bizType, String appKey,
			final OnLBSLocationListener lbsLocationListener, final OnReGeocodeListener onReGeocodeListener) {
		
		// Only the exact value "true" disables Wi-Fi location. In that case the location listener
		// gets WIFI_LOCATION_ERROR_SWITCH and the geocode listener gets null.
		ConfigService mConfigService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
		String switchValue = mConfigService.getConfig("android_wifi_location_close");
		LoggerFactory.getTraceLogger().info(TAG, "android_wifi_location_close = " + switchValue);
		
		if(!TextUtils.isEmpty(switchValue) && switchValue.equals("true")){
			if (lbsLocationListener != null) {
				lbsLocationListener.onLocationFailed(WIFI_LOCATION_ERROR_SWITCH);
			}
			if (onReGeocodeListener != null) {
				onReGeocodeListener.onReGeocoded(null);
			}
		}else{
			scheduleWifiLocate(appKey, lbsLocationListener, onReGeocodeListener);
		}
	}

	private void scheduleWifiLocate(final String appKey,
			final OnLBSLocationListener lbsLocationListener,
			final OnReGeocodeListener onReGeocodeListener) {
		// Runs on TaskScheduleService with zero delay under the name "wifi_compensation", so both
		// listeners are called on that task's thread.
		TaskScheduleService mTaskScheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
		mTaskScheduleService.schedule( new Runnable() {
			
			@Override
			public void run() {
				// Takes at most 5 entries from getWifiInfo and keeps only real BSSIDs, dropping
				// the placeholder and empty macs. With no connection and 2 scanned networks, that
				// leaves 2 BSSIDs.
				List<WifiItemInfo> listinfo = getWifiInfo(5);
				int resultCount = listinfo.size();
				List<String> bssids = new ArrayList<String>(resultCount);
				for(int i = 0; i < resultCount; i++){
					WifiItemInfo info = listinfo.get(i);
					String bssid = info.getMac();
					if(!TextUtils.isEmpty(bssid) && !bssid.equals("no_connected_wifi")){
						bssids.add(info.getMac());
					}
				}
				// Each branch notifies both listeners. A failure sends its error code to the
				// location listener and null to the geocode listener.
				if(bssids.size() <= 0){
					if (lbsLocationListener != null) {
						lbsLocationListener.onLocationFailed(WIFI_LOCATION_ERROR_NOWIFI);
					}
					if (onReGeocodeListener != null) {
						onReGeocodeListener.onReGeocoded(null);
					}
				}else{
					try{
						RpcService myRpcService = (RpcService) getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
						LocateService locateService = myRpcService.getRpcProxy(LocateService.class);
						DeviceInfo deviceInfo = DeviceInfo.getInstance();
						// Unlike requestLBSInfoCompensate, this request carries BSSIDs instead of
						// the cell and Wi-Fi info lists.
						LocateRequest req = new LocateRequest();
						req.appKey = appKey;
						req.utdid = deviceInfo.getmDid();
						req.apdid = getApdid();
						req.mspTid = getMspTid();
						req.imei = deviceInfo.getImei();
						req.imsi = deviceInfo.getImsi();
						req.bssids = bssids;
						LoggerFactory.getTraceLogger().info(TAG,"locate req = " + req.toString());
						LocateResponse resp = locateService.locate(req);
						if(resp != null && resp.success && resp.statusCode.intValue() == 200){
							LoggerFactory.getTraceLogger().info(TAG,"locate resp = " + resp.toString());
							LBSLocation location = new LBSLocation();
							location.setLatitude(resp.latitude);
							location.setLongitude(resp.longitude);
							// Accuracy arrives boxed and is narrowed to float. Both timestamps are
							// set to the moment the reply is handled.
							location.setAccuracy(resp.accuracy.floatValue());
							location.setLocationtime(System.currentTimeMillis());
							location.setLocalTime(System.currentTimeMillis());
							if (lbsLocationListener != null) {
								lbsLocationListener.onLocationUpdate(location);
							}
							// The geocode listener gets the city the response names.
							if (onReGeocodeListener != null) {
								ReGeocodeResult reGeocodeResult = new ReGeocodeResult();
								reGeocodeResult.setCountry(resp.country);
								reGeocodeResult.setCity(resp.city);
								reGeocodeResult.setCityCode(resp.cityCode);
								onReGeocodeListener.onReGeocoded(reGeocodeResult);
							}
						}else{
							LoggerFactory.getTraceLogger().info(TAG, "resp = null");
							if (lbsLocationListener != null) {
								lbsLocationListener.onLocationFailed(WIFI_LOCATION_ERROR_RPC);
							}
							if (onReGeocodeListener != null) {
								onReGeocodeListener.onReGeocoded(null);
							}
						}
					} catch (Throwable t) {
						// Throwable is caught, so this branch also runs when a listener callback
						// inside the try throws.
						LoggerFactory.getTraceLogger().error(TAG, t);
						if (lbsLocationListener != null) {
							lbsLocationListener.onLocationFailed(WIFI_LOCATION_ERROR_EXCEPTION);
						}
						if (onReGeocodeListener != null) {
							onReGeocodeListener.onReGeocoded(null);
						}
					}
					
				}
			}
		}, "wifi_compensation", 0, TimeUnit.MILLISECONDS);
	}
	
	private boolean isWifiConnected() {
		// Returns true only when an active network exists and its type is Wi-Fi. No active network
		// or any exception yields false.
		boolean wifiConnected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		    if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)  
		    {  
		        wifiConnected = true;
		    }
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().info(TAG,"isWifi error = " + e.getMessage());
		}
		return wifiConnected;
	}
}
