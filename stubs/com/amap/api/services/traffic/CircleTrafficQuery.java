/*
 * Stand-in for the AMap search SDK's circle traffic query (outside code that can't be had): a centre
 * and a radius in metres, read from and written to a Parcel in that order.
 */
package com.amap.api.services.traffic;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class CircleTrafficQuery implements Parcelable {
    public static final Creator CREATOR = new CircleTrafficQueryCreator();

    private final LatLonPoint center;
    private final int radius;

    CircleTrafficQuery(Parcel in) {
        center = new LatLonPoint(in.readDouble(), in.readDouble());
        radius = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(center.getLatitude());
        out.writeDouble(center.getLongitude());
        out.writeInt(radius);
    }
}
