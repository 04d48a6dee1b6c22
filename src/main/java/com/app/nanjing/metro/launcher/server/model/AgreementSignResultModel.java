/*
 * Single-field holder for the agreement status string, carried inside AgreementSignResultResponse.
 */
package com.app.nanjing.metro.launcher.server.model;

/**
 *支付宝协议签约结果model
 */
public class AgreementSignResultModel {
    public String agreeStatus;
}
