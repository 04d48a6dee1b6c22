/*
 * Wraps a framework RPC proxy as a singleton and exposes each backend call as an RxJava
 * Observable. Each call checks connectivity, rewrites the common headers on the shared invoke
 * context, and builds its request object. It then calls the proxy synchronously inside
 * Observable.create, emits the one response and completes; any exception goes through handleError.
 * Methods taking an RpcObserver add applySchedulers and subscribe at once, while methods returning
 * an Observable leave threading and subscription to the caller. Every request shares one invoke
 * context and its five-second timeout, and appContext is set only by getInstance.
 */
package com.app.nanjing.metro.launcher.server;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.app.nanjing.metro.launcher.MockLauncherApplicationAgent;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.server.model.AgreementSignResultResponse;
import com.app.nanjing.metro.launcher.server.model.AgreementSignUrlResponse;
import com.app.nanjing.metro.launcher.server.model.BillRsp;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.server.model.ConnectOtherPaymentResponse;
import com.app.nanjing.metro.launcher.server.model.ConnectQrCodeRsp;
import com.app.nanjing.metro.launcher.server.model.ForgetPwdRsp;
import com.app.nanjing.metro.launcher.server.model.ForgetPwdStep2Req;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.LoginReq;
import com.app.nanjing.metro.launcher.server.model.LoginRsp;
import com.app.nanjing.metro.launcher.server.model.OssResult;
import com.app.nanjing.metro.launcher.server.model.OssUploadimgGetReq;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillResponse;
import com.app.nanjing.metro.launcher.server.model.QuickLoginBindReq;
import com.app.nanjing.metro.launcher.server.model.QuickLoginBindRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginReq;
import com.app.nanjing.metro.launcher.server.model.QuickLoginRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginSignResponse;
import com.app.nanjing.metro.launcher.server.model.RegisterReq;
import com.app.nanjing.metro.launcher.server.model.SendSmsReq;
import com.app.nanjing.metro.launcher.server.model.UpdateUserInfoReq;
import com.app.nanjing.metro.launcher.server.model.UploadImgReq;
import com.app.nanjing.metro.launcher.server.model.VerifiedTypeRsp;
import com.app.nanjing.metro.launcher.server.model.alisdkParamDataRsp;
import com.app.nanjing.metro.launcher.server.model.authParamRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.server.request.AlipayGetalisdkparamGetReq;
import com.app.nanjing.metro.launcher.server.request.AlipayGetalisdkparamGetReqTotal;
import com.app.nanjing.metro.launcher.server.request.AlipaySavecardnoGetReq;
import com.app.nanjing.metro.launcher.server.request.BillQuerybillbybuscloudPostReq;
import com.app.nanjing.metro.launcher.server.request.BillReq;
import com.app.nanjing.metro.launcher.server.request.ConnectOtherReqBO;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetagreementsignurlPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetauthparamPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetothercitybillPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetpaymentlistPostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityGetqrcodePostReq;
import com.app.nanjing.metro.launcher.server.request.ConnectothercityOpenPostReq;
import com.app.nanjing.metro.launcher.server.request.OtherCityBillReqBO;
import com.app.nanjing.metro.launcher.server.request.UserForgetpwdstep2PostReq;
import com.app.nanjing.metro.launcher.server.request.UserLoginPostReq;
import com.app.nanjing.metro.launcher.server.request.UserLogoutPostReq;
import com.app.nanjing.metro.launcher.server.request.UserQuickloginPostReq;
import com.app.nanjing.metro.launcher.server.request.UserQuickloginbindPostReq;
import com.app.nanjing.metro.launcher.server.request.UserRegisterPostReq;
import com.app.nanjing.metro.launcher.server.request.UserSendsmsPostReq;
import com.app.nanjing.metro.launcher.server.request.UserUpdateuserinfoPostReq;
import com.app.nanjing.metro.launcher.server.request.VerifiedGetrealnameinfoGetReq;
import com.app.nanjing.metro.launcher.server.request.VerifiedUserverifiedGetReq;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.AppUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.NetworkUtil;
import com.app.nanjing.metro.launcher.util.ReleaseUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds one RPC proxy and its invoke context for the whole app. Each public method is a thin
 * adapter from arguments to a request object and from the blocking proxy call to a one-shot
 * Observable.
 */
