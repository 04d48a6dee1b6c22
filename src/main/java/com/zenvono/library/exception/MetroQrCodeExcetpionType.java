/*
 * Lists the kinds of QR generation failure, each with a fixed code from 1 to 3 that getCode
 * returns, independent of the 0-based ordinal.
 */
package com.zenvono.library.exception;

/**
 * Description：生码异常类型
 */
public enum MetroQrCodeExcetpionType {
    /** 二维码需重新联网获取 */
    QRCODE_REFERSH(1),
    /** 二维码或闸机数据有误 */
    QRCODE_DATA_ERROR(2),
    /** 手机时间早于生码请求时间 */
    QRCODE_PHONE_TIME_ERROR(3);

    private final int code;

    MetroQrCodeExcetpionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
