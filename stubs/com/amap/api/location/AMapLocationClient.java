/*
 * Stand-in for the AMap location SDK's client (outside code that can't be had), over Android's own
 * location service: high accuracy listens to the GPS and network providers, battery saving to the
 * network provider only; fixes are delivered on the main thread, once or every interval ms.
 * Without the location permission it reports error 12.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the AMap SDK, which works out its own fixes and, inside China, gives them in GCJ-02
 * coordinates, this stub passes on the Android providers' fixes unconverted.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            // Only GPS states 0 and 2 come from here; the AMap SDK also reports others, such as
            // battery-saving mode.
            deliver(new AMapLocation(fix, new AMapLocationQualityReport(
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 0 : 2)));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (!hasPermission()) {
            mainHandler.post(() -> deliver(new AMapLocation(12, "missing location permission")));
            return;
        }
        for (String provider : providers()) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, providerListener,
                        Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(providerListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest fix the device's providers hold, or null (also without the location permission). */
    public AMapLocation getLastKnownLocation() {
        Location newest = null;
        if (!hasPermission()) {
            return null;
        }
        for (String provider : providers()) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest == null ? null : new AMapLocation(newest, null);
    }

    /**
     * Reports the Android API level rather than an AMap SDK version.
     */
    public String getVersion() {
        return "android-location-" + android.os.Build.VERSION.SDK_INT;
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private String[] providers() {
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            return new String[]{LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener target = listener;
        if (target != null) {
            target.onLocationChanged(location);
        }
    }
}
