/*
 * Fragment that shows one Alipay option for opening the Hangzhou transit code and hands clicks to
 * BusGenOpenHangZhouPresenter. On each show it displays a toast the presenter left pending, then
 * lets the presenter check for a card to bind. showSuccess replaces the list with a success
 * message and drops the presenter.
 */
package com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.util.ScreenUtils;
import com.app.nanjing.metro.launcher.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HangZhouOpenFragment extends BaseFragment {

    @BindView(R.id.recy_open_list)
    RecyclerView recyOpenList;
    @BindView(R.id.success_layout)
    View successLayout;
    @BindView(R.id.tv_open_tips)
    TextView tvOpenTips;

    /**
     * Adapter over a single "aliPay" entry that draws the Alipay banner.
     */
    private BaseQuickAdapter<String, BaseViewHolder> adapter;

    /**
     * Created in initView, set to null by showSuccess, and recreated on click if missing.
     */
    private BusGenOpenHangZhouPresenter presenter;

    /**
     * Set by the presenter before it launches the SDK, and passed to onVisibilityChanged on every
     * show.
     */
    private boolean visible;
    /**
     * Message saved by the presenter while the page is not shown. It is shown and cleared in
     * onFragmentShow.
     */
    private String pendingToast;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hang_zhou_open;
    }

    public static HangZhouOpenFragment newInstance() {

        Bundle args = new Bundle();

        HangZhouOpenFragment fragment = new HangZhouOpenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        presenter = new BusGenOpenHangZhouPresenter(HangZhouOpenFragment.this);
        List<String> list = new ArrayList<>();
        list.add("aliPay");
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_open_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                //设置图片大小
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.getView(R.id.img_net_image).getLayoutParams();
                // Width is the screen width minus 30dp, and height keeps a 3.89:1 ratio. For
                // example, a 1080px screen at density 3 gives 990px by 254px.
                int itemWidth = ScreenUtils.getScreenWidth(mContext) - DensityUtil.dp2px(30.0F);
                layoutParams.width = itemWidth;
                layoutParams.height = (int) (itemWidth / 3.89);
                helper.getView(R.id.img_net_image).setLayoutParams(layoutParams);

                if (StringUtils.isEqual(item, "aliPay")) {
                    helper.setBackgroundRes(R.id.img_net_image, R.mipmap.image_pay_alipay);
                }

            }
        };

        recyOpenList.setAdapter(adapter);
        recyOpenList.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // showSuccess nulls the presenter, so a click afterwards starts again with a new
                // presenter that has no cached credentials.
                if (presenter == null)
                    presenter = new BusGenOpenHangZhouPresenter(HangZhouOpenFragment.this);
                presenter.startOpen();
            }
        });

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // A pending toast is shown once and then cleared, so later shows do not repeat it.
        if (!TextUtils.isEmpty(pendingToast)) {
            showToastOnUi(pendingToast);
            pendingToast = "";
        }
        // After showSuccess the presenter is null, so later shows no longer check for a card.
        if (presenter != null)
            presenter.onVisibilityChanged(visible);
    }

    public void setPageVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPendingToast(String pendingToast) {
        this.pendingToast = pendingToast;
    }

    /**
     * Dropping the presenter here also stops checks and opens on later shows until a click creates
     * a new one.
     */
    public void showSuccess() {
        presenter = null;
        recyOpenList.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        tvOpenTips.setText(String.format(getString(R.string.success_open_tips), getString(R.string.alipay_title)));
        ((ThirdCityOpenActivity) activity).setTitle(getString(R.string.success_open_title));
    }

    @OnClick(R.id.ibt_back)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibt_back:
                activity.finish();
                break;
        }

    }
}
