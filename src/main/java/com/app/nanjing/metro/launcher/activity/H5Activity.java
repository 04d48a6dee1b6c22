/*
 * Shows a web page inside an mPaaS H5 container page, with pull-to-refresh and a title bar that
 * follows loading. The page address comes from the "url" intent extra read in initData. A refresh
 * either creates the H5 page through loadPage or reloads the web view's current address. loadPage
 * swaps the container view for a new H5Page and registers NativeLoadingPlugin, whose page-finished
 * event copies the web page title into the title bar and ends both the loading indicator and the
 * refresh. The title-bar back button and the hardware back key share one rule: step back in web
 * history while possible, otherwise close the activity.
 */
package com.app.nanjing.metro.launcher.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.widget.mpaas.titlebar.MetroTitleBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

public class H5Activity extends BaseActivity {
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.layout_webView)
    FrameLayout layout_webView;
    private String url;
    /**
     * Null until loadPage creates a page; the back handlers, canRefresh and the refresh listener
     * test it for null before touching the web view.
     */
    private H5Page h5Page;
    private MetroTitleBar titleBar;


    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }


    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.title_news));
        titleBar = getTitleBar();
        // The loading indicator stays visible until the page-finished event or a failed network
        // check in loadPage hides it.
        titleBar.showLoading();
        titleBar.getBackButton().setOnClickListener( view -> {
            if (h5Page != null) {
                if (h5Page.getWebView().canGoBack())
                    h5Page.getWebView().goBack();
                else
                    finish();
            } else
                finish();

        });
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.color_1394fb);
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // Before the first page is created h5Page is null and refresh is allowed, so the
                // first load can start.
                try {
                    return h5Page == null || h5Page.getWebView().getScrollY() <= 0;
                } catch (Exception e) {

                }
                // Reached only when reading the web view's scroll position throws, and refresh is
                // then refused.
                return false;
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }

        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (h5Page == null) {
                loadPage(url);
            } else {

                // With a page already present, the refresh reloads whatever address the web view
                // shows now, which can differ from the starting url after in-page navigation,
                // instead of rebuilding the container page.
                String url = this.h5Page.getWebView().getUrl();
                h5Page.getWebView().loadUrl(url);
            }
        });
    }

    @Override
    public void initListener() {
    }

    public void loadPage(String url) {
        if (isNetworkAvailable()) {
            // Any previous page is exited and its view removed first, so at most one H5 page lives
            // in layout_webView.
            if (h5Page != null) {
                this.h5Page.exitPage();
                h5Page = null;
            }
            layout_webView.removeAllViews();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The H5 service is looked up from the mPaaS micro application context; if it is not
            // found no page is created, h5Page stays null and the loading state is left as it is.
            H5Service h5Service = (H5Service)
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                            H5Service.class.getName());
            H5Bundle h5Bundle = new H5Bundle();
            h5Bundle.setParams(bundle);
            if (h5Service != null) {
                h5Page = h5Service.createPage(this, h5Bundle);

                h5Page.getPluginManager().register(new NativeLoadingPlugin());
                layout_webView.addView(h5Page.getContentView());
            }


        } else {
            // Without a network the loading indicator and refresh animation are ended here, since
            // no page-finished event will follow.
            this.showInfoToast(getString(R.string.msg_not_network));
            titleBar.hideLoading();
            refreshLayout.finishRefresh();
        }
    }


    public class NativeLoadingPlugin extends H5SimplePlugin {

        @Override
        public void onPrepare(H5EventFilter filter) {
            filter.addAction("h5PageFinished");
        }

        @Override
        public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
            String type = event.getAction();
            if ("h5PageFinished".equals(type)) {
                setTitleBarText(h5Page.getWebView().getTitle());
                titleBar.hideLoading();
                refreshLayout.finishRefresh();
            }
            // Returns false, so this plugin does not consume the event.
            return false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press (ACTION_DOWN) of the back key is handled here; returning true consumes
        // the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (h5Page != null) {
                if (h5Page.getWebView().canGoBack())
                    h5Page.getWebView().goBack();
                else
                    finish();
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
