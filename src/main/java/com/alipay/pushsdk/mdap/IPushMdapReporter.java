/*
 * Takes a behaviour, seed id, push id and push channel to report.
 */
package com.alipay.pushsdk.mdap;

public interface IPushMdapReporter {
	void report(String behaviourPro, String seedId, String pushId, String pushChannel);
}
