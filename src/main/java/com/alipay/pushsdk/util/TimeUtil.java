/*
 * Formats epoch milliseconds in the default time zone as "yyyy-MM-dd HH:mm:ss".
 */
package com.alipay.pushsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
	public static String formatTime(long time) {
		// A new formatter per call, so concurrent callers never share one SimpleDateFormat.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
