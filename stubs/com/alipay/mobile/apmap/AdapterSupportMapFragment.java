/*
 * Stand-in for the mPaaS map adapter's support map fragment (a renderer that can't be had): the
 * fragment shows a plain map-coloured surface that holds the shown info window; its map is
 * AdapterAMap.
 */
package com.alipay.mobile.apmap;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdapterSupportMapFragment {
    private final MapFragment fragment = new MapFragment();

    public Fragment getSupportMapFragment() {
        return fragment;
    }

    public AdapterAMap getAdapterMap() {
        return fragment.map;
    }

    public static class MapFragment extends Fragment {
        final AdapterAMap map = new AdapterAMap();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout surface = new FrameLayout(inflater.getContext());
            surface.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
            map.setMapView(surface);
            return surface;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            map.setMapView(null);
        }
    }
}
