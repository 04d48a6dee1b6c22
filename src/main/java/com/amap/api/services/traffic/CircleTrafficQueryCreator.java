/*
 * Parcelable creator that rebuilds CircleTrafficQuery objects from a Parcel through the query's
 * Parcel constructor, and allocates typed arrays of that class when Android asks for them.
 */
package com.amap.api.services.traffic;

import android.os.Parcel;
import android.os.Parcelable;

final class CircleTrafficQueryCreator implements Parcelable.Creator {
    CircleTrafficQueryCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        return createQuery(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return newQueryArray(size);
    }

    private static CircleTrafficQuery createQuery(Parcel parcel) {
        return new CircleTrafficQuery(parcel);
    }

    private static CircleTrafficQuery[] newQueryArray(int size) {
        // The array's slots are all null; Android fills them itself when it unparcels a list.
        return new CircleTrafficQuery[size];
    }
}
