/*
 * Shows the wallet screen in one of three states chosen from the isCert and isOpen extras.
 * Uncertified users see a custom layout whose button opens UserChooseCertifyActivity with
 * comefromkey 2. Certified users who have not opened see a layout whose button posts
 * openNanJingTicket and closes this screen. With both set, the wallet content shows under a
 * transparent title bar. initTitleBar relies on initWindow having already read the extras and
 * built statusLayoutManager.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.util.DensityUtil;
import com.app.nanjing.metro.launcher.util.StatusBarUtil;
import com.app.nanjing.metro.launcher.widget.BottomListDialog;
import com.app.nanjing.metro.launcher.widget.mpaas.titlebar.MetroTitleBar;

import java.util.ArrayList;
import java.util.List;

import me.bakumon.statuslayoutmanager.library.OnStatusChildClickListener;
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.view_status_bar_h)
    TextView view_status_bar_h;

    @BindView(R.id.ly_order_detail)
    RelativeLayout ly_order_detail;
    @BindView(R.id.tv_pay_no)
    TextView tv_pay_no;
    @BindView(R.id.ly_order_pay_type)
    RelativeLayout ly_order_pay_type;
    @BindView(R.id.tv_order_pay_type)
    TextView tv_order_pay_type;
    @BindView(R.id.ly_root)
    RelativeLayout ly_root;

    private StatusLayoutManager statusLayoutManager;

    /**
     * Both default to false when the extras are missing, which selects the uncertified layout.
     */
    private boolean certified;
    private boolean busCardOpened;

    @Override
    public int getLayoutId() {
        return 604241927;
    }

    @Override
    public void initWindow() {
        setStatusBarTransparent();
        certified = getIntent().getBooleanExtra("isCert", false);
        busCardOpened = getIntent().getBooleanExtra("isOpen", false);

        // The status layout wraps the scroll view; only clicks inside the custom layouts act, and
        // the empty and error handlers do nothing.
        statusLayoutManager = initStatusLayout(findView(R.id.scrollView))
                .setOnStatusChildClickListener(new OnStatusChildClickListener() {
                    @Override
                    public void onEmptyChildClick(View view) {

                    }

                    @Override
                    public void onErrorChildClick(View view) {

                    }

                    @Override
                    public void onCustomerChildClick(View view) {
                        // The two ids belong to different custom layouts, so at most one of these
                        // checks matches a click.
                        if (view.getId() == R.id.btn_go_cert) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("comefromkey", 2);
                            launchActivityWithExtras(UserChooseCertifyActivity.class, bundle);
                        }

                        if (view.getId() == R.id.btn_go_ticket) {
                            postEvent(new EventManager.openNanJingTicket());
                            finish();
                        }
                    }
                })
                .build();
    }

    @Override
    public void initTitleBar() {
        setTitleBarText(getResources().getString(604373122));
        
        // Each custom layout is shown with just its own button id registered for clicks, so
        // onCustomerChildClick only ever receives that button.
        if (!certified) {
            // 未认证
            setStatusBarColor(604438787);
            statusLayoutManager.showCustomLayout(604241967, new int[]{R.id.btn_go_cert});
        } else if (!busCardOpened) {
            // 已认证未开通南京通
            setStatusBarColor(604438787);
            statusLayoutManager.showCustomLayout(604241968, new int[]{R.id.btn_go_ticket});
        } else {
            // 已认证已开通南京通
            MetroTitleBar tbBar = getTitleBar();
            tbBar.setBackgroundColor(Color.TRANSPARENT);
            tbBar.setBackBtnInfo(getResources().getDrawable(604110885));
            tbBar.setTitleTextColor(Color.WHITE);
            // Copies the spacer's current params and adds a top margin equal to
            // StatusBarUtil.getStatusBarHeight passed through dp2px, so content starts below the
            // transparent status bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view_status_bar_h.getLayoutParams());
            params.setMargins(0, DensityUtil.dp2px(this, StatusBarUtil.getStatusBarHeight(this)), 0, 0);
            view_status_bar_h.setLayoutParams(params);
        }
    }

    @Override
    public void initView() {

        ly_order_pay_type.setVisibility(View.GONE);

        ly_order_detail.setOnClickListener(view -> launchActivity(TransactionDetailsActivity.class));

        ly_order_pay_type.setOnClickListener(view -> showPayTypeDialog());

    }


    /**
     * The options list is built on each call, and the chosen position indexes that same list to
     * set the pay-type label.
     */
    public void showPayTypeDialog() {
        List<String> checkedItems = new ArrayList<>();
        checkedItems.add("支付宝先乘后付");
        checkedItems.add("微信支付");
        BottomListDialog listDialog = new BottomListDialog(this, checkedItems, position -> tv_order_pay_type.setText(checkedItems.get(position)));
        listDialog.show();
    }

    @Override
    public void initData() {
        tv_pay_no.setVisibility(View.GONE);
    }
}
