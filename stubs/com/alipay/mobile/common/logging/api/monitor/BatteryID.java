/*
 * Stand-in for the mPaaS monitor's power-consumption sources (outside code that can't be had).
 */
package com.alipay.mobile.common.logging.api.monitor;

public enum BatteryID {
    LOCATION
}
