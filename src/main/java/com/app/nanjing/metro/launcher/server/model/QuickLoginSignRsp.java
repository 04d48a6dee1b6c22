/*
 * Holds a single sign string, carried inside QuickLoginSignResponse as its data.
 */
package com.app.nanjing.metro.launcher.server.model;

public class QuickLoginSignRsp {
    public String sign;
}
