/*
 * Pairs a verifiedName string with a verifiedCode string, listed by VerifiedTypeRsp.
 */
package com.app.nanjing.metro.launcher.server.model;

public class VerifiedTypeModel {

    public String verifiedName;

    public String verifiedCode;
}
