/*
 * Single-field holder for a sign URL string, wrapped by AgreementSignUrlResponse.
 */
package com.app.nanjing.metro.launcher.server.model;

/**
 * 支付宝协议签约connect信息
 */
public class AgreementSignUrlModel {
    public String signUrl;
}
