/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): an operation's code
 * and its JSON result.
 */
package com.alipay.android.phone.inside.api.result;

public class OperationResult {
    private final ResultCode code;
    private final String result;

    public OperationResult(ResultCode code, String result) {
        this.code = code;
        this.result = result;
    }

    public ResultCode getCode() {
        return code;
    }

    public String getCodeValue() {
        return code.getValue();
    }

    public String getCodeMemo() {
        return code.getMemo();
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return code + " " + result;
    }
}
