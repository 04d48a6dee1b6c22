package com.alipay.mobilelbs.common.service.facade.vo;

/**
 * A Wi-Fi access point: BSSID, name and signal level.
 */
public class WifiInfo {
    public String mac;
    public String ssid;
    public int rssi;
}
