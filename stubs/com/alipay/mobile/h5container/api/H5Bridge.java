/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): a page's bridge to its
 * script. An event sent to the page is dispatched on its document as a DOM event named by the
 * action, with the parameters as its detail.
 */
package com.alipay.mobile.h5container.api;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class H5Bridge {
    private final WebView webView;

    H5Bridge(WebView webView) {
        this.webView = webView;
    }

    public void sendToWeb(String action, JSONObject param, ValueCallback<String> callback) {
        webView.evaluateJavascript("document.dispatchEvent(new CustomEvent(" + JSON.toJSONString(action)
                + ", {detail: " + (param == null ? "{}" : param.toJSONString()) + "}));", callback);
    }
}
