/*
 * Stand-in for the AMap search SDK's walk route result (outside code that can't be had): start, end,
 * the walk's length in metres and its time in seconds (the query it answers is not kept).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class WalkRouteResult implements Parcelable {
    public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
        @Override
        public WalkRouteResult createFromParcel(Parcel in) {
            return new WalkRouteResult(new LatLonPoint(in.readDouble(), in.readDouble()),
                    new LatLonPoint(in.readDouble(), in.readDouble()), in.readFloat(), in.readLong());
        }

        @Override
        public WalkRouteResult[] newArray(int size) {
            return new WalkRouteResult[size];
        }
    };

    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final float distance;
    private final long duration;

    public WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, float distance, long duration) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        this.distance = distance;
        this.duration = duration;
    }

    public void setWalkQuery(RouteSearch.WalkRouteQuery walkQuery) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(startPos.getLatitude());
        out.writeDouble(startPos.getLongitude());
        out.writeDouble(targetPos.getLatitude());
        out.writeDouble(targetPos.getLongitude());
        out.writeFloat(distance);
        out.writeLong(duration);
    }
}
