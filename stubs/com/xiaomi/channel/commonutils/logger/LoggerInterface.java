/*
 * Stand-in for the Xiaomi MiPush SDK (outside code that can't be had): the logger an app hands to
 * MiPush.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);
}
