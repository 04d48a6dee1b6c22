/*
 * Obtains a Hangzhou ride QR code through the Alipay Inside SDK and hands it to HZTicketFragment
 * for display. requestQrCode first asks the server for an access token and Alipay user id. With
 * both present it calls generateQrCode; otherwise it falls back to authenticateBus. Offline, it
 * reuses the token and id held in memory or saved in UserInfoSP. generateQrCode runs the SDK
 * action on an io thread and dispatches on the result code on the main thread. authenticateBus
 * runs the SDK authorization, swaps the returned auth_code for a token and then calls
 * generateQrCode. The authToken and alipayUserId fields are filled by a successful requestQrCode
 * and emptied by clearCredentials.
 */
package com.app.nanjing.metro.launcher.activity.ticket.hangzhou;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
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
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.EncodingUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.NetworkUtil;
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
import java.util.Map;

/**
 * 生成乘车码业务逻辑
 */

public class BusGenQrCodeHangZhouPresenter {

    /**
     * Card type put on every BusGenModel this presenter builds. It is fixed to the Hangzhou card.
     */
    private final String cardType = AlipayInsideCardType.CardTypeHz.getCardType();

    /**
     * Set in the constructor and never cleared, so the null checks below pass while the presenter
     * lives.
     */
    private HZTicketFragment fragment;
    /**
     * Last token and user id received from the server. They let requestQrCode work offline, and
     * they decide whether authenticateBus uses open-auth login. Both are null until the first
     * success and empty after clearCredentials.
     */
    private String authToken;
    private String alipayUserId;

