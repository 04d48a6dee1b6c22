/*
 * Stand-in for the scan (MA) engine's raw decode result (outside code that can't be had): a plain
 * holder of what the engine found, with the fields the result parsers read.
 */
package com.alipay.ma.common.b;

public class f {
    /** Code kind the engine found, one of the kinds in {@link com.alipay.ma.analyze.b.a}. */
    public int a;
    /** Symbology of the code (bar code format). */
    public int b;
    /** Scan type handed on with the typed result. */
    public int c;
    /** Raw payload bytes. */
    public byte[] d;
    /** Anti-fake data of a Taobao code. */
    public String e;
    /** Decoded text. */
    public String f;
    /** AR marker corner points (x, y pairs). */
    public int[] m;
    /** AR marker height. */
    public int n;
    /** AR marker width. */
    public int o;
}
