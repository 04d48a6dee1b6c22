/*
 * Quick-login result holding authToken, mobile, need_bind and loginKey as strings.
 */
package com.app.nanjing.metro.launcher.server.model;

public class QuickLoginModel {
    public String authToken;
    public String mobile;
    public String need_bind;
    public String loginKey;
}
