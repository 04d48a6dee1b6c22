/*
 * Parses the Alipay auth result map into four strings, each null when missing. Example: result
 * `result_code="200"&auth_code="abc"` with removeBrackets true gives resultCode "200" and authCode
 * "abc".
 */
package com.app.nanjing.metro.launcher.activity.login.thirdparty.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果:resultStatus 和 result;result 为 "k=v&k=v" 形式,
 * 从中取出 result_code 和 auth_code。removeBrackets 为 true 时去掉值两端的引号。
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null, which LoginActivity treats as a failed auth.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            // Pieces without '=' are skipped; a repeated key keeps its last value.
            if (index < 0) {
                continue;
            }
            // Splitting at the first '=' keeps any later '=' inside the value.
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            // Only a value quoted at both ends is stripped, so a lone `"` is kept as is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
