/*
 * User profile of eleven strings, from names, id, mobile and avatar to account id, identity code,
 * cert fields and openBusCard, returned in GetUserInfoRsp.
 */
package com.app.nanjing.metro.launcher.server.model;

public class userInfoModel {

    public String nick_name;

    public String real_name;

    public String user_id;

    public String user_mobile;

    public String avatar;

    public String area;

    public String metroAccountId;

    public String identity_code;

    public String user_cert_status;//验证状态  normal 已验证

    public String cert_type;

    public String openBusCard;//是否开通城市卡
}
