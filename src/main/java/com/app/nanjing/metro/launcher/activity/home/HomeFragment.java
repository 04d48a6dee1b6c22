/*
 * Hosts a fixed web address in an mPaaS H5 container page inside the home tab, reloaded through
 * pull-to-refresh. Each refresh calls loadHomePage, which discards any existing page, builds a new
 * one from url and registers NativeLoadingPlugin. That plugin ends the refresh animation when the
 * page-finished event arrives. The scroll boundary decider allows a pull only while the web view
 * is scrolled to its top.
 */
package com.app.nanjing.metro.launcher.activity.home;

import android.os.Bundle;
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
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.layout_webView)
    FrameLayout layout_webView;
    private String url="http://www.baidu.com";
    /**
     * Null until loadHomePage creates a page, and replaced on each refresh that passes the network
     * check.
     */
    private H5Page h5Page;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    public void initView() {

        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                try {
                    return h5Page.getWebView().getScrollY() <= 0;
                } catch (Exception e) {

                }
                // While h5Page is still null the call above throws, the exception is swallowed and
                // false is returned here, so pulling is refused until a page exists.
                return false;
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }

        });
        // Every refresh rebuilds the whole H5 page rather than reloading the web view.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            loadHomePage();
        });

    }

    @Override
    public void initData() {
    }

    public void loadHomePage() {
        if (isNetworkAvailable()) {
            // Exiting and removing the old page first keeps at most one page in layout_webView.
            if (h5Page != null) {
                this.h5Page.exitPage();
                h5Page = null;
            }
            layout_webView.removeAllViews();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            H5Service h5Service = (H5Service)
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                            H5Service.class.getName());
            H5Bundle h5Bundle = new H5Bundle();
            h5Bundle.setParams(bundle);

            // The page is created against the host activity; without the H5 service nothing is
            // added and the refresh is not ended here.
            if (h5Service != null) {
                h5Page = h5Service.createPage(activity, h5Bundle);
                h5Page.getPluginManager().register(new NativeLoadingPlugin());
                layout_webView.addView(h5Page.getContentView());
            }

        } else {
            // With no network the refresh is ended at once, since no page-finished event will
            // follow.
            refreshLayout.finishRefresh();
            showTip(getString(R.string.msg_not_network));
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
                refreshLayout.finishRefresh();
            }
            // Returns false, leaving the event unconsumed by this plugin.
            return false;
        }
    }

}
