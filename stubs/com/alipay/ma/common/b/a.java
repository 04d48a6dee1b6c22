/*
 * Stand-in for the scan (MA) engine's 4G code result (outside code that can't be had): a scan
 * result that also carries the code's auth token.
 */
package com.alipay.ma.common.b;

public class a extends c {
    public final String token;

    public a(String text, int type, String token) {
        super(text, type);
        this.token = token;
    }
}