public class DataService {
    /**
     * Lazily created by getInstance; a DataService built directly with the public constructor is
     * not stored here.
     */
    private static DataService instance;
    /**
     * Proxy through which every backend call in this class is made; each call on it blocks until
     * the response arrives or the context timeout passes.
     */
    private RpcClient rpcClient;
    /**
     * Tied to rpcClient, so the timeout and the headers set on it apply to every call made through
     * that proxy, whichever method issued it.
     */
    private RpcInvokeContext invokeContext;

    /**
     * Static and assigned only inside getInstance, so network checks, version lookup and release
     * detection depend on getInstance having run at least once.
     */
    private static Context appContext;

    /**
     * Synchronized so that two threads racing on first use cannot build two proxies; later calls
     * only return the stored instance.
     */
    public synchronized static DataService getInstance() {
        if (instance == null) {
            instance = new DataService();
            // The context is taken after the instance is built, and both are set inside the same
            // null check, so they are assigned together exactly once.
            appContext = MockLauncherApplicationAgent.getInstance().getApplicationContext();
        }
        return instance;
    }

    /**
     * Looks the RpcService up by its interface name and casts the result; if the framework has no
     * such service registered, the proxy calls below fail with an exception.
     */
    public DataService() {
        RpcService rpcService = (RpcService)LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        // RpcClient is the interface whose methods the proxy turns into remote calls; each
        // DataService method maps onto one of them.
        rpcClient = rpcService.getRpcProxy(RpcClient.class);
        // Later header changes go into this context object, which is why applyRequestHeaders
        // writes here rather than into each request.
        invokeContext = rpcService.getRpcInvokeContext(rpcClient);
        // 5000 ms, so a stalled request gives up after five seconds and the resulting exception
        // reaches handleError through the caller's catch.
        invokeContext.setTimeout(5000L);
    }

    /**
     * Builds a fresh map on every request, so a token stored in preferences after login or cleared
     * after logout is picked up by the very next call.
     */
    private void applyRequestHeaders() {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("deliveryToken", SystemSP.getInstance().getDeliveryToken());
        requestHeaders.put("authToken", UserInfoSP.getInstance().getUserToken());
        // Sent as a fixed string on every request, whatever device or build is running.
        requestHeaders.put("osType", "1");
        requestHeaders.put("appVersion", AppUtil.getAppVersion(appContext));
        requestHeaders.put("systemVersion", Build.VERSION.RELEASE);
        requestHeaders.put("systemModel", Build.MODEL);
        requestHeaders.put("apdidToken", UserInfoSP.getInstance().getApdidToken());
        // The device info object is serialized to a JSON string because header values must be
        // plain strings.
        requestHeaders.put("devInfo", JsonUtil.toJson(MockLauncherApplicationAgent.getDeviceInfo()));
        // Clearing first means no header from an earlier call can linger if the new map omits it;
        // the two calls run back to back on whichever thread made the request.
        invokeContext.clearRequestHeaders();
        invokeContext.setRequestHeaders(requestHeaders);
    }

