/*
 * Every page is a vertical LinearLayout: a hidden title bar on top and the subclass layout filling
 * the rest. Bindings and registrations made in onCreate are undone in onDestroy. The loading
 * dialog is a single lazily made instance that is touched only on the UI thread, so showLoading
 * and dismissLoading work from any thread. Login state is read from the UserInfoSP JSON that
 * LoginActivity saves. Permission results are passed to PermissionRequesUtil, which reports back
 * through the two empty callbacks.
 */
package com.app.nanjing.metro.launcher.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.ActivityUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.NetworkUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;
import com.app.nanjing.metro.launcher.widget.mpaas.titlebar.MetroTitleBar;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for the app's activities: lays the page out under a title bar (shown once a title is set),
 * binds views, registers with the event bus and the activity list, then runs the init hooks in
 * the order initWindow, initTitle, initTitleBar, initView, initData, initListener. It also holds
 * the UI, login and permission helpers the fragments forward to.
 */
public abstract class BaseActivity extends Activity implements PermissionRequesUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Created hidden in onCreate; setTitleBarText is what shows it.
     */
    private MetroTitleBar titleBar;
    /**
     * Null until the first showLoading; afterwards reused for the activity's life.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vertical root so the title bar takes its wrapped height and the page takes the rest.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new MetroTitleBar(this);
        titleBar.setVisibility(View.GONE);
        // The back button closes only this activity.
        titleBar.getBackButton().setOnClickListener(v -> finish());
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated against root without attaching, then added with its own params: height 0 with
        // weight 1 makes the page fill all space under the title bar.
        View content = LayoutInflater.from(this).inflate(getLayoutId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must precede ButterKnife.bind, which looks up views in the content just set.
        setContentView(root);
        unbinder = ButterKnife.bind(this);
        // EventBus.register needs at least one @Subscribe method; onEvent below gives every
        // subclass one.
        EventBus.getDefault().register(this);
        ActivityUtil.getInstance().addActivity(this);
        // Hooks run after binding and registration, so each hook can use injected fields and
        // findView.
        initWindow();
        initTitle();
        initTitleBar();
        initView();
        initData();
        initListener();
    }

    /**
     * Read once in onCreate; the layout is inflated into the space below the title bar.
     */
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Optional hooks with empty defaults; subclasses override only those they need.
     */
    public void initWindow() {
    }

    public void initTitle() {
    }

    public void initTitleBar() {
    }

    public void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the UI thread, so runOnUiThread runs the dismissal at once instead of
        // posting it.
        dismissLoading();
        if (unbinder != null) {
            // Null check covers an onCreate that ended before bind was reached.
            unbinder.unbind();
        }
        // Mirrors the two registrations in onCreate, so a destroyed page gets no events and leaves
        // the activity list.
        EventBus.getDefault().unregister(this);
        ActivityUtil.getInstance().removeActivity(this);
    }

    /**
     * 多语言切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventManager.languageChange event) {
    }

    /**
     * Lets subclasses customize the bar, for instance in initTitleBar.
     */
    public MetroTitleBar getTitleBar() {
        return titleBar;
    }

    public void setTitleBarText(String title) {
        // A title always shows the bar; nothing here hides it again.
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleText(title);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Returns only the builder for the given view; the caller configures and builds it.
     */
    public StatusLayoutManager.Builder initStatusLayout(View contentView) {
        return new StatusLayoutManager.Builder(contentView);
    }

    /**
     * 状态栏颜色,参数为颜色资源 id
     */
    public void setStatusBarColor(int colorResId) {
        // setStatusBarColor has no effect while the translucent status flag is set, so it is
        // cleared first.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(colorResId));
    }

    public void setStatusBarTransparent() {
        // Lets the layout extend under the status bar, which the transparent color then shows
        // through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * true 时屏幕最亮(展示乘车码),false 时跟随系统
     */
    public void setScreenBrightness(boolean full) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL is 1.0; BRIGHTNESS_OVERRIDE_NONE (-1) falls back to the user's
        // setting.
        params.screenBrightness = full ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // Changes to the attributes take effect only once set back on the window.
        getWindow().setAttributes(params);
    }

    public void showLoading() {
        // A null message shows the spinner with no text.
        showLoadingWithMessage(null);
    }

    /**
     * 可在任意线程调用
     */
    public void showLoadingWithMessage(final String msg) {
        runOnUiThread(() -> {
            // Skipped for a finishing activity, since a dialog on a window being torn down can
            // fail to show.
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                // Not cancelable, so Back cannot close it; only dismissLoading does.
                loadingDialog.setCancelable(false);
            }
            // A later call while the dialog is up only changes its text.
            loadingDialog.setMessage(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    /**
     * 可在任意线程调用
     */
    public void dismissLoading() {
        runOnUiThread(() -> {
            // Safe to call when no dialog was ever created or it is already closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showInfoToast(String msg) {
        // The info, warn and error variants all show the same short toast as showToast.
        showToast(msg);
    }

    public void showWarnToast(String msg) {
        showToast(msg);
    }

    public void showErrorToast(String msg) {
        showToast(msg);
    }

    public void showSingleButtonDialog(String msg) {
        // Button text is the dialog_ok string; the null listener means a tap only closes the
        // dialog.
        showSimpleDialog(msg, getString(R.string.dialog_ok));
    }

    public void showSimpleDialog(String msg, String sureBtnText) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(sureBtnText, null).show();
    }

    /**
     * 带标题的消息对话框
     */
    public void showMessageDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
    }

    public void showTwoButtonDialog(String title, String msg, String positiveText, View.OnClickListener positive,
                                    String negativeText, View.OnClickListener negative) {
        // Both cancel options are on: Back and touches outside close the dialog.
        showTwoButtonDialogWithOptions(title, msg, positiveText, positive, negativeText, negative, true, true);
    }

    /**
     * 两个按钮的对话框,点击按钮先回调再关闭
     */
    public void showTwoButtonDialogWithOptions(String title, String msg, String positiveText, View.OnClickListener positive,
                                               String negativeText, View.OnClickListener negative,
                                               boolean cancelable, boolean canceledOnTouchOutside) {
        // Buttons start with null listeners; the real ones are set after show, because getButton
        // returns null before the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveText, null).setNegativeButton(negativeText, null).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        // Replacing the button listener removes the automatic dismiss, so the callback runs first
        // and the dialog is dismissed explicitly afterwards; a null callback just dismisses.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (positive != null) {
                positive.onClick(v);
            }
            dialog.dismiss();
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (negative != null) {
                negative.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public void launchActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void launchActivityWithExtras(Class<? extends Activity> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Null extras start the activity with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void launchActivityForResult(Class<? extends Activity> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The result arrives in this activity's onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    public void postEvent(Object event) {
        // Posted on the default bus, which every BaseActivity joins in onCreate.
        EventBus.getDefault().post(event);
    }

    /**
     * 已登录:本地存有用户信息
     */
    public boolean isLoggedIn() {
        // True only when getUserInfo returns a parsed object, which LoginActivity provides by
        // saving user info after login.
        return getUserInfo() != null;
    }

    /**
     * 本地保存的用户信息,未登录时为 null
     */
    public userInfoModel getUserInfo() {
        // Parsed again from the stored JSON on each call; nothing is cached.
        return JsonUtil.fromJson(UserInfoSP.getInstance().getUserInfo(), userInfoModel.class);
    }

    public boolean isNetworkAvailable() {
        // Delegates to the app's own NetworkUtil, not the push SDK class of the same name.
        return NetworkUtil.isNetworkAvailable(this);
    }

    public <T> ObservableTransformer<T, T> applySchedulers() {
        // Used with compose: upstream work subscribes on the IO scheduler and results are observed
        // on the main thread.
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this as the callbacks object, so subclasses react by overriding
        // onPermissionsGranted and onPermissionsDenied.
        PermissionRequesUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
    }
}
