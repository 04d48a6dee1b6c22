/*
 * Stand-in for the xmedia debug switch (outside code that can't be had): off.
 */
package com.ant.phone.xmedia.data;

public class DebugSwitch {
    public static boolean enabled = false;
}