    /**
     * Subscribing on the io scheduler keeps the blocking proxy call off the main thread, and
     * observing on the main thread lets the observer update views directly. Each source here emits
     * one item and then completes, and debounce hands on a pending item as soon as its upstream
     * completes, so the 500 ms window does not hold back the single response.
     */
    private <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    // In release builds a client-side RpcException with code 13 ends the stream without an error.
    private <T> void handleError(ObservableEmitter<T> emitter, Exception e) {
        // Anything that is not an RpcException, such as a failure while building a request, is
        // passed to the observer as an error in every build.
        if (!(e instanceof RpcException)) {
            emitter.onError(e);
        } else if (!ReleaseUtil.isRelease(appContext)) {
            emitter.onError(e);
        } else {
            RpcException rpcException = (RpcException)e;
            // Only errors the RpcException reports as client-side are candidates for silent
            // completion; server-side ones fall through to onError.
            if (rpcException.isClientError()) {
                switch (rpcException.getCode()) {
                    case 13:
                        // The exception came from the proxy call, so onNext was never reached; the
                        // observer sees completion with no item and no error.
                        emitter.onComplete();
                        break;
                    default:
                        emitter.onError(e);
                }
            } else {
                emitter.onError(e);
            }
        }
    }

    /**
     * With no network this throws an RpcException with code 2 and an empty message, which the
     * caller's catch hands to handleError before any request is made. Headers are only written to
     * the invoke context when a network is reported available.
     */
    private void ensureNetworkAvailable(ObservableEmitter<?> emitter) {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new RpcException(2, "");
        } else {
            // Reached only when a network is reported, and it runs before every proxy call in this
            // class, so each request carries freshly read headers.
            applyRequestHeaders();
        }
    }

    /**
     * Wraps mobile, area and secnes in a SendSmsReq, places it as the body of the post request,
     * and delivers the server's commonRsp to the observer on the main thread.
     */
    public void sendSms(String mobile, String area, String secnes, RpcObserver<commonRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                SendSmsReq smsReq = new SendSmsReq();
                smsReq.mobile = mobile;
                smsReq.area = area;
                smsReq.secnes = secnes;
                UserSendsmsPostReq postReq = new UserSendsmsPostReq();
                postReq._requestBody = smsReq;
                // The proxy call blocks the io thread; if it throws, neither onNext nor onComplete
                // here runs and control passes to the catch.
                emitter.onNext(rpcClient.userSendsmsPost(postReq));
                // Completing right after the single onNext is what lets debounce release the
                // response immediately.
                emitter.onComplete();
            } catch (Exception e) {
                // Catches the no-network RpcException from ensureNetworkAvailable as well as
                // failures of the call itself, so both share one error path.
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * The response is typed as RegisterReq, the same class used for the request body, so the
     * observer receives that type back from userRegisterPost.
     */
    public void register(String mobile, String area, String code, String password, RpcObserver<RegisterReq> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<RegisterReq>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                RegisterReq registerReq = new RegisterReq();
                registerReq.mobile = mobile;
                registerReq.area = area;
                registerReq.code = code;
                registerReq.password = password;
                UserRegisterPostReq postReq = new UserRegisterPostReq();
                postReq._requestBody = registerReq;
                // All four fields are copied as given, with no checks for null or empty values
                // before the request goes out.
                emitter.onNext(rpcClient.userRegisterPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Both verfiyCode and password are set on every call, so whichever one the caller does not use
     * is still sent as passed, null or empty.
     */
    public void login(String mobile, String area, String verfiyCode, String password, String loginSource, RpcObserver<LoginRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<LoginRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                LoginReq loginReq = new LoginReq();
                loginReq.mobile = mobile;
                loginReq.area = area;
                loginReq.verfiyCode = verfiyCode;
                loginReq.password = password;
                loginReq.loginSource = loginSource;
                UserLoginPostReq postReq = new UserLoginPostReq();
                postReq._requestBody = loginReq;
                emitter.onNext(rpcClient.userLoginPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * The tokens travel as fields of the request object, separate from the authToken and
     * deliveryToken headers that applyRequestHeaders reads from preferences.
     */
    public void logout(String authToken, String deliveryToken, RpcObserver<commonRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                UserLogoutPostReq postReq = new UserLogoutPostReq();
                postReq.authToken = authToken;
                postReq.deliveryToken = deliveryToken;
                // Unlike most calls here, this request has no _requestBody wrapper; the fields are
                // set on the post request itself.
                emitter.onNext(rpcClient.userLogoutPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Fills a ForgetPwdStep2Req with area, mobile, new password and verification code and sends it
     * as the body of the step-two post request.
     */
    public void resetPassword(String area, String mobile, String password, String verifCode, RpcObserver<ForgetPwdRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<ForgetPwdRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                UserForgetpwdstep2PostReq postReq = new UserForgetpwdstep2PostReq();
                ForgetPwdStep2Req pwdStep2Req = new ForgetPwdStep2Req();
                pwdStep2Req.area = area;
                pwdStep2Req.mobile = mobile;
                pwdStep2Req.password = password;
                pwdStep2Req.verifCode = verifCode;
                postReq._requestBody = pwdStep2Req;
                emitter.onNext(rpcClient.userForgetpwdstep2Post(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Takes no arguments; the user is identified only through the authToken header written just
     * before the call.
     */
    public void getUserInfo(RpcObserver<GetUserInfoRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<GetUserInfoRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                // Same proxy call as fetchUserInfo; this variant schedules and subscribes
                // immediately for the observer.
                emitter.onNext(rpcClient.userGetuserinfoPost());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Cold Observable with no schedulers applied: nothing is sent until it is subscribed, the RPC
     * runs on the subscribing thread, and each new subscription repeats the request and rewrites
     * the headers.
     */
    public io.reactivex.Observable<GetUserInfoRsp> fetchUserInfo() {
        return io.reactivex.Observable.create((ObservableOnSubscribe<GetUserInfoRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                emitter.onNext(rpcClient.userGetuserinfoPost());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Sends no request object; the response depends only on the headers set in
     * ensureNetworkAvailable.
     */
    public void getQuickLoginSign(RpcObserver<QuickLoginSignResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<QuickLoginSignResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                emitter.onNext(rpcClient.alipayAlipayquickloginsignPost());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Passes the auth code and login source to the quick-login RPC inside a QuickLoginReq body.
     */
    public void quickLogin(String authCode, String loginSource, RpcObserver<QuickLoginRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<QuickLoginRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                UserQuickloginPostReq postReq = new UserQuickloginPostReq();
                QuickLoginReq loginReq = new QuickLoginReq();
                loginReq.authCode = authCode;
                loginReq.loginSource = loginSource;
                postReq._requestBody = loginReq;
                emitter.onNext(rpcClient.userQuickloginPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Sends all five values in one QuickLoginBindReq; loginKey is passed through unchanged, as the
     * caller supplies it.
     */
    public void quickLoginBind(String area, String loginKey, String loginSource, String mobile, String verifCode, RpcObserver<QuickLoginBindRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<QuickLoginBindRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                UserQuickloginbindPostReq postReq = new UserQuickloginbindPostReq();
                QuickLoginBindReq loginBindReq = new QuickLoginBindReq();
                loginBindReq.area = area;
                loginBindReq.loginKey = loginKey;
                loginBindReq.loginSource = loginSource;
                loginBindReq.mobile = mobile;
                loginBindReq.verifCode = verifCode;
                postReq._requestBody = loginBindReq;
                emitter.onNext(rpcClient.userQuickloginbindPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Sends only the fields the caller actually supplies, so the same method can change the
     * nickname, the avatar, or both.
     */
    public void updateUserInfo(String nickname, String avatar, RpcObserver<commonRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                UserUpdateuserinfoPostReq postReq = new UserUpdateuserinfoPostReq();
                UpdateUserInfoReq updateUserInfoReq = new UpdateUserInfoReq();
                // An empty or null nickname leaves the field as UpdateUserInfoReq initializes it;
                // for example, nickname "" with avatar "a.png" sets only avatar.
                if (!TextUtils.isEmpty(nickname)) {
                    updateUserInfoReq.nickname = nickname;
                }
                if (!TextUtils.isEmpty(avatar)) {
                    updateUserInfoReq.avatar = avatar;
                }
                postReq._requestBody = updateUserInfoReq;
                emitter.onNext(rpcClient.userUpdateuserinfoPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * No request object; the server answers from the identity carried in the headers.
     */
    public void getVerifiedType(RpcObserver<VerifiedTypeRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<VerifiedTypeRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                emitter.onNext(rpcClient.verifiedGetverifiedtypeGet());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * The three values go onto snake_case fields of the get request itself rather than into a
     * _requestBody object.
     */
    public void verifyUser(String realName, String certType, String certCode, RpcObserver<commonRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                VerifiedUserverifiedGetReq verifiedReq = new VerifiedUserverifiedGetReq();
                verifiedReq.real_name = realName;
                verifiedReq.cert_type = certType;
                verifiedReq.cert_code = certCode;
                emitter.onNext(rpcClient.verifiedUserverifiedGet(verifiedReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * The image is sent as a single string in the body; its encoding is whatever the caller
     * already produced, as nothing here transforms it.
     */
    public void uploadImage(String imgStr, RpcObserver<OssResult> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<OssResult>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                OssUploadimgGetReq postReq = new OssUploadimgGetReq();
                UploadImgReq uploadImgReq = new UploadImgReq();
                uploadImgReq.imgStr = imgStr;
                postReq._requestBody = uploadImgReq;
                emitter.onNext(rpcClient.ossUploadimgGet(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Sends the auth code as the only field of the get request and returns a commonRsp.
     */
    public void getRealNameInfo(String authCode, RpcObserver<commonRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                VerifiedGetrealnameinfoGetReq getReq = new VerifiedGetrealnameinfoGetReq();
                getReq.authCode = authCode;
                emitter.onNext(rpcClient.verifiedGetrealnameinfoGet(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Scheduled, self-subscribing form of fetchAlipayParam; both build the same request and call
     * the same proxy method.
     */
    public void getAlipayParam(String authCode, RpcObserver<alisdkParamDataRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<alisdkParamDataRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                AlipayGetalisdkparamGetReq getReq = new AlipayGetalisdkparamGetReq();
                // The auth code goes into the snake_case auth_code field; no area code is set on
                // this path.
                getReq.auth_code = authCode;
                emitter.onNext(rpcClient.alipayGetalisdkparamGet(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Cold Observable returned without schedulers, so the caller must pick the thread and
     * subscribe before any request is made.
     */
    public io.reactivex.Observable<alisdkParamDataRsp> fetchAlipayParam(String authCode) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<alisdkParamDataRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                AlipayGetalisdkparamGetReq getReq = new AlipayGetalisdkparamGetReq();
                getReq.auth_code = authCode;
                emitter.onNext(rpcClient.alipayGetalisdkparamGet(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Returns a cold Observable for the auth-parameter RPC, which takes no request object;
     * subscribing from the main thread would block it for the length of the call.
     */
    public io.reactivex.Observable<authParamRsp> fetchAuthParam() {
        return io.reactivex.Observable.create((ObservableOnSubscribe<authParamRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                emitter.onNext(rpcClient.alipayGetauthparamGet());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Takes no parameters and reports the connected-city status returned for the user in the
     * headers.
     */
    public void getConnectCityUserStatus(RpcObserver<ConnectCityUserStatusResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<ConnectCityUserStatusResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                emitter.onNext(rpcClient.connectothercityGetconnectcityuserstatusGet());
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Cold Observable: the card number is captured now but only sent when subscribed, and it is
     * not scheduled here.
     */
    public io.reactivex.Observable<commonRsp> saveCardNo(String cardNo) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                AlipaySavecardnoGetReq getReq = new AlipaySavecardnoGetReq();
                getReq.cardNo = cardNo;
                emitter.onNext(rpcClient.alipaySavecardnoGet(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Wraps the area code in a ConnectOtherReqBO body and sends it to the payment-list RPC.
     */
    public void getPaymentList(String areaCode, RpcObserver<ConnectOtherPaymentResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<ConnectOtherPaymentResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetpaymentlistPostReq postReq = new ConnectothercityGetpaymentlistPostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityGetpaymentlistPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Same RPC as openConnectCityWithCard; this form leaves cardNo as ConnectOtherReqBO
     * initializes it.
     */
    public io.reactivex.Observable<commonRsp> openConnectCity(String areaCode) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityOpenPostReq postReq = new ConnectothercityOpenPostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityOpenPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Differs from openConnectCity only by setting cardNo on the same ConnectOtherReqBO before the
     * open call.
     */
    public io.reactivex.Observable<commonRsp> openConnectCityWithCard(String areaCode, String cardNo) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<commonRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityOpenPostReq postReq = new ConnectothercityOpenPostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                connectOtherReqBO.cardNo = cardNo;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityOpenPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Fills areaCode, payChannel and returnUrl, the only method here that sets returnUrl, and
     * returns a cold Observable the caller must schedule.
     */
    public io.reactivex.Observable<AgreementSignUrlResponse> getAgreementSignUrl(String returnUrl, String payChannel, String areaCode) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<AgreementSignUrlResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetagreementsignurlPostReq postReq = new ConnectothercityGetagreementsignurlPostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                connectOtherReqBO.payChannel = payChannel;
                connectOtherReqBO.returnUrl = returnUrl;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityGetagreementsignurlPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Queries the sign result with the same area code and pay channel used when the sign URL was
     * requested.
     */
    public void getAgreementSignResult(String payChannel, String areaCode, RpcObserver<AgreementSignResultResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<AgreementSignResultResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                // The request wrapper is the sign-URL class, but it is sent to the sign-result RPC
                // and only areaCode and payChannel are set.
                ConnectothercityGetagreementsignurlPostReq postReq = new ConnectothercityGetagreementsignurlPostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                connectOtherReqBO.payChannel = payChannel;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityGetagreementsignresultPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Requests a QR code for the given area and pay channel and delivers it on the main thread.
     */
    public void getConnectQrCode(String payChannel, String areaCode, RpcObserver<ConnectQrCodeRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<ConnectQrCodeRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetqrcodePostReq postReq = new ConnectothercityGetqrcodePostReq();
                ConnectOtherReqBO connectOtherReqBO = new ConnectOtherReqBO();
                connectOtherReqBO.areaCode = areaCode;
                connectOtherReqBO.payChannel = payChannel;
                postReq._requestBody = connectOtherReqBO;
                emitter.onNext(rpcClient.connectothercityGetqrcodePost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Pages through bills; the page values are converted to decimal strings because the request
     * fields are strings.
     */
    public void queryBills(int pageNo, int pageSize, RpcObserver<BillRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<BillRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                BillQuerybillbybuscloudPostReq postReq = new BillQuerybillbybuscloudPostReq();
                BillReq billReq = new BillReq();
                // Concatenating with "" gives the plain decimal form, so pageNo 2 and pageSize 20
                // are sent as "2" and "20"; zero or negative values pass through unchanged.
                billReq.pageNo = pageNo + "";
                billReq.pageSize = pageSize + "";
                postReq._requestBody = billReq;
                emitter.onNext(rpcClient.billQuerybillbybuscloudPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Connected-city counterpart of fetchAuthParam: it sends the area code in a body to a
     * different RPC and returns an unscheduled cold Observable.
     */
    public io.reactivex.Observable<authParamRsp> fetchConnectAuthParam(String areaCode) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<authParamRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetauthparamPostReq postReq = new ConnectothercityGetauthparamPostReq();
                ConnectOtherReqBO reqBO = new ConnectOtherReqBO();
                reqBO.areaCode = areaCode;
                postReq._requestBody = reqBO;
                emitter.onNext(rpcClient.connectothercityGetauthparamPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Sends both the auth code and the area code inside an AlipayGetalisdkparamGetReq wrapped by
     * the Total request, unlike getAlipayParam, which sends only the code.
     */
    public void getAlipayInsideParam(String authCode, String areaCode, RpcObserver<alisdkParamDataRsp> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<alisdkParamDataRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                // The outer object carries the inner request as its body; the inner one holds the
                // two values.
                AlipayGetalisdkparamGetReqTotal getReq = new AlipayGetalisdkparamGetReqTotal();
                AlipayGetalisdkparamGetReq alipayGetalisdkparamGetReq = new AlipayGetalisdkparamGetReq();
                alipayGetalisdkparamGetReq.areaCode = areaCode;
                alipayGetalisdkparamGetReq.auth_code = authCode;
                getReq._requestBody = alipayGetalisdkparamGetReq;
                emitter.onNext(rpcClient.getAlipayInsideParam(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Same request as getAlipayInsideParam, returned as an unscheduled cold Observable for the
     * caller to compose.
     */
    public io.reactivex.Observable<alisdkParamDataRsp> fetchAlipayInsideParam(String authCode, String areaCode) {
        return io.reactivex.Observable.create((ObservableOnSubscribe<alisdkParamDataRsp>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                AlipayGetalisdkparamGetReqTotal getReq = new AlipayGetalisdkparamGetReqTotal();
                AlipayGetalisdkparamGetReq alipayGetalisdkparamGetReq = new AlipayGetalisdkparamGetReq();
                alipayGetalisdkparamGetReq.areaCode = areaCode;
                alipayGetalisdkparamGetReq.auth_code = authCode;
                getReq._requestBody = alipayGetalisdkparamGetReq;
                emitter.onNext(rpcClient.getAlipayInsideParam(getReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        });
    }

    /**
     * Queries another city's bills by page number, with the area code fixed to CityCodeHz rather
     * than taken as an argument.
     */
    public void getOtherCityBills(int pageNo, int pageSize, RpcObserver<OtherCityBillResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<OtherCityBillResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetothercitybillPostReq postReq = new ConnectothercityGetothercitybillPostReq();
                OtherCityBillReqBO reqBO = new OtherCityBillReqBO();
                // The body is attached before its fields are filled; this works because the post
                // request holds a reference to reqBO, not a copy made at this point.
                postReq._requestBody = reqBO;
                reqBO.areaCode = CityCode.CityCodeHz.getCityCode();
                // The int arguments become decimal strings, so page 1 of size 10 is sent as "1"
                // and "10".
                reqBO.pageNo = pageNo + "";
                reqBO.pageSize = pageSize + "";
                emitter.onNext(rpcClient.connectothercityGetothercitybillPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }

    /**
     * Uses the same RPC and request types as getOtherCityBills but fixes the area to CityCodeSh
     * and fills fetchSize and flowId instead of page fields.
     */
    public void getShanghaiBills(String fetchSize, String flowId, RpcObserver<OtherCityBillResponse> observer) {
        io.reactivex.Observable.create((ObservableOnSubscribe<OtherCityBillResponse>)emitter -> {
            try {
                ensureNetworkAvailable(emitter);
                ConnectothercityGetothercitybillPostReq postReq = new ConnectothercityGetothercitybillPostReq();
                OtherCityBillReqBO reqBO = new OtherCityBillReqBO();
                postReq._requestBody = reqBO;
                reqBO.areaCode = CityCode.CityCodeSh.getCityCode();
                reqBO.fetchSize = fetchSize;
                // flowId and fetchSize are passed through as given; pageNo and pageSize are never
                // set on this path.
                reqBO.flowId = flowId;
                emitter.onNext(rpcClient.connectothercityGetothercitybillPost(postReq));
                emitter.onComplete();
            } catch (Exception e) {
                handleError(emitter, e);
            }
        }).compose(applySchedulers()).subscribe(observer);
    }
}
