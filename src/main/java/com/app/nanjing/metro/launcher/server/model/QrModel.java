/*
 * Plain holder for the QR-code payload, with one getter and setter per field and no checks on any
 * value. Every field, refreshInterval included, is kept as text exactly as parsed, and any field
 * the JSON lacks stays null. A caller that needs the interval as a number must parse it itself and
 * handle null or non-numeric text. The hex fields are likewise never decoded or validated here.
 */
package com.app.nanjing.metro.launcher.server.model;

/**
 * 上海互联互通乘车码数据(ConnectQrCodeRsp.data 的 JSON),各字段为十六进制串,
 * refreshInterval 为刷新间隔秒数。
 */
public class QrModel {

    private String mobile;
    private String channelMac;
    private String dataMac;
    private String cardType;
    private String accountCertCode;
    private String refreshInterval;
    private String factor;
    private String processKey;
    private String accountToken;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getChannelMac() {
        return channelMac;
    }

    public void setChannelMac(String channelMac) {
        this.channelMac = channelMac;
    }

    public String getDataMac() {
        return dataMac;
    }

    public void setDataMac(String dataMac) {
        this.dataMac = dataMac;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getAccountCertCode() {
        return accountCertCode;
    }

    public void setAccountCertCode(String accountCertCode) {
        this.accountCertCode = accountCertCode;
    }

    public String getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }
}
