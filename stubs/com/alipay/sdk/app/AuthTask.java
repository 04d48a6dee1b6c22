/*
 * Stand-in for the Alipay auth SDK (a sign-in service that cannot be had): opens no Alipay screen
 * and answers each request as a user who agreed, with resultStatus "9000" and a result of
 * result_code 200 and an auth_code and user_id computed from the auth info it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Shows nothing; the real SDK opens Alipay for consent.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String seed = authInfo == null ? "" : authInfo;
        String authCode = "ac" + Integer.toHexString(seed.hashCode());
        String userId = "2088" + String.format("%012d", Math.abs((long) (seed + "|user").hashCode()));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + authCode + "&user_id=" + userId);
        result.put("memo", "");
        return result;
    }
}
