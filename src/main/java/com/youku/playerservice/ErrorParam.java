/*
 * Holds an error's what and extra codes, a message id and an attached object, all fixed at
 * construction.
 */
package com.youku.playerservice;

/**
 * The error an error interceptor sees.
 */
public class ErrorParam {
    public final int what;
    public final int extra;
    public final int msgId;
    public final Object obj;

    public ErrorParam(int what, int extra, int msgId, Object obj) {
        this.what = what;
        this.extra = extra;
        this.msgId = msgId;
        this.obj = obj;
    }
}
