package com.zenvono.library.util;

/**
 * Description：生码服务器的接口名(HttpRequestManager按此拼接请求地址)
 */
public class ServiceMethodNames {
    /** 互联互通生码 */
    public static final String INTERCONNECT_QR_CODE_METHOD = "interconnect/qrcode";
    /** 站点列表版本 */
    public static final String STATION_VERSION_METHOD = "station/version";
}