    public BusGenQrCodeHangZhouPresenter(HZTicketFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Entry point called by the fragment on first show, on tap, on timer and after returning from
     * login. The network check decides between a server round trip and the local cached
     * credentials.
     */
    void requestQrCode() {
        if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
            // Asks for Hangzhou SDK parameters with a null first argument. Errors arrive in
            // showErrorMessage and responses in onSuccess.
            DataService.getInstance().getAlipayInsideParam(null, CityCode.CityCodeHz.getCityCode(), new RpcObserver<alisdkParamDataRsp>(fragment.activity) {
                @Override
                protected void showErrorMessage(String errCode, String errMsg) {
                    // Error codes 5002 and 5006 both fall back to the authorization flow; every
                    // other error code gets no handling in this observer.
                    if (StringUtils.isEqual("5002", errCode)) {
                        authenticateBus();
                    } else if (StringUtils.isEqual("5006", errCode)) {
                        authenticateBus();
                    }
                }

                @Override
                protected void onSuccess(alisdkParamDataRsp returnData) {
                    // A response whose errCode is not success is dropped here. No QR request and
                    // no authorization follow.
                    if (StringUtils.isEqual(returnData.errCode, ServiceCode.success)) {
                        if (!TextUtils.isEmpty(returnData.data.accessToken) && !TextUtils.isEmpty(returnData.data.aliUid)) {
                            // The fields are cached before generating so that a later offline call
                            // can reuse them without the server.
                            authToken = returnData.data.accessToken;
                            alipayUserId = returnData.data.aliUid;
                            generateQrCode(returnData.data.accessToken, returnData.data.aliUid);
                        } else {
                            authenticateBus();
                        }
                    }
                }
            });
        } else {
            // Offline order: in-memory credentials first, then the values generateQrCode stored in
            // UserInfoSP on an earlier run. The stored values are passed on even if they are
            // empty.
            if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(alipayUserId)) {
                generateQrCode(authToken, alipayUserId);
            } else {
                generateQrCode(UserInfoSP.getInstance().getAlipayAccessToken(), UserInfoSP.getInstance().getAlipayUserId());
            }
        }
    }

    /**
     * Builds the SDK generation request, runs it off the main thread and routes the outcome to the
     * fragment. accessToken and userId are captured by the anonymous classes, so they must be the
     * values wanted at emission time.
     */
    private void generateQrCode(String accessToken, String userId) {
        Observable
                .create(new ObservableOnSubscribe<BusGenModel>() {
                    @Override
                    public void subscribe(ObservableEmitter<BusGenModel> emitter) {
                        BusGenModel busGenModel = new BusGenModel();
                        busGenModel.setAppKey("");
                        // true:使用三方租户uid方式生成乘车码
                        busGenModel.setThirdPartyApp(true);
                        // true：使用三方auth_token方式生成乘车码
                        busGenModel.setOpenAuthLogin(true);

                        // 支付宝授权码
                        busGenModel.setAuthToken(accessToken);
                        // 支付宝用户ID
                        busGenModel.setAlipayUserId(userId);

                        // Persisting here, on the io thread and before the SDK call, makes these
                        // the values requestQrCode falls back to when offline. They are saved even
                        // if generation later fails.
                        UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                        UserInfoSP.getInstance().setAlipayUserId(userId);

                        busGenModel.setCardType(cardType);
                        // A single model is emitted, so each generateQrCode call performs exactly
                        // one SDK action.
                        emitter.onNext(busGenModel);

                    }
                })
                .map(new Function<BusGenModel, OperationResult>() {

                    @Override
                    public OperationResult apply(BusGenModel model) {
                        // Runs on the io scheduler set by subscribeOn below, so the SDK call stays
                        // off the main thread.
                        return InsideOperationService.getInstance().startAction(fragment.activity, model);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OperationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(OperationResult result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error only hides the loading indicator. No message is shown and
                        // no retry is scheduled.
                        if (fragment != null) {
                            fragment.dismissLoading();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Dispatches on the SDK result code. For example, with bus_gen_code_9000 the
                    // JSON result becomes an HZQrModel, and its card code is encoded as a 300×300
                    // QR image. The image is shown together with QR_AR_SEC, which the fragment
                    // uses as its refresh interval, and QR_MR_SEC, which it keeps as the validity
                    // limit for manual refresh.
                    private void handleResult(OperationResult result) {
                        if (result != null && result.getCode() != null
                                && result.getCode().getValue().equals("bus_gen_code_9000")) {
                            try {
                                HZQrModel hzQrModel = JsonUtil.fromJson(result.getResult(), HZQrModel.class);
                                byte[] qrCodeBytes = EncodingUtil.createQrCode(hzQrModel.getCardCode(),
                                        300,
                                        300, null);
                                if (fragment != null) {
                                    fragment.showQrCode(qrCodeBytes, hzQrModel.getCardConfig().getQR_AR_SEC(),hzQrModel.getCardConfig().getQR_MR_SEC());
                                    fragment.dismissLoading();
                                }

                            } catch (Exception e) {
                                // JSON or QR encoding failures are only printed. The fragment is
                                // not updated on this path.
                                e.printStackTrace();
                            }
                        } else if (result.getCode().getValue().equals("bus_gen_code_7000")) {
                            if (fragment != null) {
                                fragment.resetScanHint();
                            }
                            authenticateBus();
                        } else if (result.getCode().getValue().equals("bus_gen_code_8000")) {
                            if (fragment != null) {
                                fragment.resetScanHint();
                                fragment.showToastOnUi("生成乘车码，失败，请重试");
                                fragment.dismissLoading();
                            }
                        } else if (StringUtils.isEqual(result.getCode().getValue(), "bus_gen_code_8002")) {
                            HZQrModel hzQrModel = JsonUtil.fromJson(result.getResult(), HZQrModel.class);
                            if (fragment != null) {
                                fragment.openUrl(hzQrModel.getJumpWalletUrl());
                            }
                        }else {
                            if (fragment != null) {
                                fragment.showToastOnUi(result.getCode().getMemo());
                                fragment.resetScanHint();
                                fragment.dismissLoading();
                            }
                        }

                    }
                });
    }

    /**
     * 清除内存中的用户信息
     */
    public void clearCredentials() {
        authToken = "";
        alipayUserId = "";
        authenticateBus();
    }

    /**
     * Authorization chain: fetch auth biz data from the server, run the SDK BusAuthModel action,
     * parse the auth_code from the result, exchange it for token data, then generate the QR code.
     * Any exception thrown along the way ends the chain before later steps run.
     */
    private void authenticateBus() {
        DataService.getInstance().fetchConnectAuthParam(CityCode.CityCodeHz.getCityCode())
                .map(returnData -> {
                    // A null fragment or a non-success response becomes an error. Later steps,
                    // which dereference fragment, are then skipped.
                    if (fragment == null) throw new Exception();
                    if (StringUtils.isEqual(returnData.errCode, ServiceCode.success)) {
                        return returnData.data;
                    } else {
                        throw new Exception(returnData.errMsg);
                    }
                })
                .map(authBizData -> {
                    BusAuthModel busAuthModel = new BusAuthModel();
                    busAuthModel.setAppKey("");
                    // true:使用三方租户uid方式生成乘车码
                    busAuthModel.setThirdPartyApp(true);

                    // With cached credentials the authorization reuses them through open-auth
                    // login. After clearCredentials, or before any server success, empty values
                    // are sent instead.
                    if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(alipayUserId)) {
                        //true:使用三方auth_token方式生成乘车码
                        busAuthModel.setOpenAuthLogin(true);
                        //支付宝授权码
                        busAuthModel.setAuthToken(authToken);
                        //支付宝用户ID
                        busAuthModel.setAlipayUserId(alipayUserId);
                    } else {
                        //false:不使用三方auth_token方式
                        busAuthModel.setOpenAuthLogin(false);
                        //支付宝授权码
                        busAuthModel.setAuthToken("");
                        //支付宝用户ID
                        busAuthModel.setAlipayUserId("");
                    }

                    busAuthModel.setAuthBizData(authBizData);

                    // The user's mobile number from the fragment is sent as the push device id.
                    busAuthModel.setPushDeviceId(fragment.getUserInfo().user_mobile);
                    return busAuthModel;
                })
                .map(model -> InsideOperationService.getInstance().startAction(fragment.activity, model))
                .flatMap(new Function<OperationResult, Observable<alisdkParamDataRsp>>() {
                    @Override
                    public Observable<alisdkParamDataRsp> apply(OperationResult result) throws Exception {
                        if (fragment == null) throw new Exception();
                        // The SDK result string is JSON. Its inner result field is only read when
                        // the code is bus_auth_9000.
                        OperationResultModel operationResultModel = JsonUtil.fromJson(result.getResult(), OperationResultModel.class);
                        if (operationResultModel != null && result.getCode().getValue().equals("bus_auth_9000") && !TextUtils.isEmpty(operationResultModel.getResult())) {
                            // The result is parsed as a query string, for example
                            // "auth_code=abc&x=1" gives auth_code "abc". A pair without "=" gets
                            // an empty value, and a value may itself contain "=".
                            String[] split = operationResultModel.getResult().split("&");
                            Map<String, String> map = new HashMap<>();
                            for (String s : split) {
                                String[] se = s.split("=", 2);
                                map.put(se[0], se.length > 1 ? se[1] : "");
                            }
                            String auth_code = map.get("auth_code");
                            // The auth_code is exchanged for a token; a missing key yields null
                            // here.
                            return DataService.getInstance().fetchAlipayInsideParam(auth_code, CityCode.CityCodeHz.getCityCode());
                        } else if (StringUtils.isEqual(result.getCodeValue(), "bus_auth_5000")) {
                            if (fragment != null) {
                                fragment.setPendingMessage(result.getCodeMemo());
                            }
                            throw new Exception();
                        } else {
                            throw new Exception(result.getCodeMemo());
                        }

                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RpcObserver<alisdkParamDataRsp>(fragment.activity) {
                    @Override
                    protected void onSuccess(alisdkParamDataRsp returnData) {
                        // Unlike requestQrCode, this path does not fill authToken or alipayUserId.
                        // generateQrCode still saves the token to UserInfoSP, and if either field
                        // is empty nothing further happens.
                        if (fragment != null) {
                            if (StringUtils.isEqual(returnData.errCode, ServiceCode.success)) {
                                if (!TextUtils.isEmpty(returnData.data.accessToken) && !TextUtils.isEmpty(returnData.data.aliUid)) {
                                    generateQrCode(returnData.data.accessToken, returnData.data.aliUid);
                                }
                            } else {
                                fragment.showToastOnUi(returnData.errMsg);
                            }
                        }
                    }
                });
    }

}
