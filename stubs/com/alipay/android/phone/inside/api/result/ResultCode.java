/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): an operation's result
 * code (value such as "bus_gen_code_9000", and its memo).
 */
package com.alipay.android.phone.inside.api.result;

public class ResultCode {
    private final String value;
    private final String memo;

    public ResultCode(String value, String memo) {
        this.value = value;
        this.memo = memo;
    }

    public String getValue() {
        return value;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return value + ":" + memo;
    }
}
