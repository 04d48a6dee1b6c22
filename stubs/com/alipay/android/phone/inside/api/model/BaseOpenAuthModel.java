/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): the fields every
 * operation model carries (open-auth login with its token and user id; the app key and third-party
 * flag it is given are not kept).
 */
package com.alipay.android.phone.inside.api.model;

public class BaseOpenAuthModel {
    private boolean openAuthLogin;
    private String authToken;
    private String alipayUserId;

    public void setAppKey(String appKey) {
    }

    public void setThirdPartyApp(boolean thirdPartyApp) {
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
