/*
 * Shows transaction history for one city by placing a city-specific bill fragment in the
 * fl_content container. initData reads the current city from UserInfoSP, and initListener picks
 * NanJingBillFragment, ShangHaiBillFragment or HangZhouBillFragment and adds that city's name to
 * the title. The title bar's right button fetches the user's connected-city status from the server
 * and opens a city picker. Choosing a city calls switchCity, which removes the shown fragment and
 * adds one for the new code.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.alipay.mobile.antui.screenadpt.AUScreenAdaptTool;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.mine.bill.HangZhouBillFragment;
import com.app.nanjing.metro.launcher.activity.mine.bill.NanJingBillFragment;
import com.app.nanjing.metro.launcher.activity.mine.bill.ShangHaiBillFragment;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusModel;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.StringUtils;
import com.app.nanjing.metro.launcher.widget.dialog.SwitchCityDialog;

public class TransactionDetailsActivity extends BaseActivity {

    @BindView(R.id.fl_content)
    FrameLayout flContent;

    /**
     * City code read once in initData; switchCity receives its code as a parameter and does not
     * update this field.
     */
    private String cityCode;
    /**
     * Fragment currently placed in fl_content, or null while the code has matched none of the
     * three known CityCode values.
     */
    private BaseFragment fragment;
    /**
     * Created once, from the first successful response's data; later opens reuse it along with the
     * data it was built with.
     */
    private SwitchCityDialog cityDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_details;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.color_white);
        cityCode = UserInfoSP.getInstance().getCurrentCity();


    }

    @Override
    public void initTitle() {
        getTitleBar().setRightButtonText(getString(R.string.n_switch_city));
        getTitleBar().setRightButtonTextStyle(AUScreenAdaptTool.getApFromDimen(this, R.dimen.title_text_size), getResources().getColor(R.color.text_color_dark), true);

    }

    @Override
    public void initView() {

        // Each press asks the server again, even when the dialog already exists.
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchCityDialog();
            }
        });


    }

    public void showSwitchCityDialog() {
        // The dialog appears only after the status call succeeds; if the call fails, nothing
        // opens.
        DataService.getInstance().getConnectCityUserStatus(new RpcObserver<ConnectCityUserStatusResponse>(this,true) {
            @Override
            protected void onSuccess(ConnectCityUserStatusResponse ConnectCityUserStatusResponse) {
                if(cityDialog == null){
                    cityDialog = new SwitchCityDialog(TransactionDetailsActivity.this, new SwitchCityDialog.OnSelectListener() {
                        @Override
                        public void OnSureClick(ConnectCityUserStatusModel model) {
                            switchCity(model.cityCode);
                        }
                    }, ConnectCityUserStatusResponse.data);
                }
                cityDialog.show();
            }
        });

    }

    @Override
    public void initListener() {
        // Relies on cityCode having been read by initData; the transaction is committed only if a
        // fragment was chosen.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Compares the code with each CityCode value in turn. For example, a stored code equal to
        // CityCodeSh.getCityCode() yields ShangHaiBillFragment and a title with the city_name_sh
        // string in parentheses. A code matching none leaves the fragment null and the title
        // unchanged.
        if (StringUtils.isEqual(cityCode, CityCode.CityCodeNj.getCityCode())) {
            fragment = new NanJingBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_nj) + ")");

        } else if (StringUtils.isEqual(cityCode, CityCode.CityCodeSh.getCityCode())) {
            fragment = new ShangHaiBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_sh) + ")");

        } else if (StringUtils.isEqual(cityCode, CityCode.CityCodeHz.getCityCode())) {
            fragment = new HangZhouBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_hz) + ")");

        }
        if (fragment != null) {
            transaction.add(R.id.fl_content, fragment);
            transaction.commit();
        }
    }


    /**
     * Removal and addition are committed as two separate transactions on the same FragmentManager,
     * so the remove is queued before the add.
     */
    public void switchCity(String cityCode) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // If no fragment was ever created, fragment is null and there is nothing to remove.
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commit();
        }
        // Same three-way choice and title format as in initListener.
        if (StringUtils.isEqual(cityCode, CityCode.CityCodeNj.getCityCode())) {
            fragment = new NanJingBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_nj) + ")");

        } else if (StringUtils.isEqual(cityCode, CityCode.CityCodeSh.getCityCode())) {
            fragment = new ShangHaiBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_sh) + ")");

        } else if (StringUtils.isEqual(cityCode, CityCode.CityCodeHz.getCityCode())) {
            fragment = new HangZhouBillFragment();
            setTitleBarText(getString(R.string.title_transaction_details) + "(" + getString(R.string.city_name_hz) + ")");

        }
        if (fragment != null) {
            // A fresh transaction is needed because the first one has already been committed.
            FragmentTransaction transaction2 = fragmentManager.beginTransaction();
            transaction2.add(R.id.fl_content, fragment);
            transaction2.commit();
        }
    }

}
