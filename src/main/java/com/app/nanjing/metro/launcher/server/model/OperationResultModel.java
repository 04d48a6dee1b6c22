package com.app.nanjing.metro.launcher.server.model;

/**
 * 支付宝 inside SDK 授权结果(OperationResult.getResult() 的 JSON),
 * result 形如 "auth_code=xxx&user_id=xxx"。
 */
public class OperationResultModel {

    /**
     * Holds the whole "auth_code=...&user_id=..." string unparsed; nothing here splits it.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
