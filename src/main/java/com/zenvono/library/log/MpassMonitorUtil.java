/*
 * Reports SDK monitoring points to the behavior logger of the logging library. Each public log
 * method fills a fresh MonitorBuilder with a fixed type string, a success or fail flag and that
 * event's own details, then hands it to sendMonitorEvent. sendMonitorEvent copies every builder
 * field, plus device data and user data from BlueToothService's static fields, into one Behavor
 * and records it as an "event". flushLogs pushes the logging context's stored entries out for
 * upload. ErrorCode lists numeric code strings with their Chinese reasons.
 */
package com.zenvono.library.log;

import android.os.Build;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.zenvono.library.MetroQrCodeOperator;
import com.zenvono.library.service.BlueToothService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description：mpass埋点的监控点
 */
public class MpassMonitorUtil {
    /**
     * 二维码相关的监控
     *
     * @param successOrFail 成功还是失败
     * @param failReason    失败原因
     * @param remark        日志
     */
    public static void logQrCode(String successOrFail, String failReason,
                                 String remark) {
        // Only this method and logCopyLineFailure turn a null remark into an empty string; the
        // other methods pass remark on as given, so a null can reach addExtParam. failReason is
        // passed through unchanged.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail(successOrFail)
                .setFailReason(failReason)
                .setRemark(remark == null ? "" : remark)
                .setType("QRCODE")
        );
    }

    /**
     * 网络请求结果的监控
     *
     * @param successOrFail 成功还是失败
     * @param consuming     耗时
     */
    public static void logNetRequestInterval(String successOrFail,
                                             String consuming) {
        // No remark or gate is set here, so those builder fields stay null in the sent event;
        // consuming is a string chosen by the caller, with no unit fixed in this code.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail(successOrFail)
                .setConsuming(consuming)
                .setType("NETREQUESTINTEVAL")
        );


    }

    /**
     * 拷贝文件的监控
     *
     * @param remark 日志
     */
    public static void logCopyLineFailure(String remark) {
        // Always reported as "fail"; StationDataManager passes exception messages here, which can
        // be null, hence the empty-string fallback.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("fail")
                .setRemark(remark == null ? "" : remark)
                .setType("COPYLINETOSDCARD")
        );


    }

    /**
     * 进闸的监控
     *
     * @param isBom   是否是bom
     * @param gateId  闸机id
     * @param consuming 耗时
     * @param remark  日志
     */
    public static void logInStation(boolean isBom, String gateId,
                                    String stationName, String consuming,
                                    String remark) {
        // The card type is read from MetroQrCodeOperator at the moment of the call rather than
        // passed in, so it reflects whatever that class holds when the gate event is logged. isBom
        // picks the type: true gives "BOMINSTATION", false gives "INSTATION".
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setGateId(gateId)
                .setStationName(stationName)
                .setCardType(MetroQrCodeOperator.getCardType())
                .setConsuming(consuming)
                .setRemark(remark)
                .setType(isBom ? "BOMINSTATION" : "INSTATION")

        );


    }

    /**
     * 出站的监控
     *
     * @param isBom   是否是bom
     * @param gateId  闸机id
     * @param consuming 耗时
     * @param remark  日志
     */
    public static void logOutStation(boolean isBom, String gateId,
                                     String stationName, String consuming, String remark) {
        // Mirrors logInStation with the outbound types: isBom true sends "BOMOUTSTATION", false
        // sends "OUTSTATION".
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setGateId(gateId)
                .setStationName(stationName)
                .setCardType(MetroQrCodeOperator.getCardType())

                .setConsuming(consuming)
                .setRemark(remark)
                .setType(isBom ? "BOMOUTSTATION" : "OUTSTATION")
        );
    }

    /**
     * TTBACKITEINTEVAL 的监控
     *
     * @param remark 日志
     */
    public static void logTtBackItemInterval(String remark) {
        // In this and the following interval methods only the type and remark differ; the flag is
        // fixed to "success" and the remark is not null-guarded.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setRemark(remark)
                .setType("TTBACKITEINTEVAL")

        );


    }

    /**
     * SENDCMD34RESPONSEINTEVAL 的监控
     *
     * @param remark 日志
     */
    public static void logSendCmd34Response(String remark) {
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setRemark(remark)
                .setType("SENDCMD34RESPONSEINTEVAL")
        );


    }
    /**
     * RECEIVEREWRITEDATAINTEVAL 的监控
     *
     * @param remark 日志
     */
    public static void logReceiveRewriteData(String remark) {
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setRemark(remark)
                .setType("RECEIVEREWRITEDATAINTEVAL")
        );


    }
    /**
     * SENDSUCCESSRESPONSEINTEVAL 的监控
     *
     * @param remark 日志
     */
    public static void logSendSuccessResponse(String remark) {
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setRemark(remark)
                .setType("SENDSUCCESSRESPONSEINTEVAL")
        );


    }
    /**
     * SENDERRORRESPONSEINTEVAL 的监控
     *
     * @param remark 日志
     */
    public static void logSendErrorResponse(String remark) {
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("success")
                .setRemark(remark)
                .setType("SENDERRORRESPONSEINTEVAL")
        );


    }
    /**
     * 蓝牙超时的监控
     *
     * @param code   蓝牙失败码
     * @param remark 日志
     */
    public static void logBleTimeout(String code, String remark) {
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("fail")
                .setBleFailCode(code)
                .setRemark(remark)
                .setType("BLETIMEOUT")
        );


    }
    /**
     * 蓝牙超时的监控
     *
     * @param code 蓝牙失败码
     */
    public static void logBleTimeout(String code) {
        // Same event as the two-argument overload but without a remark, so the remark field stays
        // null in the event.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("fail")
                .setBleFailCode(code)
                .setType("BLETIMEOUT")
        );


    }
    /**
     * 闸机错误的监控
     *
     * @param code   失败码
     * @param gateId 闸机id
     */
    public static void logGatesError(String code, String gateId) {
        // The failure code is stored in the bleFailCode field, so in the uploaded event gate
        // errors and BLE timeouts share the "bleFailCode" parameter and are told apart only by
        // type.
        sendMonitorEvent(MonitorBuilder.create()
                .setSuccessOrFail("fail")
                .setBleFailCode(code)
                .setGateId(gateId)
                .setType("GATESERROR")
        );


    }


    /**
     * 上传统计
     *
     * @param monitorBuilder 埋点参数
     */

    private static void sendMonitorEvent(MonitorBuilder monitorBuilder) {
        // A new Behavor is built per event; the type string serves as both the behaviour and the
        // seed ID, so these two fields carry the same value.
        Behavor behavor = new Behavor();
        behavor.setBehaviourPro(monitorBuilder.getType());
        behavor.setSeedID(monitorBuilder.getType());
        // The city parameter is added only when a city code is set and differs from "shanghai": a
        // null code or "shanghai" leaves it out, while any other value is sent as is. equals is
        // case-sensitive, so "Shanghai" would still be sent.
        if (BlueToothService.cityCode != null && !BlueToothService.cityCode.equals("shanghai"))
            behavor.addExtParam("city", BlueToothService.cityCode);
        // Mobile and third-party UID are read from BlueToothService's static fields at send time,
        // so an event logged before they are assigned carries whatever they hold then, possibly
        // null.
        behavor.addExtParam("mobile", BlueToothService.userMobile);
        behavor.addExtParam("thirdUid", BlueToothService.thirdPartyUid);
        behavor.addExtParam("phoneType", Build.MODEL);
        behavor.addExtParam("system", Build.VERSION.RELEASE);
        // A new SimpleDateFormat is made per call, so no formatter instance is shared across
        // threads; the time is formatted in the device's default time zone.
        behavor.addExtParam("current_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        behavor.addExtParam("display", Build.DISPLAY);
        behavor.addExtParam("type", monitorBuilder.getType());
        // Every builder field is added whether or not the log method set it, so unset fields are
        // passed as null.
        behavor.addExtParam("successOrFail", monitorBuilder.getSuccessOrFail());
        behavor.addExtParam("gateId", monitorBuilder.getGateId());
        behavor.addExtParam("failReason", monitorBuilder.getFailReason());
        behavor.addExtParam("consuming", monitorBuilder.getConsuming());
        behavor.addExtParam("qrStatus", monitorBuilder.getQrStatus());
        behavor.addExtParam("stationName", monitorBuilder.getStationName());
        behavor.addExtParam("bleFailCode", monitorBuilder.getBleFailCode());
        behavor.addExtParam("remark", monitorBuilder.getRemark());
        behavor.addExtParam("cardType", monitorBuilder.getCardType());

        // All monitoring points share the event ID "event"; they are told apart by the type, seed
        // ID and ext params set above.
        LoggerFactory.getBehavorLogger().event("event", behavor);
    }

    /**
     * 刷新本地日志并上传
     */
    public static void flushLogs() {
        // Local entries are flushed first and the upload is requested afterwards; both calls go
        // through the shared log context from LoggerFactory.
        LoggerFactory.getLogContext().flush(false);
        LoggerFactory.getLogContext().uploadAfterSync(null);
    }


    /**
     * Each constant pairs a five-digit code string with a Chinese reason; the constant name is
     * "Error" plus that code, so Error20003 yields "20003" from getErrorCode.
     */
    public enum ErrorCode {

        Error10000("10000", "手机蓝牙地址格式错误"),
        Error10001("10001", "账户token格式错误"),
        Error10002("10002", "账户认证码格式错误"),
        Error10003("10003", "发卡方mac格式错误"),
        Error10004("10004", "车站格式错误"),
        Error10005("10005", "卡类型错误"),
        Error10006("10006", "分散因子格式错误"),
        Error10008("10008", "二维码刷新次数超出限制"),
        Error10009("10009", "二维码数据格式错误"),
        Error10010("10010", "网络获取二维码数据解析校验失败"),
        Error10011("10011", "系统时间小于申请时间"),
        Error10012("10012", "获取生码接口数据无返回"),
        Error20011("20011", "本地二维码数据保存失败"),
        Error20012("20012", "本地二维码数据读取失败"),
        Error20000("20000", "33  31 数据包长度异常"),
        Error20001("20001", "31 数据包mac串校验异常"),
        Error20002("20002", "闸机回写二维码次数错误"),
        Error21003("21003", "双向认证失败，33中的应用认证码不匹配"),
        Error21004("21004", "31无法识别的交易类型,不是6A,6B,6C"),
        Error20003("20003", "该设备不支持BLE"),
        Error20004("20004", "该设备不支持BLE广播"),
        Error20005("20005", "该设备系统低于5.0"),
        Error20006("20006", "蓝牙打开失败"),
        Error20007("20007", "ble广播启动失败"),
        Error21001("21001", "ble广播创建失败"),
        Error21002("21002", "ble多个相同uuid的服务");
        private String errorCode;
        private String errorReason;

        ErrorCode(String errorCode, String errorReason) {
            this.errorCode = errorCode;
            this.errorReason = errorReason;

        }

        public String getErrorCode() {
            return errorCode;

        }

        public String getErrorReason() {
            return errorReason;
        }
    }

    /**
     * Mutable chained holder for one event's fields: each setter assigns and returns this, and
     * every field starts null until set. create() returns a new instance, so no values carry over
     * from one event to the next.
     */
    public static class MonitorBuilder {
        private String type;
        private String successOrFail;
        private String gateId;
        private String failReason;
        private String qrStatus;
        private String stationName;
        private String consuming;
        private String bleFailCode;
        private String remark;
        private String cardType;

        public static MonitorBuilder create() {
            return new MonitorBuilder();
        }

        public String getType() {
            return type;
        }

        public MonitorBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public String getSuccessOrFail() {
            return successOrFail;
        }

        public MonitorBuilder setSuccessOrFail(String successOrFail) {
            this.successOrFail = successOrFail;
            return this;
        }

        public String getGateId() {
            return gateId;
        }

        public MonitorBuilder setGateId(String gateId) {
            this.gateId = gateId;
            return this;
        }

        public String getFailReason() {
            return failReason;
        }

        public MonitorBuilder setFailReason(String failReason) {
            this.failReason = failReason;
            return this;
        }

        public String getQrStatus() {
            return qrStatus;
        }

        public MonitorBuilder setStationName(String stationName) {
            this.stationName = stationName;
            return this;
        }

        public String getStationName() {
            return stationName;
        }

        public MonitorBuilder setConsuming(String consuming) {
            this.consuming = consuming;
            return this;
        }

        public String getConsuming() {
            return consuming;
        }

        public MonitorBuilder setBleFailCode(String bleFailCode) {
            this.bleFailCode = bleFailCode;
            return this;
        }

        public String getBleFailCode() {
            return bleFailCode;
        }

        public MonitorBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public String getRemark() {
            return remark;
        }

        public MonitorBuilder setCardType(String cardType) {
            this.cardType = cardType;
            return this;
        }

        public String getCardType() {
            return cardType;
        }
    }


}
