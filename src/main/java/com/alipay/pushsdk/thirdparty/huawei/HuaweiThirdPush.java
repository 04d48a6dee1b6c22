/*
 * Connects to HMS push and fetches a token off the main thread. initialize builds a
 * HuaweiApiClient with this object as its connection and failure listener, then connects.
 * onConnected starts a fresh HandlerThread and posts TOKEN_MESSAGE, and the handler runs the
 * blocking getToken(...).await() on that worker. The token outcome is only logged. The worker
 * thread and handler are instance state replaced on every connection.
 */
package com.alipay.pushsdk.thirdparty.huawei;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alipay.pushsdk.thirdparty.PushAvailabilityChecker;
import com.alipay.pushsdk.thirdparty.ThirdPartyPush;
import com.alipay.pushsdk.util.log.LogUtil;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.lang.ref.WeakReference;

public final class HuaweiThirdPush implements ThirdPartyPush, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * The only message code the worker handler acts on.
     */
    private static final int TOKEN_MESSAGE = 0x1;

    private HuaweiApiClient apiClient;

    private Context context;
    private HandlerThread handlerThread;
    private Handler handler;

    public HuaweiThirdPush() {
    }

    @Override
    public final void initialize(Context context) {
        this.context = context;
        this.apiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once; the outcome arrives later through onConnected or
        // onConnectionFailed.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    private void requestTokenOnConnect() {
        fetchAndDeliverToken(apiClient);
    }

    private void sendTokenMessage() {
        Message packageMessage = Message.obtain();
        packageMessage.what = TOKEN_MESSAGE;
        handler.sendMessage(packageMessage);
    }

    private static void fetchAndDeliverToken(HuaweiApiClient apiClient) {
        boolean tokenReceived = queryToken(apiClient);
        log("token is success will deliver to receiver token=" + tokenReceived);
    }

    private void startWorkerThread() {
        // Quits any previous worker and drops its pending token request, so repeated connections
        // leave a single worker thread running.
        stopWorkerThread();
        handlerThread = new HandlerThread("huawei-pushworker");
        handlerThread.start();
        // The handler runs on the worker looper, so queryToken's blocking await never runs on the
        // caller's thread.
        handler = new HuaweiPushHandler(handlerThread.getLooper(), this);
    }

    private void stopWorkerThread() {
        if (handler != null)
            handler.removeMessages(TOKEN_MESSAGE);
        if (handlerThread != null)
            handlerThread.quit();
    }

    private static boolean handleTokenResult(TokenResult tokenResult) {
        if (tokenResult != null && tokenResult.getTokenRes() != null) {
            // Only a present TokenRes whose retCode is 0 counts as success; a null result or any
            // other code returns false.
            if (tokenResult.getTokenRes().getRetCode() == 0) {
                log("token is success,token will deliver to receiver");
                return true;
            }
        }
        return false;
    }

    private static void log(String message) {
        LogUtil.e(message);
    }

    private static boolean queryToken(ApiClient apiClient) {
        // A client that is null or not yet connected is reported as failure without calling HMS.
        if (apiClient == null || !apiClient.isConnected()) {
            log("client is no prepared");
            return false;
        }

        //在主线程中请求token会导致阻塞
        //主线程被阻塞超过一定时间会强制杀掉app，所以需要异步执行
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(apiClient);

        // await blocks until HMS answers, which is why this is reached only through the worker
        // handler.
        TokenResult huaweiToken = tokenResult.await();

        return handleTokenResult(huaweiToken);
    }

    @Override
    public final void onConnected() {
        log("huawei client onConnected");
        // startWorkerThread must come first, because sendTokenMessage posts through the handler it
        // creates.
        startWorkerThread();
        sendTokenMessage();
    }

    @Override
    public final void onConnectionSuspended(int errorCode) {
        log("huawei client onConnectionSuspended");
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult != null) {
            log("huawei client onConnectionFailed" + connectionResult.getErrorCode());
        } else {
            log("huawei client onConnectionFailed");
        }
    }

    public static boolean isAvailable(final Context mContext) {
        return PushAvailabilityChecker.isHmsAvailable(mContext);
    }

    public static ThirdPartyPush createInstance() {
        log("create huawei push instance");
        return new HuaweiThirdPush();
    }

    /**
     * Holds the push weakly so queued messages do not keep a discarded HuaweiThirdPush alive; if
     * it is already collected, the message is dropped.
     */
    private static final class HuaweiPushHandler extends Handler {

        private WeakReference<HuaweiThirdPush> thirdPushRef;

        public HuaweiPushHandler(Looper looper, HuaweiThirdPush thirdPush) {
            super(looper);
            this.thirdPushRef = new WeakReference<>(thirdPush);
        }

        @Override
        public final void dispatchMessage(Message msg) {
            // The base dispatch runs any message callback or handleMessage first; the token
            // request is triggered afterwards.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case TOKEN_MESSAGE:
                    forwardToPush();
                    break;
                default:
                    break;
            }
        }

        private void forwardToPush() {
            HuaweiThirdPush thirdPush = thirdPushRef.get();
            if (thirdPush != null) {
                thirdPush.requestTokenOnConnect();
            }
        }
    }
}
