/*
 * Opens a transit card for NJTicketFragment via the Alipay inside SDK, chaining SDK actions and
 * server calls on RxJava streams. openCard runs the generate action and, on bus_gen_code_7001, a
 * receive-card action. Without a token or user id it calls authorizeCard instead, which runs an
 * SDK auth, trades the auth code for a token, then does the same steps. checkCardStatus saves the
 * queried card number to the server and reloads user info. Failures travel as exception messages
 * such as "5002" or "8002_" plus a URL, which onError handlers turn into a status check, an opened
 * URL or a toast.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.app.nanjing.metro.launcher.enums.ServiceCode;
import com.app.nanjing.metro.launcher.log.LogUtil;
import com.app.nanjing.metro.launcher.log.MpassMonitorUtil;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.HZQrModel;
import com.app.nanjing.metro.launcher.server.model.OperationResultModel;
import com.app.nanjing.metro.launcher.server.model.alisdkParamDataRsp;
import com.app.nanjing.metro.launcher.server.model.authParamRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one fragment, and its credential and flag fields persist across calls, so a
 * token fetched once is reused by later openCard and checkCardStatus calls.
 */
public class BusGenOpenPresenter {

    /**
     * Alipay access token. Together with aliUserId it must be non-empty for openCard to skip
     * authorization and for checkCardStatus to query. It is set by fetchAccessToken or
     * authorizeCard and saved to UserInfoSP before each generate action.
     */
    private String accessToken;
    /**
     * authorizeCard overwrites this with the user_id pair of the auth result, so it becomes null
     * if that pair is absent.
     */
    private String aliUserId;
    /**
     * Auth code parsed from the SDK auth result; it is read only to request the token in
     * authorizeCard.
     */
    private String authCode;
    /**
     * False from the start of a generate action in openCard or checkCardStatus until its result
     * comes back. checkCardStatus returns early while it is false, so a status query does not
     * start during an action in flight.
     */
    private boolean canOpen = true;
    private String logTag = "BusGenOpen";
    /**
     * Card type put into every generate and receive model; fixed for the life of the presenter.
     */
    private final String cardType = AlipayInsideCardType.CardTypeNj.getCardType();
    /**
     * Throttle flag for checkCardStatus, held true for 3000 ms after each call.
     */
    private boolean isChecking = false;

    /**
     * Every flow reads the fragment's activity to launch SDK actions and calls back into it for
     * loading, toasts, URLs and pending actions.
     */
    private NJTicketFragment fragment;

