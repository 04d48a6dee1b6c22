/*
 * Profile update request carrying a nickname string and an avatar string.
 */
package com.app.nanjing.metro.launcher.server.model;

public class UpdateUserInfoReq {
    public String nickname;
    public String avatar;
}
