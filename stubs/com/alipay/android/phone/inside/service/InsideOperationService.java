/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): runs an operation and
 * answers with the codes the SDK gives. It opens no Alipay screen: authorisation succeeds at once
 * with an auth code computed from the auth data and device id, and the user id that code stands
 * for on the server (gateway MetroOperations.alipayUid); a card type must be
 * received (opened) once per Alipay user before its ride code is generated; the ride code carries
 * the card number and a code that changes with every call. Opened cards are kept in memory.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.HashSet;
import java.util.Set;

public class InsideOperationService {
    /** Refresh interval of a ride code in seconds, and ticks before a manual refresh is allowed. */
    static final int QR_AR_SEC = 60;
    static final int QR_MR_SEC = 5;

    private static InsideOperationService instance;
    private final Set<String> receivedCards = new HashSet<>();
    private long codeCounter;

    public static synchronized InsideOperationService getInstance() {
        if (instance == null) {
            instance = new InsideOperationService();
        }
        return instance;
    }

    public synchronized OperationResult startAction(Context context, BaseOpenAuthModel model) {
        if (model instanceof BusAuthModel) {
            return auth((BusAuthModel) model);
        }
        if (model instanceof BusReceiveCardModel) {
            return receiveCard((BusReceiveCardModel) model);
        }
        if (model instanceof BusGenModel) {
            return genCode((BusGenModel) model);
        }
        if (model instanceof AccountLogoutModel) {
            return new OperationResult(new ResultCode("logout_9000", "退出成功"), "");
        }
        return new OperationResult(new ResultCode("inside_4000", "不支持的操作"), "");
    }

    private OperationResult auth(BusAuthModel model) {
        if (TextUtils.isEmpty(model.getAuthBizData())) {
            return new OperationResult(new ResultCode("bus_auth_4000", "授权参数错误"), "");
        }
        String seed = model.getAuthBizData() + "|" + model.getPushDeviceId();
        String authCode = "ac" + Long.toHexString(hash(seed + "|code") & 0xffffffffffL);
        // The user the code stands for, as the server reads it when it exchanges the code.
        String userId = String.format("2088%012d", Math.floorMod((long) authCode.hashCode(), 1000000000000L));
        JSONObject result = new JSONObject();
        result.put("result", "auth_code=" + authCode + "&user_id=" + userId);
        return new OperationResult(new ResultCode("bus_auth_9000", "授权成功"), result.toJSONString());
    }

    private OperationResult receiveCard(BusReceiveCardModel model) {
        if (!authorised(model)) {
            return new OperationResult(new ResultCode("bus_receivecard_7000", "请先授权"), "");
        }
        receivedCards.add(model.getAlipayUserId() + "|" + model.getCardType());
        return new OperationResult(new ResultCode("bus_receivecard_9000", "领卡成功"), "");
    }

    private OperationResult genCode(BusGenModel model) {
        if (!authorised(model)) {
            return new OperationResult(new ResultCode("bus_gen_code_7000", "请先授权"), "");
        }
        if (!receivedCards.contains(model.getAlipayUserId() + "|" + model.getCardType())) {
            return new OperationResult(new ResultCode("bus_gen_code_7001", "未领卡"), "");
        }
        String cardNo = digits(model.getAlipayUserId() + "|" + model.getCardType(), 16);
        JSONObject cardModel = new JSONObject();
        cardModel.put("cardNo", cardNo);
        cardModel.put("cardType", model.getCardType());
        JSONArray cardModels = new JSONArray();
        cardModels.add(cardModel);
        JSONObject cardDetail = new JSONObject();
        cardDetail.put("cardType", model.getCardType());
        cardDetail.put("cardModels", cardModels);
        JSONObject cardConfig = new JSONObject();
        cardConfig.put("QR_AR_SEC", QR_AR_SEC);
        cardConfig.put("QR_MR_SEC", QR_MR_SEC);
        JSONObject result = new JSONObject();
        result.put("cardCode", cardNo + System.currentTimeMillis() / 1000 + (++codeCounter));
        result.put("cardConfig", cardConfig);
        result.put("cardDetail", cardDetail);
        return new OperationResult(new ResultCode("bus_gen_code_9000", "生成成功"), result.toJSONString());
    }

    private static boolean authorised(BaseOpenAuthModel model) {
        return model.isOpenAuthLogin() && !TextUtils.isEmpty(model.getAuthToken())
                && !TextUtils.isEmpty(model.getAlipayUserId());
    }

    private static long hash(String text) {
        long h = 1125899906842597L;
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + text.charAt(i);
        }
        return h;
    }

    private static String digits(String seed, int count) {
        String value = Long.toString(Math.abs(hash(seed) % 1000000000000000000L));
        StringBuilder out = new StringBuilder(value);
        while (out.length() < count) {
            out.insert(0, '0');
        }
        return out.substring(out.length() - count);
    }
}
