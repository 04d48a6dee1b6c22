/*
 * Shows an about screen with the app icon and version label, plus rows that open web pages in
 * H5Activity, open an app-market search for this package, or check for an upgrade. The upgrade
 * check runs only when the network is available and both storage permissions are held. It starts
 * either straight from the click or later through onPermissionsGranted with request id 0x01.
 * checkUpgrade fetches the upgrade result on a new thread, stores it in upgradeRes, and posts
 * message 0x01 to updateHandler, which builds and shows an UpdateDialog from that shared field.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.H5Activity;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.glide.GlideUtil;
import com.app.nanjing.metro.launcher.log.LogUtil;
import com.app.nanjing.metro.launcher.util.AppUtil;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.NetworkUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;
import com.app.nanjing.metro.launcher.util.ResUtils;
import com.app.nanjing.metro.launcher.widget.update.UpdateDialog;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;

import java.util.List;

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.ly_update)
    RelativeLayout ly_update;
    @BindView(R.id.ly_use_help)
    RelativeLayout ly_use_help;
    @BindView(R.id.ly_user_agreement)
    RelativeLayout ly_user_agreement;
    @BindView(R.id.ly_function_introduction)
    RelativeLayout ly_function_introduction;
    @BindView(R.id.ly_go_evaluate)
    RelativeLayout ly_go_evaluate;
    @BindView(R.id.icon_image)
    ImageView icon_image;
    @BindView(R.id.txt_ver)
    TextView txt_ver;

    /**
     * Written by the worker thread in checkUpgrade and read by updateHandler; it stays null until
     * a fetch returns a result, and each later check overwrites it.
     */
    private ClientUpgradeRes upgradeRes;
    /**
     * Holds the most recently shown dialog; each handled 0x01 message replaces it with a new
     * instance.
     */
    private UpdateDialog updateDialog;

    @Override
    public int getLayoutId() {
        return 604241920;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(604438787);
    }

    @Override
    public void initTitleBar() {
        setTitleBarText(getString(604373112));
    }

    @Override
    public void onPermissionsGranted(int requestId, List<String> perms, boolean isAllGranted) {
        super.onPermissionsGranted(requestId, perms, isAllGranted);
        // Request id 0x01 matches the id the update row passes to checkPermissions; other ids, and
        // grants that leave any permission missing, get only the base-class handling.
        switch (requestId) {
            case 0x01:
                if (isAllGranted) {
                    checkUpgrade();
                }
                break;
        }
    }

    /**
     * Shows the loading indicator, then calls fastGetClientUpgradeRes on a new thread so the
     * blocking call stays off the main thread. Loading is dismissed whether or not a result comes
     * back. Only a non-null result is logged and handed to updateHandler as message 0x01, so a
     * null result ends the check with no dialog.
     */
    private void checkUpgrade() {
        showLoading();
        final MPUpgrade upgrade = new MPUpgrade();
        new Thread() {
            @Override
            public void run() {
                upgradeRes = upgrade.fastGetClientUpgradeRes();
                dismissLoading();
                if (null != upgradeRes) {
                    LogUtil.info("update_info", "guideMemo:" + upgradeRes.guideMemo
                            + "memo:" + upgradeRes.memo
                            + ",downloadURL:" + upgradeRes.downloadURL
                            + ",newestVersion:" + upgradeRes.newestVersion
                            + ",upgradeVersion:" + upgradeRes.upgradeVersion
                            + ",resultStatus:" + upgradeRes.resultStatus);
                    // obtainMessage takes a pooled Message already targeted at updateHandler; what
                    // = 0x01 is the only code the callback acts on.
                    Message message = updateHandler.obtainMessage();
                    message.what = 0x01;
                    updateHandler.sendMessage(message);
                }
            }
        }.start();
    }

    // 更新UI操作，在UI主线程中！
    private Handler updateHandler = new Handler(new Handler.Callback() {
        // Re-checks upgradeRes before building the dialog; returning false lets the Handler's own
        // handleMessage run as well, which does nothing by default.
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0x01) {
                if (upgradeRes != null) {
                    updateDialog = new UpdateDialog(AboutUsActivity.this, upgradeRes, true);
                    updateDialog.showUpdateDialog();
                }
            }
            return false;
        }
    });

    @Override
    public void initView() {

        // The icon drawable is found by its resource name "ic_launcher" through ResUtils instead
        // of a compiled id, then displayed through GlideUtil.
        GlideUtil.loadDrawable(this, getResources().getDrawable(ResUtils.getResourceId(this, "drawable", "ic_launcher")), icon_image);
        txt_ver.setText("Version  " + AppUtil.getAppVersionName(this));
        // Without a network connection the click only shows an error toast and never asks for
        // permissions.
        ly_update.setOnClickListener(view -> {
            if (NetworkUtil.isNetworkAvailable(AboutUsActivity.this)) {
                // checkPermissions returning true means both storage permissions are already held;
                // otherwise the check waits for onPermissionsGranted with id 0x01.
                if (PermissionRequesUtil.checkPermissions(AboutUsActivity.this, 
                        0x01, 
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    checkUpgrade();
                }
            } else {
                showErrorToast(getString(604373045));
            }
        });

        // The three web rows differ only in which Constant URL is put under the key "url" for
        // H5Activity.
        ly_use_help.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", Constant.tertiaryUrl);
            launchActivityWithExtras(H5Activity.class, bundle);
        });

        ly_user_agreement.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", Constant.secondaryUrl);
            launchActivityWithExtras(H5Activity.class, bundle);
        });

        ly_function_introduction.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", Constant.primaryUrl);
            launchActivityWithExtras(H5Activity.class, bundle);
        });

        ly_go_evaluate.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=" + AppUtil.getPackageName(AboutUsActivity.this)));
                startActivity(intent);
            } catch (Exception e) {
                showInfoToast(getString(604373110));
            }
        });

    }

    @Override
    public void initData() {

    }
}
