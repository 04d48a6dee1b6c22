/*
 * Shows a full-screen page that lets the user download and install the named bundles, then reports
 * the outcome to whoever called startPage. startPage parks the caller's callback in a static token
 * map, and the activity claims it in onCreate. Button clicks, download callbacks and the
 * background install all change the page through postState. postState queues the switch on
 * handler, so onStateChanged and its dialogs and view updates run one at a time on that looper.
 * Each outcome is also written as a behavior event by reportError.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DRConstants;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseApi;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseCallBack;
import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseModelHelper;
import com.alipay.android.phone.mobilecommon.dynamicrelease.Drawables;
import com.alipay.android.phone.mobilecommon.dynamicrelease.Ids;
import com.alipay.android.phone.mobilecommon.dynamicrelease.Layouts;
import com.alipay.android.phone.mobilecommon.dynamicrelease.Strings;
import com.alipay.mobile.antui.basic.AUButton;
import com.alipay.mobile.antui.basic.AUImageView;
import com.alipay.mobile.antui.basic.AUTextView;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.antui.load.AULineProgressBar;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插件下载安装界面。
 */
public class BundleDownloadPage extends BaseActivity {

    public static final String     TAG = "BundleDownloadPage";

    /**
     * Created along with the activity, so it posts to the main looper; every state switch and
     * progress update runs there.
     */
    Handler                        handler = new Handler();
    private AUImageView            imageView;
    private AUTextView             titleView;
    private AUTextView             subTitleView;
    private AULineProgressBar      progressBar;
    private AUTextView              downloadInfoView;
    private AUButton               mainButton;
    private AUButton               skipButton;
    private TextView               cancelButton;
    private AUNoticeDialog         noticeDialog;

    /**
     * Filled by formatSize once the download reports the bundle size; until then the progress text
     * shows 0.00 in MB.
     */
    private float sizeValue = 0;
    private String sizeUnit = "MB";

    BundleDownloadPageConfig       config;
    private BundleDownloadPage.OnClickListener clickListener = new OnClickListener();
    BundleDownloadPageCallback     callback;

    /**
     * Incremented before each use, so the first token is 1 and the default of 0 read in onCreate
     * never matches a stored callback.
     */
    private static int tokenSeed = 0;
    /**
     * Static, and so shared by every launch; it hands each callback from startPage to the activity
     * instance that startPage launches, and onCreate removes each entry when it claims it.
     */
    private static SparseArray<BundleDownloadPageCallback> callbacks = new SparseArray<BundleDownloadPageCallback>();

    private enum STATE {
        //未下载状态
        NO_DOWNLOAD,
        //下载中状态
        DOWNLOADING,
        //取消中状态
        CANCELING,
        //安装状态
        INSTALLING,
        //跳过中状态
        SKIPING,
        //下载失败
        DOWNLOAD_FAILED,
        //安装失败
        INSTALL_FAILED,
        //安装结束
        FINISH,
        //错误导致安装终止
        ERR_EXIT,
    }

    /**
     * 退出界面（例如按back键）时若未处于FINISH或ERR_EXIT，调用exitWithError切换到ERR_EXIT状态。
     */
    STATE state = STATE.NO_DOWNLOAD;
    //传给requireBundle的下载回调
    BundleDownloadPage.DRCallBack downloadCallBack = new DRCallBack();

