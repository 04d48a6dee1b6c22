/*
 * Stand-in for the mPaaS framework's MicroApplication (outside code that can't be had): the type of
 * a running micro application; this host runs none.
 */
package com.alipay.mobile.framework.app;

public abstract class MicroApplication {
}
