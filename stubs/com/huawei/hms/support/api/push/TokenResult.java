/*
 * Stand-in for the Huawei HMS SDK (outside code that can't be had): the answer to a token request.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final TokenRes tokenRes;

    public TokenResult(TokenRes tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }

    public static class TokenRes {
        private int retCode;

        public int getRetCode() {
            return retCode;
        }
    }
}
