/*
 * Device report body of eight strings: app version, channel, connection type, model, delivery
 * token and device identifiers.
 */
package com.app.nanjing.metro.launcher.server.model;

public class ReportReq {

    public String appVersion;

    public String channel;

    public String connectType;

    public String model;

    public String deliveryToken;

    public String imei;

    public String imsi;

    public String osType;

}
