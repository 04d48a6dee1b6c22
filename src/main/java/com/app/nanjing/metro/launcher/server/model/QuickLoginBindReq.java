/*
 * Bind request pairing a loginKey with mobile, area and verification code strings.
 */
package com.app.nanjing.metro.launcher.server.model;

public class QuickLoginBindReq {
    public String loginSource;

    public String loginKey;

    public String area;

    public String mobile;

    public String verifCode;
}
