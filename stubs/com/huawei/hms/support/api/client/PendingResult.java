/*
 * Stand-in for the Huawei HMS SDK (outside code that can't be had): the answer of an HMS call.
 */
package com.huawei.hms.support.api.client;

public interface PendingResult<T> {
    T await();
}
