/*
 * Integer string resource IDs for the app name, location failure messages and camera permission
 * prompts, held as compile-time constants.
 */
package com.alipay.mpaasadapter.ui;

/**
 * 字符串资源ID
 *
 */
public final class R$string {
	
	public static final int app_name = 0x22040000;
	/**
	 * The declaration order does not follow the numeric order of the values, so moving these lines
	 * changes nothing, while editing a value changes which resource is looked up.
	 */
	public static final int locate_failed_gps = 0x22040006;
	public static final int locate_net_error = 0x22040007;
	public static final int locate_failed = 0x22040004;
	public static final int locate_timeout = 0x22040008;
	public static final int get_location_failed = 0x22040002;
	public static final int get_location_net_failed = 0x22040003;
	public static final int get_location_auth_failed = 0x22040001;
	public static final int locate_failed_auth = 0x22040005;
	public static final int webar_permission_camera_allow = 0x2204000A;
	public static final int webar_permission_camera_deny = 0x2204000C;
	public static final int webar_permission_camera_title = 0x2204000D;
	public static final int webar_permission_camera_content = 0x2204000B;
	
	public static final int notagreeuseloc = 0x22040009;
	
}
