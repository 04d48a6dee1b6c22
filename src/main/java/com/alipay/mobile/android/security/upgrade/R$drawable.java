package com.alipay.mobile.android.security.upgrade;

public final class R$drawable {
	 /**
	  * Values run consecutively from 0x4D020000; each selector follows its pressed state, and a
	  * new drawable must take an unused value.
	  */
	 public static final int retry_download_dialog_btn_bg_pressed = 0x4D020000;
	 public static final int retry_download_dialog_btn_bg_selector = 0x4D020001;
	 public static final int update_common_dialog_bg = 0x4D020002;
	 public static final int update_common_dialog_cancel_btn_bg_pressed = 0x4D020003;
	 public static final int update_common_dialog_cancel_btn_bg_selector = 0x4D020004;
	 public static final int update_common_dialog_confirm_btn_bg_pressed = 0x4D020005;
	 public static final int update_common_dialog_confirm_btn_bg_selector = 0x4D020006;
	 public static final int update_common_dialog_force_confirm_btn_bg_pressed = 0x4D020007;
	 public static final int update_common_dialog_force_confirm_btn_bg_selector = 0x4D020008;
	 public static final int update_dialog_icon = 0x4D020009;
}
