/*
 * One trip record of strings: paid amount, entry and exit times, station names.
 */
package com.app.nanjing.metro.launcher.server.model;

public class BillModel {

    public String payRealAmount;

    public String inStationTime;

    public String outStationTime;

    public String inStationName;

    public String outStationName;
}