    /**
     * 使用该界面的标准函数。
     */
    public static void startPage(BundleDownloadPageConfig config, BundleDownloadPageCallback callback) {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), BundleDownloadPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tokenSeed++;
        callbacks.put(tokenSeed, callback);
        intent.putExtra("download_page_config", config);
        intent.putExtra("download_page_token", tokenSeed);
        context.startActivity(context.getTopApplication(), intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config must be present, because initViews and most state handlers dereference it
        // without a null check.
        config = (BundleDownloadPageConfig) getIntent().getParcelableExtra("download_page_config");
        int token = getIntent().getIntExtra("download_page_token", 0);
        // Each entry is removed on first use, so a recreated activity with the same token gets a
        // null callback and reports to no one.
        callback = callbacks.get(token);
        callbacks.remove(token);
        setContentView(Layouts.activity_bundle_download);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving after the install finished reports onFinish, whether by the finish button or
        // by back; leaving in any state other than FINISH or ERR_EXIT reports error code 3.
        if (state == STATE.FINISH) {
            AsyncTaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }, BundleDownloadPageCallback.class.getSimpleName());
        } else if (state != STATE.ERR_EXIT) {
            exitWithError(3, "user back");
        }
    }

    private void initViews() {
        imageView = (AUImageView) findViewById(Ids.img);
        titleView = (AUTextView) findViewById(Ids.title);
        progressBar = (AULineProgressBar) findViewById(Ids.progress);
        subTitleView = (AUTextView) findViewById(Ids.subTitle);
        mainButton = (AUButton) findViewById(Ids.mainButton);
        skipButton = (AUButton) findViewById(Ids.skipButton);
        cancelButton = (AUButton) findViewById(Ids.cancelButton);
        downloadInfoView = (AUTextView) findViewById(Ids.downloadInfo);

        mainButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // The image shares the listener, but its id matches none of the branches in onClick, so
        // tapping it does nothing.
        imageView.setOnClickListener(clickListener);

        if (config.canSkip) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(config.title)){
            titleView.setText(config.title);
        }

        if (!TextUtils.isEmpty(config.subTitle)){
            subTitleView.setText(config.subTitle);
        }

        progressBar.setProgress(0);
        // A maximum of 100 matches updateProgress, which turns the fractional progress into a
        // whole percent.
        progressBar.setMax(100);
    }

    //一个跳转/切换状态的超简单实现。
    class OnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == Ids.mainButton) {
                onMainButtonClick();
            } else if (view.getId() == Ids.skipButton) {
                onSkipClick();
            } else if (view.getId() == Ids.cancelButton) {
                onCancelClick();
            }
        }
    }

    /**
     * 主按钮：NO_DOWNLOAD->DOWNLOADING，FINISH时关闭界面，onDestroy通知调用方
     */
    final void onMainButtonClick() {
        // In any other state the main button is ignored; in FINISH it only closes the page, and
        // onDestroy then sends onFinish.
        if (state == STATE.NO_DOWNLOAD) {
            postState(STATE.DOWNLOADING);
        }else if(state == STATE.FINISH){
            LoggerFactory.getTraceLogger().debug(TAG, "onFinishClick " + config.bundleNames);
            finish();
        }
    }

    /**
     * 跳过：NO_DOWNLOAD->SKIPING
     */
    final void onSkipClick() {
        if (state == STATE.NO_DOWNLOAD) {
            postState(STATE.SKIPING);
        }
    }

    //取消：DOWNLOADING->CANCELING
    final void onCancelClick() {
        if (state == STATE.DOWNLOADING) {
            postState(STATE.CANCELING);
        }
    }

    /**
     * The ERR_EXIT check happens when posting; the switch itself and onStateChanged run later on
     * the handler's looper. The method is synchronized because the background install task in
     * startInstall also calls it from the executor thread.
     */
    private synchronized void postState(final STATE state) {
        if (this.state == STATE.ERR_EXIT) {
            LoggerFactory.getTraceLogger().warn(TAG, "setState but already err exit " + state);
        } else {
            handler.post(new Runnable() {
                public void run() {
                    // oldState lets startDownload tell a fresh start or a retry apart from a
                    // return out of the cancel dialog.
                    STATE oldState = BundleDownloadPage.this.state;
                    BundleDownloadPage.this.state = state;
                    onStateChanged(oldState, state);
                }
            });
        }
    }

    //下载状态机
    private void onStateChanged(STATE oldState, STATE newState) {
        LoggerFactory.getTraceLogger().debug(TAG, "setState from " + oldState + " to " + newState + " " + config.bundleNames);
        // NO_DOWNLOAD and ERR_EXIT have no case, so switching to them only writes the log line
        // above.
        switch (newState) {
            case DOWNLOADING:
                startDownload(oldState);
                break;
            case SKIPING:
                showSkipDialog();
                break;
            case CANCELING:
                showCancelDialog();
                break;
            case INSTALLING:
                startInstall();
                break;
            case FINISH:
                showFinishState();
                break;
            case INSTALL_FAILED:
                showInstallFailedDialog();
                break;
            case DOWNLOAD_FAILED:
                showDownloadFailedDialog();
                break;
        }
    }

    private void showSkipDialog() {
        String skipMessage = TextUtils.isEmpty(config.skipContent) ? getString(Strings.skip_info) : config.skipContent;
        // The positive button confirms the skip and leaves with code 3; the negative button
        // returns to DOWNLOADING, which startDownload accepts from SKIPING and so begins the
        // download.
        AUNoticeDialog dialog = new AUNoticeDialog(this, "", skipMessage, getString(Strings.skip_confirm), getString(Strings.no_skip), false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithError(3, "user cancel skip");
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postState(STATE.DOWNLOADING);
            }
        });
        dialog.show();
    }

    private synchronized void showCancelDialog() {
        // The dialog is built once and reused on later cancels; startInstall and showFinishState
        // dismiss it if the download ends while it is open.
        if (noticeDialog == null) {
            AUNoticeDialog dialog = new AUNoticeDialog(this, "", getString(Strings.cancel_info), getString(Strings.goon_download), getString(Strings.cancel_confirm), false);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going on returns to DOWNLOADING with oldState CANCELING, which startDownload
                    // ignores, so the running download simply continues and the downloading views
                    // stay as they were.
                    postState(STATE.DOWNLOADING);
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling leaves with code 4; exitWithError also flags downloadCallBack as
                    // cancelled.
                    exitWithError(4, "user cancel download");
                }
            });
            dialog.show();
            noticeDialog = dialog;
        } else {
            noticeDialog.show();
        }
    }

    private void showDownloadFailedDialog() {
        AUNoticeDialog dialog = new AUNoticeDialog(this, getString(Strings.download_failed), getString(Strings.download_failed_info), getString(Strings.download_retry), getString(Strings.exit), false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes back to DOWNLOADING from DOWNLOAD_FAILED, one of the states from
                // which startDownload issues a new request; exiting reports code 10.
                postState(STATE.DOWNLOADING);
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithError(10, "user exit download failed");
            }
        });
        dialog.show();
    }

    private void showInstallFailedDialog() {
        AUNoticeDialog dialog = new AUNoticeDialog(this, getString(Strings.install_failed), getString(Strings.install_failed_info), getString(Strings.install_retry), getString(Strings.exit), false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying re-enters startInstall, which runs installBundle again on the executor;
                // exiting reports code 9.
                postState(STATE.INSTALLING);
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithError(9, "user exit install failed");
            }
        });
        dialog.show();
    }

    private void startDownload(STATE oldState) {
        // Only a first start, a start after declining to skip, or a retry after a failure begins a
        // download here.
        if (oldState == STATE.NO_DOWNLOAD || oldState == STATE.SKIPING || oldState == STATE.DOWNLOAD_FAILED) {
            // Bundles already on the device skip the request and go straight to INSTALLING,
            // through another posted switch.
            if (DynamicReleaseApi.getInstance(getApplicationContext()).isBundleExist(config.bundleNames)) {
               //已经下载直接切换状态到安装
               postState(STATE.INSTALLING);
            } else {
                // Progress and completion come back through downloadCallBack; the views below
                // switch to the downloading layout with the cancel button enabled.
                DynamicReleaseApi.getInstance(getApplicationContext()).requireBundle(config.bundleNames, downloadCallBack);
                imageView.setBackgroundResource(Drawables.downloading);
                mainButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setEnabled(true);
                subTitleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                downloadInfoView.setVisibility(View.VISIBLE);
                titleView.setText(getString(Strings.downloading) + "（0%）");
            }
        }
    }

    //开始发起安装过程
    private void startInstall() {
        titleView.setText(getString(Strings.installing));
        downloadInfoView.setText(getString(Strings.installing_info));
        subTitleView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        // The cancel button stays visible but disabled, so an install cannot be cancelled from the
        // page.
        cancelButton.setEnabled(false);
        mainButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(100);

        // Closes a cancel dialog that may still be open when the download completes.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }

        // installBundle blocks, so it runs on the executor; its result becomes FINISH or
        // INSTALL_FAILED through postState, which hands the switch back to the handler.
        AsyncTaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Map<String, String> result = DynamicReleaseApi.getInstance(getApplicationContext())
                        .installBundle(config.bundleNames);//真正的安装过程，阻塞，可能耗时
                //根据安装结果切换状态
                if (result.get(DRConstants.BUNDLE_INSTALL_KEY).equals(DRConstants.BUNDLE_INSTALL_RESULT_SUCCESS)) {
                    BundleDownloadPage.this.postState(STATE.FINISH);
                } else {
                    BundleDownloadPage.this.postState(STATE.INSTALL_FAILED);//安装失败
                }
            }
        }, BundleDownloadPageCallback.class.getSimpleName());
    }

    //安装完成，展示完成状态
    private void showFinishState() {
        imageView.setBackgroundResource(Drawables.finish);
        titleView.setText(getString(Strings.finish_info));
        // Relabels the main button so that a click in FINISH closes the page through
        // onMainButtonClick.
        mainButton.setText(getString(Strings.finish));
        mainButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        downloadInfoView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }

        // Code 0 marks success in the behavior log; the caller's onFinish is sent only later, when
        // the page is destroyed.
        reportError(0,"success");
    }

    private void updateProgress(double percent) {
        DecimalFormat df = new DecimalFormat("0.00");
        // percent is a fraction: 0.456 gives percentInt 45 (truncated), and with sizeValue 12.5
        // and unit MB the text shows 12.50MB in total and 5.70MB downloaded.
        int percentInt = (int) (percent * 100);
        progressBar.setProgress(percentInt);
        titleView.setText(getString(Strings.downloading) + "（" + percentInt + "%）");
        downloadInfoView.setText(getString(Strings.plugin_total_size) +
                df.format(sizeValue) + sizeUnit + "，" + getString(Strings.plugin_already_download) +
                df.format(sizeValue * percent) + sizeUnit);
    }

    /**
     * ERR_EXIT is set directly rather than posted, so it takes effect at once: later postState
     * calls are dropped, and onDestroy sends no second error. The caller's onErrExit runs on the
     * executor; then the outcome is logged and the page closes.
     */
    private synchronized void exitWithError(final int errCode, final String errMsg) {
        LoggerFactory.getTraceLogger().warn(TAG, "errExit errCode = " + errCode + " errMsg = " + errMsg);
        state = STATE.ERR_EXIT;
        if (downloadCallBack != null) {
            downloadCallBack.cancelDownload();
        }
        AsyncTaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onErrExit(errCode, errMsg);
                }
            }
        }, BundleDownloadPageCallback.class.getSimpleName());

        reportError(errCode,errMsg);
        finish();
    }

    class DRCallBack extends DynamicReleaseCallBack {

        /**
         * Set by cancelDownload when the page exits with an error.
         */
        private AtomicBoolean cancel = new AtomicBoolean(false);

        public DRCallBack() {
            super();
        }

        /**
         * Progress is posted to the handler so that the views are updated on its looper.
         */
        public void onProgress(final double progress) {
            BundleDownloadPage.this.handler.post(new Runnable() {
                public void run() {
                    updateProgress(progress);
                }
            });
        }

        public void onFinish(ArrayList<String> bundles, long error) {
            // Success is mapped to 0 before the checks; any other long code is narrowed to int for
            // the error report.
            final int errCode = (error == DRConstants.BUNDLE_SUCCESS) ? 0 : (int) error;
            // Success or download-end moves on to install; an install interrupt is ignored; any
            // other code ends the page, with that code as the error.
            if (errCode == DRConstants.BUNDLE_SUCCESS || errCode == DRConstants.BUNDLE_DOWNLOADEND) {
                handler.post(new Runnable() {
                    public void run() {
                        BundleDownloadPage.this.postState(STATE.INSTALLING);//下载成功切换状态到安装
                    }
                });
            } else if (errCode != DRConstants.BUNDLE_INSTALL_INTERRUPT) {
                exitWithError(errCode, "cpn download error:" + error);
            }
        }

        @Override
        public void onFinish(Map<String, Bundle> results, Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "onFinish:" + results);
        }

        public void onBundleStartDownload(Bundle bundle) {
            // Each bundle start overwrites sizeValue and sizeUnit, so the progress text uses the
            // size last reported.
            formatSize(DynamicReleaseModelHelper.getBundleSize(bundle));
        }

        //标记下载已取消
        public void cancelDownload() {
            cancel.set(true);
        }
    }

    //格式化下载包大小单位为MB,GB，KB..
    private void formatSize(long size) {
        // Divides by 1024 until the value is under 1024 or the unit reaches GB: 5,242,880 bytes
        // gives 5120 KB, then 5.0 MB; 500 stays 500 B; values of 1024 GB or more stay in GB.
        float sizeL = size * 1.0F;
        if (sizeL < 1024) {
            sizeUnit = "B";
            sizeValue = sizeL;
        } else {
            sizeValue = sizeL / 1024;
            if (sizeValue < 1024) {
                sizeUnit = "KB";
            } else {
                sizeValue = sizeValue / 1024;
                if (sizeValue < 1024) {
                    sizeUnit = "MB";
                } else {
                    sizeValue = sizeValue / 1024;
                    sizeUnit = "GB";
                }
            }
        }
    }

    private void reportError(int errCode,String errMsg)
    {
        // Nothing is logged without bundle names; param2 carries the code: 0 for success, 3 for
        // back or skip, 4 for cancel, 9 for leaving after a failed install, 10 for leaving after a
        // failed download, or a download error code.
        if (config != null && config.bundleNames != null){
            Behavor behavor = new Behavor();
            behavor.setAppID("BundleDownloadPage");
            behavor.setBehaviourPro("BundleDownloadPage");
            behavor.setParam1(config.bundleNames.toString());
            behavor.setParam2(String.valueOf(errCode));
            behavor.setParam3(errMsg);

            LoggerFactory.getBehavorLogger().event(null, behavor);
            LoggerFactory.getTraceLogger().debug(TAG,"report bundleNames = " +
                    config.bundleNames.toString() + " errCode = " + errCode + " errMsg = " + errMsg);
        }
    }
}
