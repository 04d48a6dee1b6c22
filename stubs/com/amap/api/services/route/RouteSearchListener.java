/*
 * Stand-in for the AMap search SDK's route callback (outside code that can't be had): a walk
 * route's result (null on failure) and its code (1000 for success).
 */
package com.amap.api.services.route;

public interface RouteSearchListener {
    void onWalkRouteSearched(WalkRouteResult result, int errorCode);
}
