/*
 * Stand-in for the xmedia result base (outside code that can't be had).
 */
package com.ant.phone.xmedia.params;

public class XMediaResult {
}
