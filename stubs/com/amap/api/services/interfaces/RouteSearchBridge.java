/*
 * Stand-in for the AMap search SDK's route search interface (outside code that can't be had): the
 * walk route search as its internal implementation offers it.
 */
package com.amap.api.services.interfaces;

import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearchListener;

public interface RouteSearchBridge {
    void calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery query);

    void setRouteListener(RouteSearchListener listener);
}