    public BusGenOpenPresenter(NJTicketFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A status check is attempted each time the fragment becomes visible; repeat calls within 3 s
     * are dropped by the throttle in checkCardStatus.
     */
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            checkCardStatus();
        }
    }

    /**
     * Loads the token and user id from the server only when both are empty, then always ends in
     * openCard, whether the request succeeded, failed or was skipped. If just one of the two is
     * set, the fetch is skipped and openCard goes straight to authorization.
     */
    public void fetchAccessToken() {
        // This indicator is dismissed later by authorizeCard or checkCardStatus, not here.
        fragment.showLoading("");
        if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(aliUserId)) {
            DataService.getInstance().getAlipayParam(null, new RpcObserver<alisdkParamDataRsp>(fragment.activity) {
                @Override
                protected void onSuccess(alisdkParamDataRsp rsp) {
                    // The token is reported masked, as "***" when present or empty when missing,
                    // while the uid is reported as is. For example, a present token with uid "123"
                    // reports "***---123".
                    MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20001, (TextUtils.isEmpty(rsp.data.accessToken) ? "" : "***") + "---" + rsp.data.aliUid);
                    // Both values are taken together or not at all. A response with a token but no
                    // uid leaves the fields unchanged, and openCard then falls through to
                    // authorizeCard.
                    if (!TextUtils.isEmpty(rsp.data.accessToken) && !TextUtils.isEmpty(rsp.data.aliUid)) {
                        accessToken = rsp.data.accessToken;
                        aliUserId = rsp.data.aliUid;
                    }
                    openCard();
                }

                @Override
                protected void showErrorMessage(String errorCode, String errorMsg) {
                    MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20001, errorCode + "---" + errorMsg);
                    // A failed fetch still calls openCard, which sends the user to authorization
                    // while credentials are missing.
                    openCard();
                }
            });
        } else {
            openCard();
        }
    }

    /**
     * Runs the generate action and, on bus_gen_code_7001, the receive-card action as one stream
     * that starts on io and delivers to the main thread. Credentials are read when the stream
     * subscribes, not when openCard is called.
     */
    public void openCard() {
        // Either credential missing means no usable token. authorizeCard obtains one and then
        // performs the same generate and receive steps on its own.
        if (TextUtils.isEmpty(aliUserId) || TextUtils.isEmpty(accessToken)) {
            authorizeCard();
            return;
        }

        Observable.create(new ObservableOnSubscribe<BusGenModel>() {
            @Override
            public void subscribe(ObservableEmitter<BusGenModel> observableEmitter) {
                BusGenModel model = new BusGenModel();
                model.setAppKey("");
                model.setThirdPartyApp(true);
                model.setOpenAuthLogin(true);
                model.setAuthToken(accessToken);
                model.setAlipayUserId(aliUserId);

                // Credentials are saved to UserInfoSP before the action runs, so they persist even
                // if the action then fails.
                UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                UserInfoSP.getInstance().setAlipayUserId(aliUserId);

                model.setCardType(cardType);
                if (fragment != null) {
                    fragment.setForceRefresh(true);
                }
                // Blocks checkCardStatus until the next mapping sets this back once the SDK
                // answers.
                canOpen = false;
                // The emitter is never completed, so the stream ends either with onNext of the
                // receive result or with onError.
                observableEmitter.onNext(model);
            }
        })
                .map(new Function<BusGenModel, OperationResult>() {
                    @Override
                    public OperationResult apply(BusGenModel busGenModel) {
                        // Blocking SDK call, run on the io thread chosen by subscribeOn.
                        return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                    }
                })
                .map(new Function<OperationResult, BusReceiveCardModel>() {
                    @Override
                    public BusReceiveCardModel apply(OperationResult operationResult) throws Exception {
                        canOpen = true;
                        LogUtil.info(logTag + "doOpenNanJing", operationResult.getCode() + operationResult.getCodeMemo());
                        MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20005, operationResult.getCode() + operationResult.getCodeMemo());
                        // The SDK code picks the next step. bus_gen_code_7001 continues to the
                        // receive-card action with the same credentials and card type.
                        // bus_gen_code_8002 becomes "8002_" plus the wallet URL from the result
                        // JSON. bus_gen_code_7000 becomes "7000" and any other code becomes
                        // "5002", which onError turns into authorizeCard and checkCardStatus
                        // respectively.
                        if (operationResult.getCode().getValue().equals("bus_gen_code_7001")) {
                            BusReceiveCardModel model = new BusReceiveCardModel();
                            model.setAppKey("");
                            model.setThirdPartyApp(true);
                            model.setOpenAuthLogin(true);
                            model.setAuthToken(accessToken);
                            model.setAlipayUserId(aliUserId);
                            model.setCardType(cardType);
                            return model;
                        } else if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                            HZQrModel model = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                            throw new Exception("8002_" + model.getJumpWalletUrl());
                        } else if (StringUtils.isEqual(operationResult.getCodeValue(), "bus_gen_code_7000")) {
                            throw new Exception("7000");
                        }
                        throw new Exception("5002");
                    }
                })
                .map(new Function<BusReceiveCardModel, OperationResult>() {
                    @Override
                    public OperationResult apply(BusReceiveCardModel busGenModel) {
                        // Second SDK call; its result is the only value that reaches onNext.
                        return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleOperationResult((OperationResult) o);
                    }

                    // bus_receivecard_9000 is only logged. bus_receivecard_5000 hands the code
                    // memo to the fragment as a pending action, and any other code shows the memo
                    // as a toast.
                    public void handleOperationResult(OperationResult operationResult) {
                        LogUtil.info(logTag + "doOpenNanJing", operationResult.getCode() + operationResult.getCodeMemo());
                        if (fragment == null) {
                            return;
                        }
                        if (StringUtils.isEqual(operationResult.getCodeValue(), "bus_receivecard_9000")) {
                            Log.i(logTag, "领卡成功");
                        } else if (operationResult.getCodeValue().equals("bus_receivecard_5000")) {
                            if (fragment != null) {
                                fragment.setPendingAction(operationResult.getCodeMemo());
                            }
                        } else {
                            //处理领卡失败
                            fragment.showToastOnUi(operationResult.getCodeMemo());
                        }
                    }

                    // Messages map back to what the mappings threw: "5002" rechecks status and
                    // "7000" reauthorizes. A message containing "8002" opens the URL after the
                    // first underscore, and anything else is toasted. Exceptions raised in here,
                    // such as from calling contains on a null message, are swallowed by the empty
                    // catch.
                    @Override
                    public void onError(Throwable e) {
                        NJTicketFragment oldFragment = fragment;
                        try {
                            if (oldFragment == null) {
                                return;
                            }
                            if (StringUtils.isEqual(e.getMessage(), "5002")) {
                                checkCardStatus();
                            } else if (StringUtils.isEqual(e.getMessage(), "7000")) {
                                authorizeCard();
                            } else if (e.getMessage().contains("8002")) {
                                // The message was built as "8002_" plus the wallet URL, so
                                // everything after the first underscore is taken as the URL.
                                String[] data = e.getMessage().split("_", 2);
                                // A message with no underscore splits into a single part, and
                                // nothing is opened.
                                if (data != null && data.length > 1) {
                                    fragment.openUrl(data[1]);
                                }
                            } else {
                                fragment.showToastOnUi(e.getMessage());
                            }
                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Fetches auth parameters from the server and runs the SDK auth action with them. It then
     * parses auth_code and user_id from the result, exchanges the code for a token, and generates
     * and receives the card as openCard does. Each step throws to stop the chain, and the
     * observer's onError decides what the user sees.
     */
    public void authorizeCard() {
        DataService.getInstance().fetchAuthParam()
                .map(new Function<authParamRsp, String>() {
                    @Override
                    public String apply(authParamRsp authParamRsp) throws Exception {
                        // Loading is dismissed as soon as the auth parameters arrive, before the
                        // SDK auth action starts.
                        fragment.dismissLoading();
                        if (fragment == null) {
                            throw new Exception();
                        }
                        // Any errCode other than ServiceCode.success stops the chain with the
                        // server errMsg as the exception message.
                        if (!StringUtils.isEqual(authParamRsp.errCode, ServiceCode.success)) {
                            throw new Exception(authParamRsp.errMsg);
                        }
                        return authParamRsp.data;
                    }
                })
                .map(new Function<String, BusAuthModel>() {
                    @Override
                    public BusAuthModel apply(String data) throws Exception {
                        BusAuthModel model = new BusAuthModel();
                        model.setAppKey("");
                        model.setThirdPartyApp(true);
                        // Existing credentials are passed for open-auth login. Without both,
                        // openAuthLogin is false and blank token and user id are sent.
                        if (!TextUtils.isEmpty(aliUserId) && !TextUtils.isEmpty(accessToken)) {
                            model.setOpenAuthLogin(true);
                            model.setAuthToken(accessToken);
                            model.setAlipayUserId(aliUserId);
                        } else {
                            model.setOpenAuthLogin(false);
                            model.setAuthToken("");
                            model.setAlipayUserId("");
                        }
                        // The server's auth data is passed through unchanged as the biz data.
                        model.setAuthBizData(data);
                        // getUserInfo() must return a user here, since user_mobile is read from it
                        // directly and sent as the push device id.
                        model.setPushDeviceId(fragment.getUserInfo().user_mobile);
                        return model;
                    }
                })
                .map(model -> InsideOperationService.getInstance().startAction(fragment.activity, model))
                .flatMap(new Function<OperationResult, Observable<alisdkParamDataRsp>>() {
                    @Override
                    public Observable<alisdkParamDataRsp> apply(OperationResult operationResult) throws Exception {
                        MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20003, operationResult.getCodeValue() + operationResult.getCodeMemo());
                        handleOperationResult(operationResult);
                        LogUtil.info(logTag + "doAuthNanJing", operationResult.getCode() + operationResult.getCodeMemo());
                        if (fragment == null) {
                            throw new Exception();
                        }
                        // The SDK result string is JSON whose result field carries the auth reply.
                        OperationResultModel rstModel = JsonUtil.fromJson(operationResult.getResult(), OperationResultModel.class);
                        // Success needs all three: parsable JSON, a non-empty result field and
                        // code bus_auth_9000. bus_auth_5000 records the memo as a pending action
                        // and throws with no message. Any other failure throws the code memo.
                        if (rstModel == null || TextUtils.isEmpty(rstModel.getResult()) || !operationResult.getCode().getValue().equals("bus_auth_9000")) {
                            if (StringUtils.isEqual(operationResult.getCodeValue(), "bus_auth_5000")) {
                                if (fragment != null) {
                                    fragment.setPendingAction(operationResult.getCodeMemo());
                                }
                                throw new Exception();
                            } else {
                                throw new Exception(operationResult.getCodeMemo());
                            }
                        } else {
                            // The result is read as a query string, e.g.
                            // "auth_code=abc&user_id=123" gives authCode "abc" and aliUserId
                            // "123"; a pair without "=" gets an empty value.
                            String[] result = rstModel.getResult().split("&");
                            // A key repeated later in the string overwrites its earlier value.
                            Map map = new HashMap();
                            for (String s : result) {
                                String[] sstr = s.split("=", 2);
                                map.put(sstr[0], sstr.length > 1 ? sstr[1] : "");
                            }
                            authCode = (String) map.get("auth_code");
                            aliUserId = (String) map.get("user_id");
                        }
                        // The token request is a server call flattened into the chain, and its
                        // response is checked in the next step.
                        return DataService.getInstance().fetchAlipayParam(authCode);
                    }
                })
                .map(new Function<alisdkParamDataRsp, BusGenModel>() {
                    @Override
                    public BusGenModel apply(alisdkParamDataRsp alisdkParamDataRsp) {
                        // Without data or a token, the chain stops with the server errMsg as the
                        // message.
                        if (alisdkParamDataRsp.data == null || TextUtils.isEmpty(alisdkParamDataRsp.data.accessToken)) {
                            throw new IllegalStateException(alisdkParamDataRsp.errMsg);
                        }
                        // Only the token is replaced; aliUserId keeps the value parsed from the
                        // auth result.
                        accessToken = alisdkParamDataRsp.data.accessToken;
                        BusGenModel model = new BusGenModel();
                        model.setAppKey("");
                        model.setThirdPartyApp(true);
                        model.setOpenAuthLogin(true);
                        model.setAuthToken(accessToken);
                        model.setAlipayUserId(aliUserId);
                        // As in openCard, both credentials are saved to UserInfoSP before the
                        // generate action.
                        UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                        UserInfoSP.getInstance().setAlipayUserId(aliUserId);
                        model.setCardType(cardType);
                        if (fragment != null) {
                            fragment.setForceRefresh(true);
                        }
                        return model;
                    }
                })
                .map(new Function<BusGenModel, OperationResult>() {
                    @Override
                    public OperationResult apply(BusGenModel busGenModel) {
                        return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                    }
                })
                .map(new Function<OperationResult, BusReceiveCardModel>() {
                    @Override
                    public BusReceiveCardModel apply(OperationResult operationResult) throws Exception {
                        LogUtil.info(logTag + "doAuthNanJing", operationResult.getCode() + operationResult.getCodeMemo());
                        MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20004, operationResult.getCode() + operationResult.getCodeMemo());
                        // Same branching as openCard, except that bus_gen_code_7000 has no case
                        // here. It falls through to "5002" and so leads to a status check rather
                        // than another authorization.
                        if (operationResult.getCode().getValue().equals("bus_gen_code_7001")) {
                            BusReceiveCardModel model = new BusReceiveCardModel();
                            model.setAppKey("");
                            model.setThirdPartyApp(true);
                            model.setOpenAuthLogin(true);
                            model.setAuthToken(accessToken);
                            model.setAlipayUserId(aliUserId);
                            model.setCardType(cardType);
                            return model;
                        } else if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                            HZQrModel model = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                            throw new Exception("8002_" + model.getJumpWalletUrl());
                        }
                        throw new Exception("5002");
                    }
                })
                .map(new Function<BusReceiveCardModel, OperationResult>() {
                    @Override
                    public OperationResult apply(BusReceiveCardModel busGenModel) {
                        return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleOperationResult((OperationResult) o);
                    }

                    // The presenter's handleOperationResult runs first, then the same three-way
                    // handling as in openCard's observer.
                    public void handleOperationResult(OperationResult operationResult) {
                        BusGenOpenPresenter.this.handleOperationResult(operationResult);
                        if (fragment != null) {
                            if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_receivecard_9000")) {
                                LogUtil.info("TicketPresenter", "领卡成功");
                            } else if (operationResult.getCode().getValue().equals("bus_receivecard_5000")) {
                                if (fragment != null) {
                                    fragment.setPendingAction(operationResult.getCodeMemo());
                                }
                            } else {
                                //领卡失败啊
                                fragment.showToastOnUi(operationResult.getCode().getMemo());
                            }
                        }
                    }

                    // Like openCard's onError but without the "7000" case. A bus_auth_5000 failure
                    // arrives with no message, and exceptions raised in here are swallowed by the
                    // empty catch.
                    @Override
                    public void onError(Throwable e) {
                        NJTicketFragment oldFragment = fragment;
                        try {
                            if (oldFragment == null) {
                                return;
                            }
                            if (StringUtils.isEqual(e.getMessage(), "5002")) {
                                checkCardStatus();
                            } else if (e.getMessage().contains("8002")) {
                                String[] data = e.getMessage().split("_", 2);
                                if (data != null && data.length > 1) {
                                    fragment.openUrl(data[1]);
                                }
                            } else {
                                fragment.showToastOnUi(e.getMessage());
                            }
                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the SDK for the current card. On bus_gen_code_9000 with a result, it saves the first
     * card number to the server and reloads user info, and the fragment hears the card is open
     * only if openBusCard is "1". It must be called on a thread with a Looper, since new Handler()
     * binds to the calling thread.
     */
    public void checkCardStatus() {
        //3秒内不重复查询
        if (isChecking) {
            return;
        }
        // The window starts before the canOpen and credential checks, so even a call that returns
        // early blocks later calls. For example, a call at 0 s sets the flag, and any call before
        // 3 s returns at once.
        isChecking = true;
        // The reset runs on the calling thread's Looper after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isChecking = false;
            }
        }, 3000);
        // A generate action from openCard or an earlier check is still in flight.
        if (!canOpen) {
            return;
        }

        fragment.dismissLoading();
        // Without credentials there is nothing to query, so the check ends silently.
        if (TextUtils.isEmpty(aliUserId) || TextUtils.isEmpty(accessToken)) {
            fragment.dismissLoading();
            return;
        }

        Observable.create(new ObservableOnSubscribe<BusGenModel>() {
            @Override
            public void subscribe(ObservableEmitter<BusGenModel> observableEmitter) {
                BusGenModel model = new BusGenModel();
                model.setAppKey("");
                model.setThirdPartyApp(true);
                model.setOpenAuthLogin(true);
                model.setAuthToken(accessToken);
                model.setAlipayUserId(aliUserId);
                // Unlike openCard, this path saves nothing to UserInfoSP and sets no force
                // refresh.
                model.setCardType(cardType);
                observableEmitter.onNext(model);
            }
        })
                .map(new Function<BusGenModel, OperationResult>() {
                    @Override
                    public OperationResult apply(BusGenModel busGenModel) {
                        // Set just before the blocking SDK call and restored in the next mapping
                        // once it returns.
                        canOpen = false;
                        return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                    }
                })
                .map(new Function<OperationResult, String>() {
                    @Override
                    public String apply(OperationResult operationResult) throws Exception {
                        canOpen = true;
                        handleOperationResult(operationResult);
                        LogUtil.info(logTag + "checkNanJingStatus", operationResult.getCode() + operationResult.getCodeMemo());
                        MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20005, operationResult.getCode() + operationResult.getCodeMemo());
                        // Anything other than bus_gen_code_9000 with a non-empty result fails.
                        // bus_gen_code_8002 becomes "8002_" plus the wallet URL, and any other
                        // code throws its memo.
                        if (operationResult == null || !StringUtils.isEqual("bus_gen_code_9000", operationResult.getCodeValue()) || TextUtils.isEmpty(operationResult.getResult())) {
                            if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                                HZQrModel model = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                                throw new Exception("8002_" + model.getJumpWalletUrl());
                            }
                            throw new Exception(operationResult.getCode().getMemo());
                        }
                        // Only the first card model's number is used; for example, models [A, B]
                        // save A's cardNo. An unparsable model or an empty or null list ends in an
                        // exception with no message.
                        HZQrModel model = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                        if (model != null) {
                            List<HZQrModel.CardDetailBean.CardModelsBean> cardModels = model.getCardDetail().getCardModels();
                            if (cardModels != null && cardModels.size() > 0) {
                                return cardModels.get(0).getCardNo();
                            }
                        }
                        throw new Exception();
                    }
                })
                .flatMap(new Function<String, Observable<commonRsp>>() {
                    @Override
                    public Observable<commonRsp> apply(String cardNo) throws Exception {
                        // Server call with the card number; its response is checked in the next
                        // flatMap.
                        return DataService.getInstance().saveCardNo(cardNo);
                    }
                })
                .flatMap(new Function<commonRsp, ObservableSource<GetUserInfoRsp>>() {
                    @Override
                    public ObservableSource<GetUserInfoRsp> apply(commonRsp commonRsp) throws Exception {
                        // A failed save stops the chain with errMsg before user info is fetched.
                        if (!StringUtils.isEqual(commonRsp.errCode, ServiceCode.success)) {
                            throw new Exception(commonRsp.errMsg);
                        }
                        return DataService.getInstance().fetchUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RpcObserver<GetUserInfoRsp>(fragment.activity) {
                    @Override
                    protected void onSuccess(GetUserInfoRsp rsp) {
                        if (fragment != null) {
                            fragment.dismissLoading();
                            // openBusCard "1" is the only value treated as opened; anything else
                            // toasts the response errMsg.
                            if (StringUtils.isEqual("1", rsp.data.openBusCard)) {
                                fragment.onBusCardOpened();
                            } else {
                                fragment.showToastOnUi(rsp.errMsg);
                            }
                        }
                    }

                    // After RpcObserver's own onError runs, a message containing "8002" opens the
                    // URL after the first underscore and any other message is toasted. Exceptions
                    // raised in here are swallowed.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        NJTicketFragment oldFragment = fragment;
                        try {
                            if (oldFragment == null) {
                                return;
                            }
                            if (e.getMessage().contains("8002")) {
                                String[] data = e.getMessage().split("_", 2);
                                if (data != null && data.length > 1) {
                                    fragment.openUrl(data[1]);
                                }
                            } else {
                                fragment.showToastOnUi(e.getMessage());
                            }
                        } catch (Exception exception) {

                        }
                    }
                });
    }

    /**
     * Empty hook called with SDK results from authorizeCard, its observer and checkCardStatus. In
     * checkCardStatus the call happens on the io thread, so anything added here that touches views
     * must move to the main thread.
     */
    public void handleOperationResult(OperationResult result) {

    }
}
