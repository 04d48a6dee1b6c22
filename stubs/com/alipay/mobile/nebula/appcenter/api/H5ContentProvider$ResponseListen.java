/*
 * Stand-in for the Nebula content provider's answer callback (outside code that can't be had), under
 * its compiled name as code built against Nebula names it: the resource the provider found, or null.
 */
package com.alipay.mobile.nebula.appcenter.api;

import android.webkit.WebResourceResponse;

public interface H5ContentProvider$ResponseListen {
    void onGetResponse(WebResourceResponse response);
}
