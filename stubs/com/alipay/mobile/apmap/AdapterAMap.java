/*
 * Stand-in for the mPaaS map adapter over AMap (a renderer that can't be had): it draws no tiles.
 * It keeps the camera, the markers, the my-location layer and the listeners. A shown info window
 * goes into the map's view. The my-location layer gets its fixes from the location source that
 * enabling it activates. Camera moves made in code don't call the camera listener; only a user's
 * gesture would, and there are none here.
 */
package com.alipay.mobile.apmap;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;
import com.alipay.mobile.apmap.model.AdapterLatLng;
import com.alipay.mobile.apmap.model.AdapterMarker;
import com.alipay.mobile.apmap.model.AdapterMarkerOptions;
import com.alipay.mobile.apmap.model.AdapterMyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AdapterAMap implements AdapterAMapTypes {

    public interface AdapterInfoWindowAdapter {
        View getInfoWindow(AdapterMarker marker);

        View getInfoContents(AdapterMarker marker);
    }

    public interface OnAdapterInfoWindowClickListener {
        void onInfoWindowClick(AdapterMarker marker);
    }

    public interface OnAdapterMapClickListener {
        void onMapClick(AdapterLatLng latLng);
    }

    public interface OnAdapterMarkerClickListener {
        boolean onMarkerClick(AdapterMarker marker);
    }

    private final AdapterUiSettings uiSettings = new AdapterUiSettings();
    private final List<AdapterMarker> markers = new ArrayList<>();
    private AdapterCameraPosition cameraPosition = new AdapterCameraPosition(new AdapterLatLng(0, 0), 10f);
    private ViewGroup mapView;
    private OnAdapterCameraChangeListener cameraChangeListener;
    private OnAdapterMarkerClickListener markerClickListener;
    private OnAdapterInfoWindowClickListener infoWindowClickListener;
    private OnAdapterMapClickListener mapClickListener;
    private AdapterInfoWindowAdapter infoWindowAdapter;
    private AdapterLocationSource locationSource;
    private AdapterMyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private AdapterMarker shownInfoWindowMarker;
    private View shownInfoWindow;

    private final AdapterLocationSource.OnAdapterLocationChangedListener myLocationListener =
            new AdapterLocationSource.OnAdapterLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The layer follows the fix: the camera centres on it at the current zoom.
                    moveCamera(AdapterCameraUpdateFactory.newLatLngZoom(
                            new AdapterLatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
                }
            };

    /** The map's view, set when its fragment shows. */
    void setMapView(ViewGroup mapView) {
        this.mapView = mapView;
    }

    public AdapterUiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(AdapterCameraUpdate update) {
        cameraPosition = new AdapterCameraPosition(update.target != null ? update.target : cameraPosition.target,
                update.zoom);
    }

    public AdapterCameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraChangeListener(OnAdapterCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnAdapterMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnAdapterInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnAdapterMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(AdapterInfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setLocationSource(AdapterLocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(AdapterMyLocationStyle style) {
        // This stub only keeps the style and draws nothing with it, unlike AMap, which draws the
        // my-location icon and accuracy circle with it.
        myLocationStyle = style;
    }

    /** Turning the my-location layer on activates the location source; turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public AdapterMarker addMarker(AdapterMarkerOptions options) {
        AdapterMarker marker = new AdapterMarker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<AdapterMarker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(AdapterMarker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    /**
     * Shows a marker's info window (one at a time): the adapter's own view, else its contents, put
     * into the map's view.
     */
    public void showInfoWindow(AdapterMarker marker) {
        if (shownInfoWindowMarker != null) {
            hideInfoWindow(shownInfoWindowMarker);
        }
        View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (view == null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        shownInfoWindowMarker = marker;
        shownInfoWindow = view;
        if (view != null && mapView != null) {
            mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void hideInfoWindow(AdapterMarker marker) {
        if (marker == shownInfoWindowMarker) {
            if (shownInfoWindow != null && mapView != null) {
                mapView.removeView(shownInfoWindow);
            }
            shownInfoWindowMarker = null;
            shownInfoWindow = null;
        }
    }

    public boolean isInfoWindowShown(AdapterMarker marker) {
        return marker == shownInfoWindowMarker;
    }
}
