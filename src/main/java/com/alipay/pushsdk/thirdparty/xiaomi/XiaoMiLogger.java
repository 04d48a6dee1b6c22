package com.alipay.pushsdk.thirdparty.xiaomi;

import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Writes MiPush's log to the push SDK's log.
 */
public class XiaoMiLogger implements LoggerInterface {

    @Override
    public void log(String content) {
        // Logged at debug level under the AliPush tag, with the "MiPush " prefix.
        LogUtil.d("MiPush " + content);
    }
}
