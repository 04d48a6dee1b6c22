/*
 * Opens the Hangzhou transit QR code through the Alipay inside SDK and then registers the issued
 * card with the app's server. startOpen first looks for cached or server-stored credentials.
 * openCard reuses an access token and user id. authorizeAndOpen runs SDK authorization and swaps
 * the auth code for a token before the same generate-then-receive-card sequence. checkAndBindCard
 * runs when the fragment is shown again: it asks the SDK for the card, sends its number to the
 * server and shows success. The accessToken, alipayUserId, readyToOpen and inCooldown fields carry
 * state between these chains.
 */
package com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.app.nanjing.metro.launcher.activity.ticket.AlipayInsideCardType;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.enums.ServiceCode;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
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
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusGenOpenHangZhouPresenter {

    /**
     * 是否可以立即开通
     */
    private boolean readyToOpen = true;

    /**
     * accessToken and alipayUserId are kept in memory for the presenter's lifetime. openCard needs
     * both to skip authorization.
     */
    private String accessToken;
    private String alipayUserId;
    /**
     * Auth code taken from the SDK authorization result; it is exchanged with the server for an
     * access token in authorizeAndOpen.
     */
    private String authCode;
    /**
     * 开通支付宝线下二维码对应的cardType值
     */
    private final String cardType = AlipayInsideCardType.CardTypeHz.getCardType();

    /**
     * Host page that supplies the activity for SDK and RPC calls and receives loading, toast, URL
     * and success callbacks.
     */
    private HangZhouOpenFragment fragment;

    /**
     * Set while checkAndBindCard is inside its 3-second window, so repeated triggers in that
     * window do nothing.
     */
    private boolean inCooldown = false;

    public BusGenOpenHangZhouPresenter(HangZhouOpenFragment fragment) {
        this.fragment = fragment;

    }

    /**
     * The fragment passes its visible flag, which openCard and authorizeAndOpen set to true before
     * launching the SDK. Returning to the page after that rechecks whether a card now exists and
     * binds it.
     */
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            checkAndBindCard();
        }
    }

    /**
     * 开通,如果缓存中有accessToken或userId则直接走openCard()
     */
    public void startOpen() {
        // The loading indicator is dismissed later by authorizeAndOpen or checkAndBindCard, not
        // here.
        fragment.showLoading("");
        if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(alipayUserId)) {
            // The server is asked only when both credentials are missing. Success and error both
            // continue into openCard, which falls back to authorization if nothing usable came
            // back.
            DataService.getInstance().getAlipayInsideParam(null, CityCode.CityCodeHz.getCityCode(), new RpcObserver<alisdkParamDataRsp>(fragment.activity) {
                @Override
                protected void onSuccess(alisdkParamDataRsp rsp) {
                    // Credentials are accepted only as a pair, so a response with one field empty
                    // leaves both empty and openCard goes on to authorize.
                    if (!TextUtils.isEmpty(rsp.data.accessToken) && !TextUtils.isEmpty(rsp.data.aliUid)) {
                        accessToken = rsp.data.accessToken;
                        alipayUserId = rsp.data.aliUid;
                    }
                    openCard();
                }

                @Override
                protected void showErrorMessage(String errCode, String errMsg) {
                    openCard();
                }
            });
        } else {
            openCard();
        }
    }

    /**
     * With both credentials cached this runs a chain on the io scheduler: an SDK generate-code
     * action, then a receive-card action if needed, with results observed on the main thread.
     * Without them it delegates entirely to authorizeAndOpen.
     */
    public void openCard() {
        //没有缓存的token或userId时先走授权
        if (TextUtils.isEmpty(alipayUserId) || TextUtils.isEmpty(accessToken)) {
            authorizeAndOpen();
            return;
        }
        //有缓存的token和userId
        Observable.create(new ObservableOnSubscribe<BusGenModel>() {
            @Override
            public void subscribe(ObservableEmitter<BusGenModel> emitter) throws Exception {
                BusGenModel busGenModel = new BusGenModel();
                busGenModel.setAppKey("");
                busGenModel.setThirdPartyApp(true);//三方APP
                busGenModel.setOpenAuthLogin(true);//已授权登录状态
                busGenModel.setAuthToken(accessToken);
                busGenModel.setAlipayUserId(alipayUserId);
                // Credentials are written to UserInfoSP before the SDK call, so they are stored
                // even if the SDK action fails.
                UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                UserInfoSP.getInstance().setAlipayUserId(alipayUserId);
                busGenModel.setCardType(cardType);
                if (fragment != null) {
                    // Marks the page visible so the next onFragmentShow calls checkAndBindCard.
                    fragment.setPageVisible(true);
                }
                // Cleared while the SDK action runs so checkAndBindCard skips its own SDK call.
                // The next map step sets it back to true once a result arrives.
                readyToOpen = false;
                emitter.onNext(busGenModel);
            }
        }).map(new Function<BusGenModel, OperationResult>() {
            @Override
            public OperationResult apply(BusGenModel busGenModel) {
                // startAction runs synchronously on the io thread, and its returned code decides
                // the next step.
                return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
            }
        }).map(new Function<OperationResult, BusReceiveCardModel>() {
            @Override
            public BusReceiveCardModel apply(OperationResult operationResult) throws Exception {
                readyToOpen = true;
                // bus_gen_code_7001 leads to a receive-card request with the same credentials.
                // 8002, 7000 and every other code are turned into exceptions whose messages
                // onError routes on.
                if (operationResult.getCode().getValue().equals("bus_gen_code_7001")) {
                    BusReceiveCardModel receiveCardModel = new BusReceiveCardModel();
                    receiveCardModel.setAppKey("");
                    receiveCardModel.setThirdPartyApp(true);//三方APP
                    receiveCardModel.setOpenAuthLogin(true);//已授权登录状态
                    receiveCardModel.setAuthToken(accessToken);
                    receiveCardModel.setAlipayUserId(alipayUserId);
                    receiveCardModel.setCardType(cardType);
                    return receiveCardModel;
                } else if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                    HZQrModel hzQrModel = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                    // The message carries the wallet link after the first underscore; onError
                    // splits there once and opens the rest.
                    throw new Exception("8002_"+hzQrModel.getJumpWalletUrl());
                } else if (StringUtils.isEqual(operationResult.getCodeValue(), "bus_gen_code_7000")) {
                    // Handled in onError by running authorizeAndOpen to get fresh credentials.
                    throw new Exception("7000");
                } else {
                    // Every other code becomes 5002, which onError treats as a cue to check for an
                    // existing card via checkAndBindCard.
                    throw new Exception("5002");
                }
            }
        }).map(new Function<BusReceiveCardModel, OperationResult>() {
            @Override
            public OperationResult apply(BusReceiveCardModel result) {
                // Second SDK action that receives the card. Its code and memo arrive in onNext on
                // the main thread.
                return InsideOperationService.getInstance().startAction(fragment.activity, result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OperationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OperationResult o) {
                        if (fragment != null) {

                            // receivecard_9000 is only logged. 5000's memo is saved for the
                            // fragment's next onFragmentShow. Any other code's memo is shown at
                            // once.
                            if (StringUtils.isEqual(o.getCodeValue(), "bus_receivecard_9000")) {//领卡成功
                                Log.e("TicketPresenter", "领卡成功");
                            } else if (o.getCodeValue().equals("bus_receivecard_5000")) {
                                if (fragment != null) {
                                    fragment.setPendingToast(o.getCodeMemo());
                                }
                            } else {
                                fragment.showToastOnUi(o.getCodeMemo());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (fragment != null) {
                            // Messages are matched in order: exact 5002, exact 7000, then any
                            // message containing 8002. Anything else, including the empty message
                            // from a bus_auth_5000 result, is shown as a toast.
                            if (StringUtils.isEqual(e.getMessage(), "5002")) {
                                checkAndBindCard();
                            } else if (StringUtils.isEqual(e.getMessage(), "7000")) {
                                authorizeAndOpen();

                            } else if (e.getMessage() != null && e.getMessage().contains("8002")) {
                                String[] ss = e.getMessage().split("_", 2);
                                if (ss != null && ss.length > 1) {
                                    fragment.openUrl(ss[1]);
                                }
                            } else {
                                fragment.showToastOnUi(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Gets auth biz data from the server, runs the SDK authorization, parses the auth code and
     * user id, exchanges the code for an access token, then runs the same generate and
     * receive-card steps as openCard. Unlike openCard, this chain does not touch readyToOpen and
     * has no 7000 branch.
     */
    public void authorizeAndOpen() {
        DataService.getInstance()
                .fetchConnectAuthParam(CityCode.CityCodeHz.getCityCode())
                .map(new Function<authParamRsp, String>() {
                    @Override
                    public String apply(authParamRsp rsp) throws Exception {
                        fragment.dismissLoading();
                        if (fragment == null) {
                            throw new Exception();
                        }
                        // Only a success errCode passes data on. Other codes fail the chain with
                        // errMsg, which onError shows as a toast.
                        if (StringUtils.isEqual(rsp.errCode, ServiceCode.success)) {
                            return rsp.data;
                        } else {
                            throw new Exception(rsp.errMsg);
                        }
                    }
                }).map(new Function<String, BusAuthModel>() {
            @Override
            public BusAuthModel apply(String authBizData) {
                BusAuthModel busAuthModel = new BusAuthModel();
                busAuthModel.setAppKey("");
                busAuthModel.setThirdPartyApp(true);//三方APP
                // Existing credentials are sent only when both are present. Otherwise the SDK is
                // told the user is not yet logged in, with empty token and id.
                if (!TextUtils.isEmpty(alipayUserId) && !TextUtils.isEmpty(accessToken)) {
                    busAuthModel.setOpenAuthLogin(true);//已授权登录状态
                    busAuthModel.setAuthToken(accessToken);
                    busAuthModel.setAlipayUserId(alipayUserId);
                } else {
                    busAuthModel.setOpenAuthLogin(false);//非授权登录状态
                    busAuthModel.setAuthToken("");
                    busAuthModel.setAlipayUserId("");
                }
                busAuthModel.setAuthBizData(authBizData);
                // The user's mobile number from the fragment's user info is sent as the push
                // device id.
                busAuthModel.setPushDeviceId(fragment.getUserInfo().user_mobile);
                return busAuthModel;
            }
        }).map(model -> InsideOperationService.getInstance().startAction(fragment.activity, model))
                .flatMap(new Function<OperationResult, Observable<alisdkParamDataRsp>>() {
                    @Override
                    public Observable<alisdkParamDataRsp> apply(OperationResult operationResult) throws Exception {
                        if (fragment == null) {
                            throw new Exception();
                        }
                        OperationResultModel model = JsonUtil.fromJson(operationResult.getResult(), OperationResultModel.class);
                        // Success needs a parsed model, a non-empty result string and the code
                        // bus_auth_9000. bus_auth_5000 and any other code end the chain below.
                        if (model != null && !TextUtils.isEmpty(model.getResult()) && operationResult.getCode().getValue().equals("bus_auth_9000")) {
                            // 获取授权码
                            String[] resultStrs = model.getResult().split("&");
                            // 字符串转成HashMap
                            Map<String, String> resultMap = new HashMap<String, String>();
                            // Each pair is split on its first '='. For example
                            // "auth_code=A1&user_id=U9" gives auth_code→A1 and user_id→U9, and a
                            // pair without '=' maps its name to "".
                            for (String str : resultStrs) {
                                String[] strs = str.split("=", 2);
                                resultMap.put(strs[0], strs.length > 1 ? strs[1] : "");
                            }
                            // 获取用户授权令牌
                            authCode = resultMap.get("auth_code");
                            // A result without user_id sets alipayUserId to null, replacing any
                            // earlier value.
                            alipayUserId = resultMap.get("user_id");
                            // The server swaps the auth code for an access token. The returned
                            // response feeds the next map step.
                            return DataService.getInstance().fetchAlipayInsideParam(authCode, CityCode.CityCodeHz.getCityCode());

                        } else if (StringUtils.isEqual(operationResult.getCodeValue(), "bus_auth_5000")) {
                            if (fragment != null) {
                                // The memo is stored and shown by the fragment on its next
                                // onFragmentShow.
                                fragment.setPendingToast(operationResult.getCodeMemo());
                            }
                            // An empty message fits no case in onError and ends in an empty toast;
                            // the memo is already saved as the pending toast.
                            throw new Exception("");
                        } else {
                            // Other auth codes end the chain, and onError shows the SDK memo as a
                            // toast.
                            throw new Exception(operationResult.getCodeMemo());
                        }

                    }
                }).map(new Function<alisdkParamDataRsp, BusGenModel>() {
            @Override
            public BusGenModel apply(alisdkParamDataRsp alisdkParamDataRsp) {
                // A missing data block or empty token ends the chain, and onError shows the
                // server's errMsg as a toast.
                if (alisdkParamDataRsp.data == null || TextUtils.isEmpty(alisdkParamDataRsp.data.accessToken)) {
                    throw new IllegalStateException(alisdkParamDataRsp.errMsg);
                }
                // Only the token is taken from this response; the user id is the one parsed from
                // the auth result.
                accessToken = alisdkParamDataRsp.data.accessToken;
                BusGenModel busGenModel = new BusGenModel();
                busGenModel.setAppKey("");
                busGenModel.setThirdPartyApp(true);//三方APP
                busGenModel.setOpenAuthLogin(true);//已授权登录状态
                busGenModel.setAuthToken(accessToken);
                busGenModel.setAlipayUserId(alipayUserId);
                UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                UserInfoSP.getInstance().setAlipayUserId(alipayUserId);
                busGenModel.setCardType(cardType);
                if (fragment != null) {
                    fragment.setPageVisible(true);
                }
                return busGenModel;
            }
        }).map(new Function<BusGenModel, OperationResult>() {
            @Override
            public OperationResult apply(BusGenModel busGenModel) {
                return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
            }
        }).map(new Function<OperationResult, BusReceiveCardModel>() {
            @Override
            public BusReceiveCardModel apply(OperationResult operationResult) throws Exception {
                // Only 7001 goes on to receive the card and 8002 opens the wallet link. Every
                // other code, including 7000, becomes 5002 and so leads to checkAndBindCard.
                if (operationResult.getCode().getValue().equals("bus_gen_code_7001")) {
                    BusReceiveCardModel receiveCardModel = new BusReceiveCardModel();
                    receiveCardModel.setAppKey("");
                    receiveCardModel.setThirdPartyApp(true);//三方APP
                    receiveCardModel.setOpenAuthLogin(true);//已授权登录状态
                    receiveCardModel.setAuthToken(accessToken);
                    receiveCardModel.setAlipayUserId(alipayUserId);
                    receiveCardModel.setCardType(cardType);
                    return receiveCardModel;
                } else if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                    HZQrModel hzQrModel = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                    throw new Exception("8002_"+hzQrModel.getJumpWalletUrl());
                } else {
                    throw new Exception("5002");
                }
            }
        }).map(new Function<BusReceiveCardModel, OperationResult>() {
            @Override
            public OperationResult apply(BusReceiveCardModel result) {
                return InsideOperationService.getInstance().startAction(fragment.activity, result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OperationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OperationResult o) {
                        if (fragment != null) {

                            if (StringUtils.isEqual(o.getCode().getValue(), "bus_receivecard_9000")) {//领卡成功
                                Log.e("TicketPresenter", "领卡成功");
                            } else if (o.getCode().getValue().equals("bus_receivecard_5000")) {
                                if (fragment != null) {
                                    fragment.setPendingToast(o.getCodeMemo());
                                }
                            } else {
                                fragment.showToastOnUi(o.getCode().getMemo());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (fragment != null) {

                            // Same routing as openCard's onError except there is no 7000 case, so
                            // that message would be shown as a toast.
                            if (StringUtils.isEqual(e.getMessage(), "5002")) {
                                checkAndBindCard();
                            } else if (e.getMessage() != null && e.getMessage().contains("8002")) {
                                String[] ss = e.getMessage().split("_", 2);
                                if (ss != null && ss.length > 1) {
                                    fragment.openUrl(ss[1]);
                                }
                            } else {
                                fragment.showToastOnUi(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Binds an already issued card: it asks the SDK for the code and card details, then sends the
     * first card number to the server. Calls within 3 seconds of an accepted call return at once.
     * For example, a call at 0 s runs, one at 1 s is ignored, and one at 3.5 s runs again.
     */
    public void checkAndBindCard() {
        if (inCooldown)
            return;
        inCooldown = true;
        // The Handler uses the calling thread's looper, so the cooldown reset runs on that thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inCooldown = false;
            }
        }, 3000);

        // When false, a generate-code action from openCard or from this method is still running,
        // and nothing is done beyond starting the cooldown.
        if (readyToOpen) {
            fragment.dismissLoading();

            // Without both credentials there is no card to look up, so the loading indicator is
            // dismissed and the method returns.
            if (TextUtils.isEmpty(alipayUserId) || TextUtils.isEmpty(accessToken)) {
                fragment.dismissLoading();
                return;
            }
            Observable.create(new ObservableOnSubscribe<BusGenModel>() {

                @Override
                public void subscribe(ObservableEmitter<BusGenModel> emitter) throws Exception {

                    BusGenModel busGenModel = new BusGenModel();
                    busGenModel.setAppKey("");
                    busGenModel.setThirdPartyApp(true);//三方APP
                    busGenModel.setOpenAuthLogin(true);//已授权登录状态
                    busGenModel.setAuthToken(accessToken);
                    busGenModel.setAlipayUserId(alipayUserId);
                    busGenModel.setCardType(cardType);
                    emitter.onNext(busGenModel);
                }
            }).map(new Function<BusGenModel, OperationResult>() {
                @Override
                public OperationResult apply(BusGenModel busGenModel) {
                    // Cleared just before the SDK call and set back in the next step, so
                    // overlapping calls skip their own request.
                    readyToOpen = false;
                    return InsideOperationService.getInstance().startAction(fragment.activity, busGenModel);
                }
            }).map(new Function<OperationResult, String>() {
                @Override
                public String apply(OperationResult operationResult) throws Exception {
                    readyToOpen = true;
                    // Only bus_gen_code_9000 with a non-empty result is parsed for card details.
                    // Other codes throw, 8002 with its wallet link and the rest with the SDK memo.
                    if (operationResult != null && StringUtils.isEqual("bus_gen_code_9000", operationResult.getCodeValue()) && !TextUtils.isEmpty(operationResult.getResult())) {
                        HZQrModel hzQrModel = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                        if (hzQrModel != null) {
                            List<HZQrModel.CardDetailBean.CardModelsBean> cardModelsBeans = hzQrModel.getCardDetail().getCardModels();
                            if (cardModelsBeans != null && cardModelsBeans.size() > 0) {
                                // Only the first card's number is bound.
                                return cardModelsBeans.get(0).getCardNo();
                            }
                        }
                        // A 9000 result without card models ends the chain with an exception that
                        // has no message.
                        throw new Exception();
                    } else if (StringUtils.isEqual(operationResult.getCode().getValue(), "bus_gen_code_8002")) {
                        HZQrModel hzQrModel = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                        throw new Exception("8002_"+hzQrModel.getJumpWalletUrl());
                    } else {
                        throw new Exception(operationResult.getCode().getMemo());
                    }

                }
            }).flatMap(new Function<String, Observable<commonRsp>>() {
                @Override
                public Observable<commonRsp> apply(String cardNo) {
                    // The card number is registered with the server for the Hangzhou city code. A
                    // success errCode switches the fragment to its success view.
                    return DataService.getInstance().openConnectCityWithCard(CityCode.CityCodeHz.getCityCode(), cardNo);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RpcObserver<commonRsp>(fragment.activity) {

                        @Override
                        protected void onSuccess(commonRsp rsp) {
                            if (fragment != null) {
                                fragment.dismissLoading();
                                if (StringUtils.isEqual(rsp.errCode, ServiceCode.success)) {
                                    fragment.showSuccess();
                                } else {
                                    fragment.showToastOnUi(rsp.errMsg);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base RpcObserver handling runs first. After that only 8002
                            // errors get extra handling here, by opening the wallet link.
                            super.onError(e);
                            if (fragment != null) {
                                if (e.getMessage() != null && e.getMessage().contains("8002")) {
                                    String[] ss = e.getMessage().split("_", 2);
                                    if (ss != null && ss.length > 1) {
                                        fragment.openUrl(ss[1]);
                                    }
                                }
                            }
                        }
                    });

        }
    }
}
