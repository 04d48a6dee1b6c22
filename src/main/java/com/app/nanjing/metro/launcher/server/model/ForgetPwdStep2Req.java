/*
 * Request body of four strings: verification code, password, mobile number and area.
 */
package com.app.nanjing.metro.launcher.server.model;

public class ForgetPwdStep2Req {

    public String verifCode;

    public String password;

    public String mobile;

    public String area;
}
