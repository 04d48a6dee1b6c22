/*
 * The two kinds of behaviour record LoggerUtils can write.
 */
package com.alipay.mobile.android.security.upgrade.log;

/**
 * 行为日志类型
 */
public enum UserBehaviorIdEnum {
    EVENT, OPENPAGE
}
