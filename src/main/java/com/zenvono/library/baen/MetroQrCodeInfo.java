/*
 * Holds the QR generation data the server sends as a mutable bean: each field has a plain getter
 * and setter, and toString gives a one-line view for logs.
 */
package com.zenvono.library.baen;

/**
 * Description：服务端下发的生码信息
 */
public class MetroQrCodeInfo {
    /**
     * All fields start at Java defaults, 0 for the two numbers and null for the strings, until a
     * setter runs; no setter checks its argument.
     */
    private int qrInterval;
    /**
     * A byte, so values above 0x7F read back negative; for example 0x80 is returned and printed as
     * -128.
     */
    private byte operatorOS;
    private String processKey;
    private String bluetoothAddress;
    private String userToken;
    private String certCode;
    private String cardMac;
    private String location;
    private String cardType;
    private String processDataMac;
    private String factor;

    public int getQrInterval() {
        return qrInterval;
    }

    /**
     * Stored as given, so zero and negative values are accepted.
     */
    public void setQrInterval(int qrInterval) {
        this.qrInterval = qrInterval;
    }

    public byte getOperatorOS() {
        return operatorOS;
    }

    public void setOperatorOS(byte operatorOS) {
        this.operatorOS = operatorOS;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getCertCode() {
        return certCode;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public String getCardMac() {
        return cardMac;
    }

    public void setCardMac(String cardMac) {
        this.cardMac = cardMac;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getProcessDataMac() {
        return processDataMac;
    }

    public void setProcessDataMac(String processDataMac) {
        this.processDataMac = processDataMac;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    /** 过程密钥不打印 */
    @Override
    public String toString() {
        // Fields appear in declaration order with processKey left out; a null field prints as the
        // word null, and qrInterval and operatorOS print as signed decimals.
        return "MetroQrCodeInfo{qrInterval=" + qrInterval + ", operatorOS=" + operatorOS
                + ", bluetoothAddress=" + bluetoothAddress + ", userToken=" + userToken
                + ", certCode=" + certCode + ", cardMac=" + cardMac + ", location=" + location
                + ", cardType=" + cardType + ", processDataMac=" + processDataMac
                + ", factor=" + factor + "}";
    }
}
