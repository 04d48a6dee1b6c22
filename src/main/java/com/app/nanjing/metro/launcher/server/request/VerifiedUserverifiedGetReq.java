/*
 * Certificate code, certificate type and real name for the verification request.
 */
package com.app.nanjing.metro.launcher.server.request;

public class VerifiedUserverifiedGetReq{

	/**
	 * 证件号
	 */
	public String cert_code;
	/**
	 * 证件类型
	 */
	public String cert_type;
	/**
	 * 真实姓名
	 */
	public String real_name;

}
