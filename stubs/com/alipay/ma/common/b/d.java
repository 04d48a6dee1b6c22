/*
 * Stand-in for the scan (MA) engine's Taobao anti-fake code result (outside code that can't be
 * had): a scan result that also carries the anti-fake data.
 */
package com.alipay.ma.common.b;

public class d extends c {
    public final String antiFake;

    public d(String text, int type, String antiFake) {
        super(text, type);
        this.antiFake = antiFake;
    }
}
