/*
 * Stand-in for the Huawei HMS SDK (outside code that can't be had): the push API. Without the HMS
 * core service a token request answers with no token.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(ApiClient client) {
            return () -> new TokenResult(null);
        }
    }
}
