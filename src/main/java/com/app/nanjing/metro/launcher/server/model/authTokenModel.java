/*
 * Holds the authToken string returned in login, bind and register data.
 */
package com.app.nanjing.metro.launcher.server.model;

public class authTokenModel {
    public String authToken;
}
