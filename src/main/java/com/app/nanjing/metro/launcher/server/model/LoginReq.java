/*
 * Login request body of five public strings, holding both verfiyCode and password.
 */
package com.app.nanjing.metro.launcher.server.model;

public class LoginReq {

    public String mobile;

    public String verfiyCode;

    public String password;

    public String loginSource;

    public String area;
}
