/*
 * Stand-in for the scan (MA) engine's typed scan result (outside code that can't be had): a plain
 * holder built by the result parsers.
 */
package com.alipay.ma.common.b;

public class c {
    public final String text;
    public final int type;
    public final int[] points;
    public final int width;
    public final int height;

    public c(String text, int type) {
        this(text, type, null, 0, 0);
    }

    public c(String text, int type, int[] points, int width, int height) {
        this.text = text;
        this.type = type;
        this.points = points;
        this.width = width;
        this.height = height;
    }
}
