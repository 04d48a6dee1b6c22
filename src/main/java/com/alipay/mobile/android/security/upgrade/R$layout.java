package com.alipay.mobile.android.security.upgrade;

public final class R$layout {

		/**
		 * Values must stay unique under the 0x4D03 prefix.
		 */
		public static final int update_common_dialog = 0x4D030000;
	    public static final int update_retry_dialog = 0x4D030001;
}
