/*
 * Stand-in for the mPaaS monitor's performance point ids (outside code that can't be had).
 */
package com.alipay.mobile.common.logging.api.monitor;

public enum PerformanceID {
    MONITORPOINT_PERFORMANCE
}
