/*
 * Stand-in for the mPaaS sync command (outside code that can't be had).
 */
package com.alipay.mobile.rome.longlinkservice.syncmodel;

public class SyncCommand {
}
