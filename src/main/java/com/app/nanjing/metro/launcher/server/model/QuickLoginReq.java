/*
 * Quick-login request made of an authCode string and a loginSource string.
 */
package com.app.nanjing.metro.launcher.server.model;

public class QuickLoginReq {
    public String authCode;

    public String loginSource;
}
