/*
 * Stand-in for the AMap search SDK's route search (outside code that can't be had): its query types.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {

    /** A route's start and end. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /** A walk route query. */
    public static class WalkRouteQuery implements Cloneable {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        @Override
        public WalkRouteQuery clone() {
            return new WalkRouteQuery(fromAndTo);
        }
    }
}
