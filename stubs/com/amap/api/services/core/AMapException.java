/*
 * Stand-in for the AMap search SDK's exception (outside code that can't be had): a failed search.
 * 1000 is the SDK's success code; this stand-in fails with one code, 1900.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_FAILED = 1900;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public int getErrorCode() {
        return CODE_FAILED;
    }
}
