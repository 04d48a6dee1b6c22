/*
 * Stand-in for the mPaaS logging framework's Behavor (outside code that can't be had): one
 * behaviour event's fields, written out by the behaviour logger.
 */
package com.alipay.mobile.common.logging.api.behavor;

public class Behavor {
    private String behaviourPro;
    private String seedID;
    private String userCaseID;
    private String appID;
    private String param1;
    private String param2;
    private String param3;
    private int loggerLevel;

    public void setBehaviourPro(String behaviourPro) {
        this.behaviourPro = behaviourPro;
    }

    public void setSeedID(String seedID) {
        this.seedID = seedID;
    }

    public void setUserCaseID(String userCaseID) {
        this.userCaseID = userCaseID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setLoggerLevel(int loggerLevel) {
        this.loggerLevel = loggerLevel;
    }

    @Override
    public String toString() {
        return "Behavor{pro=" + behaviourPro + ", seed=" + seedID + ", userCase=" + userCaseID + ", app=" + appID
                + ", param1=" + param1 + ", param2=" + param2 + ", param3=" + param3 + ", level=" + loggerLevel + "}";
    }
}
