/*
 * Stand-in for the mPaaS map model's Wi-Fi entry (outside code that can't be had): an access point
 * with its signal level; the natural order puts the strongest signal first.
 */
package com.alipay.mobile.map.model;

public class WifiItemInfo implements Comparable<WifiItemInfo> {
    private String mac;
    private String ssid;
    private int level;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int compareTo(WifiItemInfo other) {
        return Integer.compare(other.level, level);
    }
}
