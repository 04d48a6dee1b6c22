package com.alipay.pushsdk.thirdparty;

import java.util.List;

/**
 * Names a vendor channel's components and creates its push object.
 */
public interface ThirdPartyInitializer {
    /**
     * Fully qualified class names of the channel's receivers.
     */
    List<String> getReceiverClassNames();

    /**
     * Registration happens only when initialize is called on the returned object.
     */
    ThirdPartyPush createPush();
}
