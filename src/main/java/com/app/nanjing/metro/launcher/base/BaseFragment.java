/*
 * Gives screens a common fragment base: onCreateView inflates the layout from getLayoutId, binds
 * views with ButterKnife, registers with EventBus, stores the host as a BaseActivity, then calls
 * initView and then initData. onDestroyView undoes the dialog, binding and registration, and lazy
 * loading comes from LazyFragment. Show and hide hooks are driven by onResume, onPause and
 * onHiddenChanged. Most helpers forward to the stored activity, so they only work after
 * onCreateView has run and while that activity lives.
 */
package com.app.nanjing.metro.launcher.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.util.NetworkUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends LazyFragment implements PermissionRequesUtil.OnRequestPermissionsResultCallbacks {

    /**
     * Kept so onDestroyView can release the bindings made over rootView.
     */
    private Unbinder unbinder;
    public View rootView;
    public BaseActivity activity;

    //此处的作用相当于activity的OnCreate()方法
    //使用butterknife后ui初始化将写在继承的fragment中的initView()中
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // EventBus rejects a class with no @Subscribe method; the onEvent method below gives every
        // subclass one, so this call works even if a subclass subscribes to nothing.
        EventBus.getDefault().register(this);
        // Throws ClassCastException if the host is not a BaseActivity; until this line runs,
        // activity is null and every forwarding helper would fail.
        activity = (BaseActivity) getActivity();
        // initView runs first so initData can already use the bound views.
        initView();
        initData();
        return rootView;
    }

    /**
     * Layout resource inflated once per view in onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * 初始化所有view对象
     */
    protected abstract void initView();

    /**
     * 添加或初始化数据在此
     */
    protected abstract void initData();

    /**
     * 设置屏幕亮度状态
     */
    public void setScreenBrightness(boolean full) {
        activity.setScreenBrightness(full);
    }

    protected void onFragmentShow() {

    }

    protected void onFragmentHide() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports "shown" on resume only for a fragment that is attached and not hidden, so
        // fragments hidden in a transaction stay silent.
        if (isAdded() && !isHidden()) {
            onFragmentShow();
        }
    }

    @Override
    public void onPause() {
        // Runs whether or not the fragment is hidden, so one hidden earlier gets onFragmentHide a
        // second time here.
        onFragmentHide();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only on a real hide/show switch, so the hooks track transaction visibility as well
        // as the pause/resume cycle.
        if (!hidden) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    /**
     * 多语言切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventManager.languageChange event) {
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        return activity.isLoggedIn();
    }

    /**
     * 获取用户信息
     */
    public userInfoModel getUserInfo() {
        return activity.getUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any loading dialog before the bindings go, so it does not outlive this view.
        dismissLoading();
        if (unbinder != null)
            unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 打开Activity
     */
    public void openActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(activity, cls));
    }

    /**
     * 打开Activity（Bundle）
     */
    public void openActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        // A null bundle just starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 显示Loading
     *
     * @param msg 提示内容
     */
    public void showLoading(String msg) {
        activity.showLoadingWithMessage(msg);
    }

    /**
     * 隐藏Loading
     */
    public void dismissLoading() {
        activity.dismissLoading();
    }

    /**
     * 显示Toast 提示消息
     */
    public void showTip(String msg) {
        activity.showInfoToast(msg);
    }

    /**
     * UI toast
     */
    public void showToastOnUi(String message) {
        // Safe to call from a background thread; when already on the UI thread Android runs the
        // toast at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showErrorToast(message);
            }
        });
    }

    /**
     * 检测网络状态
     */
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are forwarded so the activity handles permission results in one place.
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        activity.onPermissionsGranted(requestCode, perms, isAllGranted);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        activity.onPermissionsDenied(requestCode, perms, isAllDenied);
    }

    /**
     * Opens a link in another app, e.g. the wallet link an SDK result gives; with no app to handle
     * it, startActivity throws and the user is told instead.
     */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Shown through showToastOnUi, which goes through the activity.
            showToastOnUi(getString(R.string.ticket_no_app_for_link));
        }
    }

    public void showSingleButtonDialog(String message) {
        activity.showSingleButtonDialog(message);
    }

    public void updateSetting(String message, String sureBtnText) {
        activity.showSimpleDialog(message, sureBtnText);
    }

    public void showMessageDialog(String title, String message) {
        activity.showMessageDialog(title, message);
    }

    protected <T> ObservableTransformer<T, T> applyDebounce() {
        // Emits an item only after 500 ms with no newer one; e.g. items at 0, 200 and 900 ms give
        // two outputs, the 200 ms item at 700 ms and the 900 ms item at 1400 ms, delivered on the
        // main thread.
        return observable -> observable.debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
