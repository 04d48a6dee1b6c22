/*
 * City entry of code and names plus a boolean state, false unless set.
 */
package com.app.nanjing.metro.launcher.server.model;

public class ConnectRsp {

    public String cityCode;//cityCode

    public String cityName;//cityName

    public boolean state;//是否联通

    public String cityTravelName;
}
