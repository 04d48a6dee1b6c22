/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): the fields every
 * operation model carries (app key, third-party flag, open-auth login with its token and user id).
 */
package com.alipay.android.phone.inside.api.model;

public class BaseOpenAuthModel {
    private String appKey;
    private boolean thirdPartyApp;
    private boolean openAuthLogin;
    private String authToken;
    private String alipayUserId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isThirdPartyApp() {
        return thirdPartyApp;
    }

    public void setThirdPartyApp(boolean thirdPartyApp) {
        this.thirdPartyApp = thirdPartyApp;
    }

    public boolean isOpenAuthLogin() {
        return openAuthLogin;
    }

    public void setOpenAuthLogin(boolean openAuthLogin) {
        this.openAuthLogin = openAuthLogin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }

    public void setAlipayUserId(String alipayUserId) {
        this.alipayUserId = alipayUserId;
    }
}
