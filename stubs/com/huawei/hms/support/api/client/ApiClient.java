/*
 * Stand-in for the Huawei HMS SDK (outside code that can't be had): a client of an HMS service.
 */
package com.huawei.hms.support.api.client;

public interface ApiClient {
    boolean isConnected();
}
