/*
 * Carries the bundle download page's settings across an Intent as a Parcelable: whether the user
 * may skip, the title, subtitle and skip text, and the bundle names. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. A Parcel stores no field names, so
 * reordering one side garbles every field after the change.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the bundle download page shows and which bundles it downloads and installs.
 */
public class BundleDownloadPageConfig implements Parcelable {
    public boolean canSkip;
    public String title;
    public String subTitle;
    public String skipContent;
    public ArrayList<String> bundleNames;

    public BundleDownloadPageConfig() {
    }

    protected BundleDownloadPageConfig(Parcel in) {
        // canSkip travels as one byte, written as 1 or 0. Any nonzero byte reads back as true.
        canSkip = in.readByte() != 0;
        title = in.readString();
        subTitle = in.readString();
        skipContent = in.readString();
        // If a null list was written, createStringArrayList returns null, so bundleNames can come
        // back null.
        bundleNames = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (canSkip ? 1 : 0));
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(skipContent);
        dest.writeStringList(bundleNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BundleDownloadPageConfig> CREATOR = new Creator<BundleDownloadPageConfig>() {
        @Override
        public BundleDownloadPageConfig createFromParcel(Parcel in) {
            return new BundleDownloadPageConfig(in);
        }

        @Override
        public BundleDownloadPageConfig[] newArray(int size) {
            return new BundleDownloadPageConfig[size];
        }
    };
}
