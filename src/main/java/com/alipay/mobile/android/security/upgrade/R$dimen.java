package com.alipay.mobile.android.security.upgrade;

public final class R$dimen {

		/**
		 * Values are hand-assigned; keep them unique within the 0x4D06 range.
		 */
		public static final int activity_horizontal_margin=0x4D060000;
		public static final int activity_vertical_margin=0x4D060001;

}
