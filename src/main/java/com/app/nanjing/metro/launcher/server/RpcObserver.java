/*
 * Adapts RxJava RPC results to an activity's UI. It holds the activity weakly, shows a loading
 * indicator on subscribe when asked to, and hides it again on completion or error. Each response
 * is sorted by errCode: unauthorized, invalid-token and invalid-device codes post a logout event
 * with fromUser false. The system-error code and any other unlisted code show errMsg as a toast,
 * and only the success code reaches the subclass's onSuccess. Every callback first checks that the
 * activity still exists and is not finishing, and does nothing otherwise.
 */
package com.app.nanjing.metro.launcher.server;

import android.text.TextUtils;

import com.alipay.mobile.common.rpc.RpcException;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.enums.ServiceCode;
import com.app.nanjing.metro.launcher.event.EventManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class RpcObserver<T extends RpcCommonRsp> implements Observer<T> {


    /**
     * Held weakly so that a pending request does not keep a closed activity in memory.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Stays false with the one-argument constructor, so no loading indicator is shown.
     */
    private boolean showLoading;

    public RpcObserver(BaseActivity activity) {
        activityRef = new WeakReference(activity);
    }

    public RpcObserver(BaseActivity activity, boolean showLoading) {
        activityRef = new WeakReference(activity);
        this.showLoading = showLoading;
    }

    @Override
    public void onNext(T t) {
        handleResponse(t);
    }

    protected void handleResponse(T response) {
        BaseActivity activity = activityRef.get();
        // A response that arrives after the activity has finished is dropped, so onSuccess is not
        // called for it.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (TextUtils.equals(ServiceCode.unAuthOrized, response.errCode)
                || TextUtils.equals(ServiceCode.authTokenInvalid, response.errCode)
                || TextUtils.equals(ServiceCode.deviceInvalid, response.errCode)) {
            EventManager.userByLogOut userByLogOut = new EventManager.userByLogOut();
            // False marks a forced logout caused by the server's error code, as opposed to a
            // push-triggered one.
            userByLogOut.fromUser = false;
            activity.postEvent(userByLogOut);
        } else if (TextUtils.equals(ServiceCode.systemerror, response.errCode)) {
            showErrorMessage(response.errCode, response.errMsg);
        } else if (TextUtils.equals(ServiceCode.success, response.errCode)) {
            onSuccess(response);
        } else {
            handleOtherError(response);
        }
    }

    protected abstract void onSuccess(T response);

    /**
     * Subclasses can override this to handle their own business codes; by default it only shows
     * errMsg.
     */
    public void handleOtherError(T response) {
        showErrorMessage(response.errCode, response.errMsg);
    }


    protected void showErrorMessage(final String errCode, final String errMsg) {
        BaseActivity activity = activityRef.get();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // errCode is not displayed, and an empty or null errMsg shows nothing at all.
        if (!TextUtils.isEmpty(errMsg)) {
            activity.showInfoToast(errMsg);
        }
    }

    @Override
    public void onError(Throwable e) {
        BaseActivity activity = activityRef.get();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (e instanceof RpcException) {
            RpcException exception = (RpcException) e;
            // Client-side codes map to fixed messages: e.g. code 10 shows the timeout text, and
            // any code not listed shows the network-exception text, passing 2 as the code.
            if (exception.isClientError()) {
                switch (exception.getCode()) {
                    case 1:
                    case 10:
                    case 503:
                        showErrorMessage("" + exception.getCode(), activity.getResources().getString(R.string.rs_client_timeout));
                        break;
                    case 2:
                        showErrorMessage("" + exception.getCode(), activity.getResources().getString(R.string.rs_client_otherError));
                        break;
                    case 13:
                        showErrorMessage("" + exception.getCode(), activity.getResources().getString(R.string.rs_client_interrupt));
                        break;
                    default:
                        showErrorMessage("" + 2, activity.getResources().getString(R.string.rs_client_netException));
                        break;
                }
            } else {
                // Any non-client RpcException shows the same server-exception text, whatever its
                // code.
                showErrorMessage("" + exception.getCode(), activity.getResources().getString(R.string.rs_client_serverException));
            }
        } else {
            // Errors other than RpcException show their own message; the cause string only fills
            // errCode, which is never displayed.
            showErrorMessage(String.valueOf(e.getCause()), e.getMessage());
        }
        // RxJava does not call onComplete after onError, so loading has to be dismissed here as
        // well.
        activity.dismissLoading();
    }

    @Override
    public void onComplete() {
        BaseActivity activity = activityRef.get();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // On the normal path loading is hidden here, after onNext has handled the response.
        activity.dismissLoading();
    }

    @Override
    public void onSubscribe(Disposable d) {
        BaseActivity activity = activityRef.get();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Only observers built with showLoading true show the indicator; the rest leave the screen
        // as it is.
        if (showLoading) {
            activity.showLoading();
        }
    }
}
