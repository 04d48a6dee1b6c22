package com.alipay.android.mapassist.util;

import com.alipay.mobile.apmap.AdapterAMap;

/**
 * Checks shared by the map screens.
 */
public class AMapUtil {

	/** A map is there to set up (the map fragment gave one). */
	public static boolean isMapAvailable(AdapterAMap aMap) {
		return aMap != null;
	}

	/** Same check as isMapAvailable, under the name MapMainActivity uses. */
	public static boolean checkReady(AdapterAMap aMap) {
		return isMapAvailable(aMap);
	}

	public static boolean isEmptyOrNullString(String value) {
		// Blank means null, empty or whitespace only; "  " counts as empty.
		return value == null || value.trim().length() == 0;
	}
}
