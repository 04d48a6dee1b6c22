/*
 * Sends one push behavior event per call to the mPaaS behavior logger: behaviourPro and seedId map
 * directly, pushId goes into param1, and the channel goes into the extra parameter "push_channel".
 */
package com.alipay.pushsdk.mdap;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.pushsdk.util.log.LogUtil;

/**
 * MDAP数据上报
 *
 */
public class MdapAdapter implements IPushMdapReporter {
	
	@Override
	public void report(String behaviourPro, String seedId, String pushId, String pushChannel) {
		LogUtil.d("mpaasmdap behaviourPro :" + behaviourPro + ";seedId=" + seedId + ";pushId=" + pushId+ ";pushChannel" + pushChannel);
		// A new Behavor is built on each call, so nothing is shared between reports.
		Behavor behavor = new Behavor();
		behavor.setBehaviourPro(behaviourPro);
		behavor.setSeedID(seedId);
		behavor.setParam1(pushId);
		behavor.addExtParam("push_channel", pushChannel);
		LoggerFactory.getBehavorLogger().event("event", behavor);
	}
	
}
