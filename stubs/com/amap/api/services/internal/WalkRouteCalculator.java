/*
 * Stand-in for the AMap search SDK's walk route request (a route server that can't be had): the walk
 * goes straight from start to end; its length is the great-circle distance and its time that length
 * at 1.2 m/s.
 */
package com.amap.api.services.internal;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

final class WalkRouteCalculator {
    private final RouteSearch.WalkRouteQuery query;

    WalkRouteCalculator(Context context, RouteSearch.WalkRouteQuery query) {
        this.query = query;
    }

    Object request() {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        float distance = (float) (2 * 6371000 * Math.asin(Math.sqrt(a)));
        return new WalkRouteResult(from, to, distance, Math.round(distance / 1.2));
    }
}
