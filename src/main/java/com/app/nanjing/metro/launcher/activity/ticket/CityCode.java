/*
 * Six-digit city codes compared as strings; ThirdCityOpenActivity opens a page only when its
 * "cityCode" extra equals CityCodeHz's value.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

/**
 * 互联互通城市的地区码(行政区划代码),与服务端返回的 cityCode 一致。
 */
public enum CityCode {
    CityCodeNj("320100"),
    CityCodeSh("310000"),
    CityCodeHz("330100");

    private final String cityCode;

    CityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
