/*
 * Common status code and message fields read from every interface response.
 */
package com.app.nanjing.metro.launcher.server;

/**
 * 所有接口响应的公共部分:状态码与提示信息,由 JSON 解析填入。
 */
public class RpcCommonRsp {
    public String errCode;
    public String errMsg;
}
