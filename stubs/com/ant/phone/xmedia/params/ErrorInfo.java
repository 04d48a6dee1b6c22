/*
 * Stand-in for the xmedia error info (outside code that can't be had).
 */
package com.ant.phone.xmedia.params;

public class ErrorInfo {
    public int mCode;
    public String mMsg;

    public ErrorInfo(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }
}
