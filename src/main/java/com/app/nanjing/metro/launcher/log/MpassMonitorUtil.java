/*
 * Reports user-behaviour events to mPaaS analytics, tagging each with the signed-in user's mobile
 * number read from the stored user info. Both public report methods build a string map holding the
 * event's action name and its numeric code, then hand it to sendEvent. sendEvent logs the event
 * under the category userbehavor and uploads it at once. Each event type is a MonitorCode entry
 * that pairs an action name with its code. Any exception while building or sending is caught and
 * dropped, so reporting does not interrupt the caller.
 */
package com.app.nanjing.metro.launcher.log;

import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

public class MpassMonitorUtil {
    public static void reportBehavior(MonitorCode monitorCode) {
        try {
            Map<String, String> eventMap = new HashMap<>();
            // Parses the stored user-info JSON; when this yields null, the mobile entry becomes an
            // empty string instead of failing.
            userInfoModel userModel = JsonUtil.fromJson(UserInfoSP.getInstance().getUserInfo(), userInfoModel.class);
            eventMap.put("mobile", userModel != null ? userModel.user_mobile : "");
            // The action name is both a map key and the event id, e.g. MonitorCode10002 gives
            // QuickLogin -> success and actionCode -> 10002.
            eventMap.put(monitorCode.getMonitorAction(), "success");
            eventMap.put("actionCode", monitorCode.getMonitorCode());
            sendEvent(monitorCode.getMonitorAction(), "userbehavor", eventMap);
        } catch (Exception e) {
        }
    }

    public static void reportBehaviorFailure(MonitorCode monitorCode, String msg) {
        try {
            Map<String, String> eventMap = new HashMap<>();
            userInfoModel userModel = JsonUtil.fromJson(UserInfoSP.getInstance().getUserInfo(), userInfoModel.class);
            eventMap.put("mobile", userModel != null ? userModel.user_mobile : "");
            eventMap.put(monitorCode.getMonitorAction(), "success");
            eventMap.put("actionCode", monitorCode.getMonitorCode());
            // Adds the caller's failure text under the key failReasion, the one entry this method
            // adds beyond reportBehavior's.
            eventMap.put("failReasion", msg);
            sendEvent(monitorCode.getMonitorAction(), "userbehavor", eventMap);
        } catch (Exception e) {
        }
    }

    /**
     * Calling uploadAll after every event sends it right away instead of leaving it queued in the
     * logger.
     */
    private static void sendEvent(String action, String category, Map<String, String> eventMap) {
        MPLogger.event(action, category, eventMap);
        // 立即上传
        MPLogger.uploadAll();
    }

    /**
     * Codes 1000x cover login, logout and password actions, and 200xx cover the cross-city
     * ride-code flow; each constant carries the action name used as event id and the code sent as
     * actionCode.
     */
    public enum MonitorCode {
        // 登录相关
        MonitorCode10002("QuickLogin", "10002"),
        MonitorCode10003("SmsLogin", "10003"),
        MonitorCode10004("PwdLogin", "10004"),
        MonitorCode10005("GetSMSCode", "10005"),
        MonitorCode10006("AutoLogOut", "10006"),
        MonitorCode10007("ManualLogOut", "10007"),
        MonitorCode10008("ForgetPwd", "10008"),
        MonitorCode10009("RestPwd", "10009"),
        // 跨城乘车码
        MonitorCode20001("InsideSdkGetTokenAndAliUidFromInterface", "20001"),
        MonitorCode20002("InsideSdkGetAuthParamFromInterface", "20002"),
        MonitorCode20003("InsideSdkGetAuthResult", "20003"),
        MonitorCode20004("InsideSdkReceiveCardResult", "20004"),
        MonitorCode20005("InsideSdkQRCodeResult", "20005"),
        MonitorCode20006("OpenCardResult", "20006"),
        MonitorCode20007("OpenGetPaymentList", "20007"),
        MonitorCode20008("OpenGetSignParamResult", "20008"),
        MonitorCode20009("OpenSignOperateResult", "20009"),
        MonitorCode20010("OpenGetSignStatusResultFromInterface", "20010");

        private String monitorAction;
        private String monitorCode;

        MonitorCode(String monitorAction, String monitorCode) {
            this.monitorAction = monitorAction;
            this.monitorCode = monitorCode;
        }

        public String getMonitorAction() {
            return monitorAction;
        }

        /**
         * Enum constants are shared across the process, so these setters change what every later
         * report sends for that constant.
         */
        public void setMonitorAction(String monitorAction) {
            this.monitorAction = monitorAction;
        }

        public String getMonitorCode() {
            return monitorCode;
        }

        public void setMonitorCode(String monitorCode) {
            this.monitorCode = monitorCode;
        }
    }
}
