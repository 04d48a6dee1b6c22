/*
 * Card type strings: "T0" followed by a six-digit code that equals the matching CityCode's, e.g.
 * CardTypeHz "T0330100" and CityCodeHz "330100".
 */
package com.app.nanjing.metro.launcher.activity.ticket;

/**
 * 支付宝乘车码的卡类型("T0" 加城市地区码)。
 */
public enum AlipayInsideCardType {
    CardTypeNj("T0320100"),
    CardTypeHz("T0330100");

    private final String cardType;

    AlipayInsideCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }
}
