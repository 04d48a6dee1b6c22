/*
 * Fetches an Alipay access token and user id from the server, asks the Alipay Inside SDK to
 * generate a bus ride code with them, renders the returned card code as a 300x300 QR image and
 * hands it to the ticket fragment. If the credentials come back empty, certain server error codes
 * arrive, or generation returns bus_gen_code_7000, it runs an authorization chain instead. That
 * chain fetches auth data, runs the SDK auth action, extracts auth_code, exchanges it for new
 * credentials and then generates again. The refreshEnabled flag gates generation: non-success
 * result codes turn it off, and resume() or a successful re-authorization turns it back on.
 * Credentials are cached in fields and persisted through UserInfoSP so that generation can still
 * be attempted offline.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.os.Handler;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.app.nanjing.metro.launcher.enums.ServiceCode;
import com.app.nanjing.metro.launcher.log.MpassMonitorUtil;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.HZQrModel;
import com.app.nanjing.metro.launcher.server.model.OperationResultModel;
import com.app.nanjing.metro.launcher.server.model.alisdkParamDataRsp;
import com.app.nanjing.metro.launcher.server.model.authParamRsp;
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

public class BusGenQrCodePresenter
{
    /**
     * While false, startBusCodeGen does nothing at all. Every result code except bus_gen_code_9000
     * clears it, and only resume() or a successful re-authorization response sets it again.
     */
    private boolean refreshEnabled = true;

    private final String cardType = AlipayInsideCardType.CardTypeNj.getCardType();
    private NJTicketFragment ticketFragment;
    /**
     * accessToken and aliUserId hold the last non-empty credentials received. clearAuth empties
     * them, which makes requestBusAuth build its model without open-auth login.
     */
    private String accessToken;
    private String aliUserId;
    /**
     * Set when authorization starts and reset by a Handler one second later, not when the chain
     * finishes. Any call made inside that window is dropped, and a chain may still be running
     * after the flag resets.
     */
    private boolean requestPending;

    public BusGenQrCodePresenter(NJTicketFragment ticketFragment)
    {
        this.ticketFragment = ticketFragment;
    }

    /**
     * Re-enabling refresh first undoes any stop caused by an earlier failure code, so this request
     * can actually generate.
     */
    void resume()
    {
        refreshEnabled = true;
        requestQrCode();
    }

    /**
     * Online, credentials always come from a fresh server call. Offline, the in-memory pair is
     * tried first, then the values persisted by the last generation attempt, which are passed on
     * even if empty.
     */
    void requestQrCode()
    {
        if (NetworkUtil.isNetworkAvailable(ticketFragment.activity))
        {
          DataService.getInstance().getAlipayParam(null, new RpcObserver<alisdkParamDataRsp>(ticketFragment.activity)
          {
            @Override
            protected void onSuccess(alisdkParamDataRsp rsp)
            {
              // Both token and user id must be non-empty, otherwise authorization is requested
              // instead.
              if (StringUtils.equals(rsp.errCode, ServiceCode.success))
              {
                if (!TextUtils.isEmpty(rsp.data.accessToken) && !TextUtils.isEmpty(rsp.data.aliUid))
                {
                  // Caching here lets the offline branch and requestBusAuth reuse the pair later.
                  accessToken = rsp.data.accessToken;
                  aliUserId = rsp.data.aliUid;
                  startBusCodeGen(rsp.data.accessToken, rsp.data.aliUid);
                }
                else
                {
                  requestBusAuth();
                }
              }
            }

            @Override
            protected void showErrorMessage(String errorCode, String errorMsg)
            {
              // Only error codes 5002 and 5006 start authorization; this method does nothing for
              // any other code.
              if (StringUtils.equals("5002", errorCode))
              {
                requestBusAuth();
              }
              else if(StringUtils.equals("5006", errorCode)){
                requestBusAuth();
              }
            }
          });
        }
        else if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(aliUserId))
        {
            startBusCodeGen(accessToken, aliUserId);
        }
        else
        {
            startBusCodeGen(UserInfoSP.getInstance().getAlipayAccessToken(), UserInfoSP.getInstance().getAlipayUserId());
        }
    }

    /**
     * Builds the model and persists the credentials inside subscribe, so with subscribeOn(io) both
     * that step and the blocking SDK call run off the main thread, and results are handled on the
     * main thread. A single value is emitted and onComplete is never signalled.
     */
    private void startBusCodeGen(final String accessToken, final String aliUserId)
    {
        if (refreshEnabled)
        {
            Observable.create(new ObservableOnSubscribe<BusGenModel>()
            {
                @Override
                public void subscribe(ObservableEmitter<BusGenModel> e) throws Exception
                {
                    BusGenModel busGenModel = new BusGenModel();
                    busGenModel.setAppKey("");
                    busGenModel.setThirdPartyApp(true);
                    busGenModel.setOpenAuthLogin(true);
                    busGenModel.setAuthToken(accessToken);
                    busGenModel.setAlipayUserId(aliUserId);
                    // Persisting before the SDK call means these become the offline fallback
                    // values even when generation then fails.
                    UserInfoSP.getInstance().setAlipayAccessToken(accessToken);
                    UserInfoSP.getInstance().setAlipayUserId(aliUserId);
                    busGenModel.setCardType(cardType);
                    e.onNext(busGenModel);
                }
            }).map(new Function<BusGenModel, OperationResult>()
            {
                @Override
                public OperationResult apply(BusGenModel busGenModel) throws Exception
                {
                    return InsideOperationService.getInstance()
                        .startAction(ticketFragment.activity, busGenModel);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OperationResult>()
            {
                @Override
                public void onSubscribe(Disposable d)
                {

                }

                @Override
                public void onNext(OperationResult operationResult)
                {
                    // onResult receives every result before any handling; it is empty in this
                    // class.
                    onResult(operationResult);
                    // Every generation result, including success, is reported under this monitor
                    // code with its code value and memo concatenated.
                    MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20005,operationResult.getCodeValue() + operationResult.getCodeMemo());
                    if (operationResult != null && operationResult.getCode() != null
                        && operationResult.getCode().getValue().equals("bus_gen_code_9000"))
                    {
                        try
                        {
                            // The result JSON carries the card code to encode plus QR_AR_SEC and
                            // QR_MR_SEC from its card config, which go to the fragment with the
                            // image. Any exception here is only printed, so the loading indicator
                            // stays visible; refreshEnabled stays true on this path.
                            HZQrModel hzQrModel =
                                JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                            byte[] qrcode = EncodingUtil
                                .createQrCode(hzQrModel.getCardCode(), 300, 300, null);
                            if(ticketFragment != null){
                                ticketFragment.showQrCode(qrcode,hzQrModel.getCardConfig().getQR_AR_SEC(),hzQrModel.getCardConfig().getQR_MR_SEC());
                                ticketFragment.dismissLoading();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return;
                    }
                    else if (StringUtils.equals(operationResult.getCode().getValue(),"bus_gen_code_8002"))
                    {
                        // For 8002, refresh stops and the fragment opens the jump wallet URL
                        // parsed from the result.
                        refreshEnabled = false;
                        HZQrModel hzQrModel = JsonUtil.fromJson(operationResult.getResult(), HZQrModel.class);
                        //跳转直接开通支付方式的页面开通
                        if (ticketFragment != null)
                        {
                            //跳转链接
                            ticketFragment.openUrl(hzQrModel.getJumpWalletUrl());
                        }
                        return ;
                    }
                    else if (operationResult.getCode().getValue().equals("bus_gen_code_7000"))
                    {
                        // For 7000, refresh stops and authorization is requested. Generation
                        // resumes only if that chain ends in a successful response with both
                        // credentials present.
                        refreshEnabled = false;
                        //需要重试认证
                        if (ticketFragment != null)
                        {
                            ticketFragment.showScanError();
                        }
                        requestBusAuth();
                        return ;
                    }
                    else if (operationResult.getCode().getValue().equals("bus_gen_code_8000"))
                    {
                        // For 8000, unlike the fallback branch below, the loading indicator is not
                        // dismissed.
                        refreshEnabled = false;

                        if (ticketFragment != null)
                        {
                            ticketFragment.showScanError();
                            ticketFragment.showToastOnUi("生成乘车码，失败，请重试");
                        }

                        return ;
                    }

                    // Any other code shows the SDK memo as a toast, shows the error state and
                    // dismisses loading.
                    refreshEnabled = false;
                    if (ticketFragment != null)
                    {
                        ticketFragment.showToastOnUi(operationResult.getCode().getMemo());
                        ticketFragment.showScanError();
                        ticketFragment.dismissLoading();
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    // A stream error only dismisses loading; refreshEnabled keeps its current
                    // value.
                    if(ticketFragment != null){
                        ticketFragment.dismissLoading();
                    }
                }

                @Override
                public void onComplete()
                {

                }
            });
        }
    }


    /**
     * Emptying the cached pair first makes the authorization model use the non-open-auth branch.
     * The call is still subject to the one-second requestPending window.
     */
    public void clearAuth()
    {
        accessToken = "";
        aliUserId = "";
        requestBusAuth();
    }

    /**
     * Runs fetchAuthParam, then turns its data into a BusAuthModel, runs the SDK auth action,
     * pulls auth_code from the result and exchanges it through fetchAlipayParam. Any thrown
     * exception ends the chain in error before onSuccess. The stages run on the io scheduler and
     * the response is observed on the main thread.
     */
    private void requestBusAuth()
    {
        if (!requestPending)
        {
            requestPending = true;
            //延时1秒设置为false
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestPending = false;
                }
            }, 1000);


            DataService.getInstance().fetchAuthParam().map((authParamRsp rsp) -> {
                     if (ticketFragment == null)
                     {
                         // The exception carries no message; it only stops the chain when the
                         // fragment is gone.
                         throw new Exception();
                     }
                     else if (StringUtils.equals(rsp.errCode, ServiceCode.success))
                     {
                       return rsp.data;
                     }
                     else
                      {
                       throw new Exception(rsp.errMsg);
                       }

            }).map((String initData) -> {
              BusAuthModel busAuthModel = new BusAuthModel();
              busAuthModel.setAppKey("");
              busAuthModel.setThirdPartyApp(true);

              // Open-auth login is requested only when both cached values are non-empty; otherwise
              // token and user id are sent as empty strings.
              if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(aliUserId))
              {
                busAuthModel.setOpenAuthLogin(true);
                busAuthModel.setAuthToken(accessToken);
                busAuthModel.setAlipayUserId(aliUserId);
              }
              else
              {
                busAuthModel.setOpenAuthLogin(false);
                busAuthModel.setAuthToken("");
                busAuthModel.setAlipayUserId("");
              }
              busAuthModel.setAuthBizData(initData);
              // The push device id is set to the logged-in user's mobile number from the fragment.
              busAuthModel.setPushDeviceId(ticketFragment.getUserInfo().user_mobile);
              return busAuthModel;
            }).map((BusAuthModel busAuthModel) -> {
              return InsideOperationService.getInstance()
                  .startAction(ticketFragment.activity, busAuthModel);
            }).flatMap(new Function<OperationResult, Observable<alisdkParamDataRsp>>()
            {

                @Override
                public Observable<alisdkParamDataRsp> apply(OperationResult result)
                    throws Exception
                {
                    if (ticketFragment == null)
                    {
                        throw new Exception();
                    }
                    // Every auth result is reported under this monitor code, whatever its outcome.
                    MpassMonitorUtil.reportBehaviorFailure(MpassMonitorUtil.MonitorCode.MonitorCode20003,result.getCodeValue() + result.getCodeMemo());
                    OperationResultModel operationResultModel =
                        JsonUtil.fromJson(result.getResult(), OperationResultModel.class);
                    // Both the code bus_auth_9000 and a non-empty inner result string are
                    // required. If auth_code is absent from that string, params.get returns null
                    // and null is what fetchAlipayParam receives.
                    if (operationResultModel != null && result.getCode().getValue()
                        .equals("bus_auth_9000") && !TextUtils
                        .isEmpty(operationResultModel.getResult()))
                    {
                        // The result is parsed as a query string; "a=1&auth_code=xyz" maps
                        // auth_code to "xyz". A pair with no '=' gets an empty value.
                        String[] pairs = operationResultModel.getResult().split("&");
                        Map<String, String> params = new HashMap<>();
                        for (String s : pairs)
                        {
                            String[] kv = s.split("=", 2);
                            params.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }

                        String code = params.get("auth_code");
                        return DataService.getInstance().fetchAlipayParam(code);
                    }
                    else if (StringUtils
                        .equals(result.getCodeValue(), "bus_auth_5000"))
                    {
                        // For bus_auth_5000 the SDK memo is handed to the fragment as a pending
                        // action, and the chain is then ended with an error.
                        if (ticketFragment != null)
                        {
                            ticketFragment.setPendingAction(result.getCodeMemo());
                        }
                        throw new Exception();
                    }
                    else
                    {
                        // Any other code ends the chain with the SDK memo as the exception
                        // message.
                        throw new Exception(result.getCodeMemo());
                    }
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RpcObserver<alisdkParamDataRsp>(ticketFragment.activity)
                {
                    @Override
                    protected void onSuccess(alisdkParamDataRsp rsp)
                    {
                        if (ticketFragment != null)
                        {
                            if (StringUtils.equals(rsp.errCode, ServiceCode.success))
                            {
                                // Refresh is re-enabled on any success code, but generation starts
                                // only when both returned values are non-empty.
                                refreshEnabled = true;
                                if (!TextUtils.isEmpty(rsp.data.accessToken) && !TextUtils
                                    .isEmpty(rsp.data.aliUid))
                                {
                                    accessToken = rsp.data.accessToken;
                                    aliUserId = rsp.data.aliUid;
                                    startBusCodeGen(rsp.data.accessToken, rsp.data.aliUid);
                                }
                            }
                            else
                            {
                                // A non-success errCode shows the server message and leaves
                                // refreshEnabled as it was.
                                ticketFragment.showToastOnUi(rsp.errMsg);
                            }
                        }
                    }

                });
        }
    }


    /**
     * Receives every generation result before it is handled; the body is empty here.
     */
    public void onResult(OperationResult operationResult)
    {

    }
}
