/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): a page: a WebView showing the
 * bundle's "url" that sends "h5PageStarted" and "h5PageFinished" to its plugins, with its bridge to
 * the page's script.
 */
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class H5Page implements H5BridgeContext {
    private final WebView webView;
    private final H5PluginManager pluginManager = new H5PluginManager();
    private final H5Bridge bridge;

    public H5Page(Activity activity, H5Bundle bundle) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        bridge = new H5Bridge(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pluginManager.dispatch(new H5Event("h5PageStarted", H5Page.this), H5Page.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pluginManager.dispatch(new H5Event("h5PageFinished", H5Page.this), H5Page.this);
            }
        });
        webView.loadUrl(bundle.getParams().getString("url"));
    }

    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    public H5Bridge getBridge() {
        return bridge;
    }

    public View getContentView() {
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void exitPage() {
        pluginManager.release();
        webView.destroy();
    }
}
