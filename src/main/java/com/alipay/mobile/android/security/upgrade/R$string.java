package com.alipay.mobile.android.security.upgrade;

public final class R$string {
	    /**
	     * Entries are sorted by name and numbered in that order, from 0x4D040000 to 0x4D04001d. A
	     * new string should take 0x4D04001e and not be slotted in alphabetically, because that
	     * would mean renumbering every later entry.
	     */
	    public static final int about_check_new_app = 0x4D040000;
	    public static final int about_is_new_client = 0x4D040001;
	    public static final int about_serve_system_business = 0x4D040002;
	    public static final int about_silent_update_find_new_version = 0x4D040003;
	    public static final int about_update_find_new_version = 0x4D040004;
	    public static final int about_update_force_process = 0x4D040005;
	    public static final int about_update_next_time_to_choice = 0x4D040006;
	    public static final int about_update_now = 0x4D040007;
	    public static final int alipay_download = 0x4D040008;
	    public static final int alipay_downloading_new_app = 0x4D040009;
	    public static final int alipay_wallet = 0x4D04000a;
	    public static final int client_update_desc = 0x4D04000b;
	    public static final int exit_wallet = 0x4D04000c;
	    public static final int openplatform_exdownload = 0x4D04000d;
	    public static final int openplatform_exdownload_finished = 0x4D04000e;
	    public static final int openplatform_exdownload_percent_title = 0x4D04000f;
	    public static final int openplatform_exdownloadservice_fail = 0x4D040010;
	    public static final int openplatform_exdownloadservice_no = 0x4D040011;
	    public static final int openplatform_exdownloadservice_quit = 0x4D040012;
	    public static final int openplatform_exdownloadservice_yes = 0x4D040013;
	    public static final int retry_download = 0x4D040014;
	    public static final int retry_download_title = 0x4D040015;
	    public static final int silent_update_default_desc = 0x4D040016;
	    public static final int silent_update_find_new_version = 0x4D040017;
	    public static final int silent_update_install = 0x4D040018;
	    public static final int silent_update_next_time = 0x4D040019;
	    public static final int update_cancel = 0x4D04001a;
	    public static final int update_fail_retry = 0x4D04001b;
	    public static final int update_fail_retry_title = 0x4D04001c;
	    /**
	     * Last used value; the next free one is 0x4D04001e.
	     */
	    public static final int upgrade_download_failed = 0x4D04001d;
}
