/*
 * Bill record of nine strings: title, assets flow id, pay and business days, amount, and start and
 * end times and station names.
 */
package com.app.nanjing.metro.launcher.server.model;

public class OtherCityBillModel {

    public String orderTitle;

    public String assetsFlowId;

    public String payDay;

    public String busiDay;

    public String payAmount;

    public String startStationTime;

    public String endStationTime;

    public String startStrationName;

    public String endStationName;
}
