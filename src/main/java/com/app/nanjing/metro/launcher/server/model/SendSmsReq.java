/*
 * SMS send request made of three strings: secnes, mobile and area.
 */
package com.app.nanjing.metro.launcher.server.model;

public class SendSmsReq {

    public String secnes;

    public String mobile;

    public String area;
}
