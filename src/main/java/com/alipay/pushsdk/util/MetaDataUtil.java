/*
 * Looks up manifest application meta-data by key; values stored as numbers come back through
 * toString.
 */
package com.alipay.pushsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataUtil {
	/**
	 * Reads an application meta-data value as text; a missing key throws NameNotFoundException.
	 */
	public static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
		Bundle metaData = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// An app with no meta-data at all has a null bundle, and that case is reported the same as
		// a missing key.
		Object value = metaData == null ? null : metaData.get(key);
		if (value == null) {
			throw new PackageManager.NameNotFoundException(key);
		}
		return value.toString();
	}
}
