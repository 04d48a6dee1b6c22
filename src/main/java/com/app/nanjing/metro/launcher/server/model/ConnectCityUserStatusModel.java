/*
 * Per-city record of code, names and user open-status strings, listed by
 * ConnectCityUserStatusResponse.
 */
package com.app.nanjing.metro.launcher.server.model;

public class ConnectCityUserStatusModel {

    public String cityCode;

    public String cityName;

    public String userOpenStatus;

    public String cityTravelName;
}
