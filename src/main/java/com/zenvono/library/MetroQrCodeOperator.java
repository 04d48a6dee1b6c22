/*
 * Keeps one 84-byte QR payload and its process key in static state and manages their life cycle.
 * initialize or fillOnlineData loads the payload, updateRefreshState checks the time window and
 * refresh count and stamps the expiry, and recalculateAuthCode seals bytes 0x00-0x4F with an
 * authentication code at 0x50. buildQrCode is the entry point for both online and offline
 * refreshes and returns the payload as hex. The remaining methods exchange length-prefixed frames
 * with a gate: 0x33 is answered with 0x34, 0x31 with 0x32, and updateFromServer copies returned
 * bytes into the payload. All of them read the shared static buffer, so it must be loaded before
 * any frame handler or getter runs.
 */
package com.zenvono.library;

import com.zenvono.library.baen.MetroQrCodeInfo;
import com.zenvono.library.exception.MetroQrCodeException;
import com.zenvono.library.exception.MetroQrCodeExcetpionType;
import com.zenvono.library.log.LogUtil;
import com.zenvono.library.log.MpassMonitorUtil;
import com.zenvono.library.util.FlagConstants;
import com.zenvono.library.util.HexUtil;
import com.zenvono.library.util.TripleDesUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class MetroQrCodeOperator {
    /**
     * Shared payload, normally 84 bytes: OS at 0x00, Bluetooth address 0x01-0x06, token 0x07-0x10,
     * cert code 0x11-0x14, card MAC 0x15-0x18, location 0x19-0x1A, card type 0x1B, process data
     * MAC 0x35-0x38, refresh count 0x39-0x3A, reserved 0x3B-0x43, expiry 0x44-0x47, factor
     * 0x48-0x4F (request time in its first four bytes, minutes in its last two), auth code
     * 0x50-0x53.
     */
    public static byte[] data = null;
    /**
     * Key for every desEncrypt call here: the auth code, the 0x34 reply and the 0x31 MAC check. It
     * is replaced by both initialize and fillOnlineData.
     */
    private static byte[] processKey = null;
    /**
     * Set only after a load succeeds. buildQrCode uses it to refuse an offline refresh when
     * nothing has been loaded yet.
     */
    private static boolean initialized = false;

    /**
     * 最大刷新次数60000
     */
    private static int maxRefreshCounts = 60000;
    /**
     * Seconds taken off the factor's lifetime for ordinary refreshes, so an offline code stops one
     * interval before the hard expiry. Both initialize and fillOnlineData overwrite it.
     */
    public static int qrInterval = 30; // 动码间隔默认30秒
    /**
     * Base used to parse the refresh count and the factor times in updateRefreshState and
     * handle31Command. printDebugInfo uses a literal 16 instead.
     */
    public static int radix=16;//进制默认为16进制

    /**
     * A null info with no prior load throws. A null info after a load re-runs the time and count
     * checks without incrementing the count. A non-null info reloads every field from the server.
     * Both paths end by recomputing the auth code, because the count and expiry lie inside the
     * sealed 80 bytes.
     */
    public static String buildQrCode(MetroQrCodeInfo info) {
        if (!initialized && info == null) {
            String msg = "当前二维码未完成过初始化 无法本地刷新 ";
            LogUtil.error("MetroQrCodeOperator", msg);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "当前二维码缺少服务端信息 无法本地刷新");
        }
        if (info == null) {
            LogUtil.info2("MetroQrCodeOperator", "本地离线刷新 ");
            //未接收到服务端返回信息，本地自己刷新
            updateRefreshState(false,false);
        } else {
            //接收到服务端返回，把数据信息填充
            LogUtil.info2("MetroQrCodeOperator", "在线数据填充 ");
            fillOnlineData(info);
        }
        recalculateAuthCode();
        return getDataHex();
    }


    /**
     * Order matters here. updateRefreshState needs data and qrInterval already set, and
     * recalculateAuthCode needs processKey. initialized flips only if neither call throws. On a
     * failure the new data and key remain in place, but initialized keeps its previous value.
     */
    public static void initialize(String dataHex, String processKeyStr,int time) {
        LogUtil.info2("MetroQrCodeOperator", "过程密钥:***");
        data=HexUtil.hexStringToBytes(dataHex);
        processKey=HexUtil.hexStringToBytes(processKeyStr);
        qrInterval = time;
        updateRefreshState(false,false);
        recalculateAuthCode();
        initialized = true;
    }
    /**
     * Used only when fillOnlineData finds no buffer; 84 equals 0x54, one past the last auth-code
     * byte.
     */
    private static int dataSize = 84;

    /**
     * 填充服务端返回的在线数据
     */
    private static void fillOnlineData(MetroQrCodeInfo info) {
        if (data == null) {
            data = new byte[dataSize];
        }

        if (info.getProcessKey() == null || "".equals(info.getProcessKey())) {
            String msg = "过程密钥不存在 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "过程密钥不存在 请检查");
        }

        // The hex text is upper-cased before conversion, so mixed-case keys from the server decode
        // the same way.
        processKey = HexUtil.hexStringToBytes(info.getProcessKey().toUpperCase());

        data[0] = info.getOperatorOS();
        byte[] bluetoothAddressList = HexUtil.hexStringToBytes(info.getBluetoothAddress());
        if (bluetoothAddressList.length != 6) {
            String msg = "手机蓝牙地址格式非法 请检查 " + " info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10000.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "手机蓝牙地址格式有误 请检查");
        }
        int index = writeBytes(1, bluetoothAddressList);

        byte[] userTokenList = HexUtil.hexStringToBytes(info.getUserToken());
        if (userTokenList.length != 10) {
            String msg = "帐户token格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10001.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "账户token格式有误 请检查");
        }
        index = writeBytes(index, userTokenList);

        byte[] userCertCodeList = HexUtil.hexStringToBytes(info.getCertCode());
        if (userCertCodeList.length != 4) {
            String msg = "帐户认证码格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10002.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "账户认证码格式有误 请检查");
        }
        index = writeBytes(index, userCertCodeList);


        byte[] cardMacList = HexUtil.hexStringToBytes(info.getCardMac());
        if (cardMacList.length != 4) {
            String msg = "发卡方mac格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10003.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "发卡方mac格式有误 请检查");
        }

        index = writeBytes(index, cardMacList);

        byte[] locationList = HexUtil.hexStringToBytes(info.getLocation());
        if (locationList.length != 2) {
            String msg = "车站位置格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10004.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "车站位置格式有误 请检查");
        }

        index = writeBytes(index, locationList);

        byte[] cardTypeList = HexUtil.hexStringToBytes(info.getCardType());
        if (cardTypeList.length != 1) {
            String msg = "卡类型字段格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10005.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "卡类型字段格式有误 请检查");
        }

        writeBytes(index, cardTypeList);


        // 过程数据MAC为空时写入服务端下发的值
        String ProcessDataMac = HexUtil.bytesToHexString(Arrays.copyOfRange(data, 53, 57));
        // An existing process data MAC, such as one written back by updateFromServer, is kept.
        // Only an all-zero slot takes the server value, and that value gets no length check.
        if ("00000000".equals(ProcessDataMac)) {
            byte[] enStationProcessMac = HexUtil.hexStringToBytes(info.getProcessDataMac());
            writeBytes(53, enStationProcessMac);
        }

        byte[] dispersionFactorList = HexUtil.hexStringToBytes(info.getFactor());
        if (dispersionFactorList.length != 8) {
            String msg = "分散因子字段格式有误 请检查 " + "info:" + info;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10006.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "分散因子字段格式有误 请检查");
        }
        writeBytes(72, dispersionFactorList);
        qrInterval = info.getQrInterval();

        // 刷新次数清零
        byte[] ReflushNum_flag = new byte[2];
        data[57] = ReflushNum_flag[0];
        data[58] = ReflushNum_flag[1];

        updateRefreshState(true,false);
        initialized = true;

    }


    /**
     * 校验二维码有效期，更新刷新次数(0x39~0x3A)并写入有效期(0x44~0x47)
     */
    private static void updateRefreshState(boolean reflushQRcode,boolean isSetting) {
        // Worked example: request time T and 1440 minutes give a hard expiry of T+86400. With
        // qrInterval 30 the refresh deadline is T+86370. A phone clock up to 60 seconds behind T
        // is tolerated; anything further behind throws.
        int nowPhoneTime = HexUtil.currentTimestamp();
        int dispersionFactorRequestTime = Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 72, 76)), radix);
        // The minutes come from bytes 78-79, the last two bytes of the factor slot, and are
        // converted to seconds.
        int dispersionFactorTime = Integer.parseInt(HexUtil.toHexTriplet(new byte[]{data[78], data[79]}), radix) * 60; // 分钟
        int dispersionFactorRefreshTime = dispersionFactorRequestTime + dispersionFactorTime - qrInterval;
        int dispersionFactorMaxTime = dispersionFactorRequestTime + dispersionFactorTime;

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each timestamp is shifted back 28800000 ms (eight hours) before formatting. The log text
        // only.
        LogUtil.info2("MetroQrCodeOperator", "手机当前时间:" + sdf.format(new Date((long) nowPhoneTime * 1000 - 28800000)) + " 生码服务器时间:" + sdf.format(new Date((long) dispersionFactorRequestTime * 1000 - 28800000)) + " 二维码有效期(减刷新时间):" + sdf.format(new Date((long) dispersionFactorRefreshTime * 1000 - 28800000)) + " 二维码有效期(未减刷新时间):" + sdf.format(new Date((long) dispersionFactorMaxTime * 1000 - 28800000)));

        if (nowPhoneTime + 60 < dispersionFactorRequestTime) {
            String msg = "系统时间小于获取二维码请求申请时间 请重新联机";
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10011.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_PHONE_TIME_ERROR, "系统时间小于获取二维码请求申请时间 请重新联机");
        }

        // Write-backs (isSetting true) are allowed up to the hard expiry. Ordinary refreshes must
        // stop one qrInterval earlier.
        if (isSetting){
            if (nowPhoneTime >= dispersionFactorMaxTime) {
                String msg = "回写  当前二维码已经过期 当前时间大于分散因子有效期了 请重新联机";
                LogUtil.error("MetroQrCodeOperator", msg);
                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "回写  当前二维码已经过期 当前时间大于分散因子有效期了 请重新联机");
            }
        } else{
            if (nowPhoneTime >= dispersionFactorRefreshTime) {
                String msg = "非回写  当前二维码已经过期 当前时间大于分散因子有效期了 请重新联机";
                LogUtil.error("MetroQrCodeOperator", msg);
                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "非回写  当前二维码已经过期 当前时间大于分散因子有效期了 请重新联机");
            }
        }

        // The count is checked before any increment, so the stored value can reach 60000 but never
        // go past it. The next call after that throws until the payload is reloaded.
        int refreshCounts = Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x39, 0x3B)), radix);
        if (refreshCounts >= maxRefreshCounts) {
            String msg = "当前二维码刷新次数超出限制 请重新初始化 refreshCounts:" + refreshCounts;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10008.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "当前二维码刷新次数超出限制 请重新初始化");
        }


        byte[] refreshCountsBytes = null;
        if (reflushQRcode) {
            refreshCounts += 1;
            refreshCountsBytes = HexUtil.hexStringToBytes(HexUtil.intToHex(refreshCounts));
        } else {
            refreshCountsBytes = HexUtil.hexStringToBytes(HexUtil.intToHex(refreshCounts));
        }


        // A one-byte encoding becomes the low byte with a zero high byte; for example, a count
        // whose hex form fits in one byte is written as 00 xx. Any other length throws before the
        // buffer is touched.
        if (refreshCountsBytes.length == 1) {
            data[0x39] = 0;
            data[0x3a] = refreshCountsBytes[0];
        } else if (refreshCountsBytes.length == 2) {
            data[0x39] = refreshCountsBytes[0];
            data[0x3a] = refreshCountsBytes[1];
        } else {
            String msg = "当前二维码刷新次数格式非法 刷新次数 refreshCounts:" + refreshCounts;
            LogUtil.error("MetroQrCodeOperator", msg);
            MpassMonitorUtil.logQrCode("fail", MpassMonitorUtil.ErrorCode.Error10009.getErrorCode(), null);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "当前二维码刷新次数格式非法 刷新次数");
        }

        // 写入二维码有效期
        byte[] ReflushNum_flag = HexUtil.hexStringToBytes(HexUtil.intToHex(dispersionFactorMaxTime));
        writeBytes(0x44, ReflushNum_flag);

    }


    /**
     * 重新计算应用认证码
     */
    private static void recalculateAuthCode() {
        // The input is bytes 0x00-0x4F, the whole payload except the code itself. Any change to
        // those bytes leaves the code stale until this runs again.
        LogUtil.info2("MetroQrCodeOperator", "重新计算应用认证码 0-80字节数据:" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x00, 0x50)));
        byte[] authCode = TripleDesUtil.desEncrypt(processKey, new byte[8], Arrays.copyOfRange(data, 0x00, 0x50));
        LogUtil.info2("MetroQrCodeOperator", "对应的应用认证码:" + HexUtil.bytesToHexString(authCode));

        // The result is written from 0x50 with no bounds check. In the 84-byte buffer only four
        // bytes fit before writeBytes would run past the end.
        writeBytes(0x50, authCode);

    }


    /**
     * 获取副本数据
     */
    public static String getDataHex() {
        // Hex of the whole live buffer, including the auth code. Callers should call it after
        // recalculateAuthCode, as buildQrCode does.
        return HexUtil.bytesToHexString(data);
    }

    public static byte[] getBluetoothMac() {
        // A new six-byte array from 0x01-0x06. Changing it does not alter the payload.
        return Arrays.copyOfRange(data, 0x01, 0x07);
    }

    /*获取蓝牙MAC地址*/
    public static String getBluetoothMacHex() {
        return HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x01, 0x07));
    }

    /*0x2F字节的高两位是否为01*/
    public static boolean isWriteBackFlagSet(byte[] beforeData)
    {
        // Only byte 0x2F of the caller's array is inspected. The method returns true when its
        // binary string starts with "01", for example a byte rendered as 01xxxxxx.
        byte[] copyBytes=Arrays.copyOfRange(beforeData,0x2f,0x30);

        String tempBits = HexUtil.bytesToBinaryString(copyBytes).substring(0,2);
        return tempBits.equals("01");
    }

    /*0x10字节的高两位是否为01*/
    public static boolean isInitFlagSet(byte[] beforeData)
    {
        // Same top-two-bits test as isWriteBackFlagSet, applied to byte 0x10 of the given array.
        byte[] copyBytes=Arrays.copyOfRange(beforeData,0x10,0x11);
        String tempBits = HexUtil.bytesToBinaryString(copyBytes).substring(0,2);
        return tempBits.equals("01");
    }

    /*回写数据0x2F~0x37与本地二维码预留区0x3B~0x43是否不同*/
    public static boolean isDataChanged(byte[] beforeData) {
        //取回写数据中的0x2F到0x37
        byte[] dataChecks=Arrays.copyOfRange(beforeData,0x2f,0x38);
        // Both slices are nine bytes: 0x2F-0x37 of the given frame and 0x3B-0x43 of the payload.
        // Comparing their hex strings is an exact byte comparison.
        String dataReplyStr=HexUtil.bytesToHexString(dataChecks);

        //取二维码的data中的0x3B到0x43
        byte[] qrCodeChecks = Arrays.copyOfRange(data,0x3b,0x44);
        String qrcodeReplyCheckStr = HexUtil.bytesToHexString(qrCodeChecks);

        return !(dataReplyStr.equals(qrcodeReplyCheckStr));
    }

    /**
     * Copies src in order starting at index and returns the index after the last byte written,
     * which lets fillOnlineData chain fields. There is no bounds check, so writing past the buffer
     * raises ArrayIndexOutOfBoundsException.
     */
    private static int writeBytes(int index, byte[] src) {
        for (byte s : src) {
            data[index] = s;
            index++;
        }

        return index;
    }


    /*由2字节长度头计算报文总长度*/
    public static int parseFrameLength(byte[] input) {
        int vLength=2;//长度头本身占2字节
        byte[] inputLengthByte = new byte[]{input[0],input[1]};
        // The first two bytes are read as one big-endian number, so 00 05 gives 5 and a total
        // frame length of 7. Inputs shorter than two bytes throw.
        int inputLength=Integer.parseInt(HexUtil.bytesToHexString(inputLengthByte),16);//长度头中的值

        return  vLength + inputLength;
    }

    /*组装报文：2字节长度 + 命令字 + 数据*/
    public static byte[] buildFrame(byte[] data, byte command) {
        // The length field covers the command byte plus the data but not itself. For example, the
        // 11-byte 0x32 reply gives 12, a header of 00 0C, and a 14-byte frame. The parameter hides
        // the static data field inside this method.
        int vLength = data.length +1;//数据加上命令字的字节数

        byte[] frame = new byte[vLength + 2];
        byte[] vHex=HexUtil.hexStringToBytes(HexUtil.intToHex(vLength));
        if (vHex.length== 1) {
            frame[0] = 0;
            frame[1] = vHex[0];
        } else {
            frame[0] = vHex[0];
            frame[1] = vHex[1];
        }
        frame[2] = command;
        // 数据
        System.arraycopy(data, 0, frame, 0x03, data.length);
        return frame;
    }

    /**
     * 对蓝牙接收到数据进行验证
     *
     * @param data 蓝牙接收到的数据
     * @return            34命令报文
     */
    public static byte[] verifyAuthResponse(boolean hasChksum,byte[] data) {
        // The declared length must equal the real array length, so both truncated frames and
        // frames with trailing bytes are rejected.
        int vLength = parseFrameLength(data);//L

        if (vLength != data.length) {
            LogUtil.error("MetroQrCodeOperator", "33蓝牙连接认证失败  报文长度不匹配 总长度:" + data.length+" V体报文长度:"+vLength);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "33蓝牙连接认证失败 LV长度不一致");
        }

        if (data[2] != 0x33) {
            LogUtil.error("MetroQrCodeOperator", "33蓝牙连接认证失败  命令字不匹配:" + data[2]);
            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "33蓝牙连接认证失败 命令字不匹配");
        }


        byte[] cardAuthCode = null;

        // With a checksum, the last byte is dropped and the auth code is bytes 0x03 to length-2.
        // For example, 00 06 33 a b c d cs yields a b c d. Arrays.equals also rejects a code of
        // the wrong length.
        if (hasChksum) {
            cardAuthCode = Arrays.copyOfRange(data, 0x03, data.length-1);
        }else {
            cardAuthCode = Arrays.copyOfRange(data, 0x03, data.length);
        }
        byte[] qrAuthCode = Arrays.copyOfRange(MetroQrCodeOperator.data, 0x50, 0x54);


        LogUtil.info2("MetroQrCodeOperator", "33蓝牙连接认证 闸机发过来AuthCode:" + HexUtil.bytesToHexString(cardAuthCode)
                + " 本地二维码AuthCode:" + HexUtil.bytesToHexString(qrAuthCode));

        if (!Arrays.equals(qrAuthCode, cardAuthCode)) {
            LogUtil.error("MetroQrCodeOperator", "33蓝牙连接认证失败 应用认证码不一致");
            MpassMonitorUtil.logGatesError(MpassMonitorUtil.ErrorCode.Error21003.getErrorCode(), "");

            throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "33蓝牙连接认证失败 应用认证码不一致");
        }

        // Bytes 0x11-0x14 hold the cert code written by fillOnlineData. The 0x34 reply body is
        // these four bytes followed by their encryption under the process key.
        byte[] dispersionFactorByte = Arrays.copyOfRange(MetroQrCodeOperator.data, 0x11, 0x15);//4个字节

		byte[] authExcetion = TripleDesUtil.desEncrypt(processKey, new byte[8], dispersionFactorByte);

        byte[] unifiedData = new byte[dispersionFactorByte.length+authExcetion.length];
        System.arraycopy(dispersionFactorByte, 0, unifiedData, 0, dispersionFactorByte.length);
        System.arraycopy(authExcetion, 0, unifiedData, dispersionFactorByte.length, authExcetion.length);



        return buildFrame(unifiedData, (byte) 0x34);

    }


    //操作31的回写数据, 返回32命令
    public static byte[] handle31Command(byte[] data) {
        LogUtil.info2("MetroQrCodeOperator", "开始校验31数据：" + HexUtil.bytesToHexString(data));
        // Eleven bytes: result flag, transaction type, phone timestamp, then the local refresh
        // count plus one. Any bytes after the count stay zero.
        byte[] resultData = new byte[11];
        // 校验失败时应答首字节使用失败标志
        byte resultFlag = 0;
        // Every validation failure is caught and becomes a failure flag. The caller always
        // receives a 0x32 frame unless the finally block itself throws.
        try {
            int vLength = parseFrameLength(data);//V总体长度

            // 验证包长度是否合法
            if (data.length != vLength) {
                LogUtil.error("MetroQrCodeOperator", "31校验失败  报文长度不匹配 总长度:" + data.length+" V体报文长度:"+vLength);
                MpassMonitorUtil.logGatesError(MpassMonitorUtil.ErrorCode.Error20000.getErrorCode(), "");

                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "31当前回写数据报文长度异常 请检查");
            }

            // 验证命令字是否合法
            if (0x31 != data[2]) {
                LogUtil.error("MetroQrCodeOperator", "31数据包命令代码错误  请检查"+HexUtil.bytesToHexString(data));
                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "31数据包命令代码错误 请检查");
            }

            // 交易流水号，用于监控上报
            String mpassFlashNoStr=HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x04, 0x06));
            String mpassFlashNoStr2=HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x06, 0x08));
            String mpassMacDataStrNow=HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x30, 0x32));

            // These strings only feed the monitor reports below. If the frame's 0x2F-0x37 differs
            // from the reserved area, the report carries bytes 0x30-0x31. Otherwise it carries
            // bytes 0x04-0x05 followed by 0x06-0x07.
            if (isDataChanged(data)){
                mpassFlashNoStr2="";
            } else {
                mpassMacDataStrNow=mpassFlashNoStr;
            }
            //过程密文
            String receivedMac=HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x38, data.length));
            // The MAC is recomputed over bytes 0x03-0x37: transaction type through the write-back
            // data. It must match everything from 0x38 to the end of the frame, compared as hex
            // text.
            String expectedMac=HexUtil.bytesToHexString(TripleDesUtil.desEncrypt(processKey, new byte[8], Arrays.copyOfRange(data, 0x03, 0x38)));
            if (!receivedMac.equals(expectedMac)){
                LogUtil.error("MetroQrCodeOperator", "31数据包参数MAC校验出错 请检查 计算二维码得到MAC:" + expectedMac + " 31数据中的MAC:" + receivedMac);
                MpassMonitorUtil.logGatesError(MpassMonitorUtil.ErrorCode.Error20001.getErrorCode(), mpassMacDataStrNow+mpassFlashNoStr2);

                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "31数据包参数MAC校验出错");
            }

            // 交易类型只接受0X6A、0X6B、0X6C
            if (0x6A != data[3] && 0x6B != data[3] && 0x6c != data[3]) {
                LogUtil.error("MetroQrCodeOperator", "31无法识别的交易类型 类型:" + HexUtil.bytesToHexString(new byte[]{data[3]}));
                MpassMonitorUtil.logGatesError(MpassMonitorUtil.ErrorCode.Error21004.getErrorCode(), mpassMacDataStrNow+mpassFlashNoStr2);

                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "31无法识别的交易类型");
            }

            //判断下当前的动码是不是刚一样的刷新次数
            int localRefreshCount = Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(MetroQrCodeOperator.data, 0x39, 0x3B)), radix);//本地刷新次数
            // Bytes 0x2D-0x2E of the frame must equal the stored count. This ties the write-back
            // to the exact code the gate scanned; a code refreshed since then fails.
            int gateRefreshCount = Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x2D, 0x2F)), radix);//31命令中的刷新次数
            LogUtil.info2("MetroQrCodeOperator", "本地二维码刷新次数:" + localRefreshCount + ",31命令中刷新次数:" + gateRefreshCount);

            if (localRefreshCount != gateRefreshCount){
                LogUtil.error("MetroQrCodeOperator", "二维码刷新次数不一致 无法写入应用区数据");
                MpassMonitorUtil.logGatesError(MpassMonitorUtil.ErrorCode.Error20002.getErrorCode(), mpassMacDataStrNow+mpassFlashNoStr2);

                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, "二维码刷新次数不一致 无法写入应用区数据");
            }
        } catch (Exception e) {
            LogUtil.error("MetroQrCodeOperator", "31蓝牙回写数据包操作失败"+e.getMessage());
            resultFlag = FlagConstants.FAILURE_FLAG;
        }finally {
            //返回32应答
            resultData[0] = resultFlag;
            // Read from the caller's frame even after a failure, so the reply echoes the
            // transaction type that was sent.
            resultData[1] = data[3];
            int byteNum = 0x02;
            // 手机时间戳
            byte[] timestampBytes = HexUtil.hexStringToBytes(HexUtil.intToHex(HexUtil.currentTimestamp()));
            for (byte s : timestampBytes) {
                resultData[byteNum++] = s;
            }
            // The reply announces the count plus one but does not store it. A count that cannot be
            // encoded in two bytes throws from this finally block, and that exception escapes the
            // method.
            byte[] ReflushNum_flag = HexUtil.hexStringToBytes(HexUtil.intToHex(Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(MetroQrCodeOperator.data, 0x39, 0x3b)), radix) + 1));
            if (ReflushNum_flag.length == 1) {
                resultData[byteNum++] = (byte) 0x00;
                resultData[byteNum++] = ReflushNum_flag[0];//刷新次数
            } else if (ReflushNum_flag.length == 2) {
                resultData[byteNum++] = ReflushNum_flag[0];
                resultData[byteNum++] = ReflushNum_flag[1];//刷新次数
            } else {
                String msg = "32命令中刷新次数格式非法";
                LogUtil.error("MetroQrCodeOperator", msg);
                throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "32命令中刷新次数格式非法");
            }
        }

        byte[] unifiedData = buildFrame(resultData, (byte) 0x32);
        LogUtil.info2("MetroQrCodeOperator", "32应答码:" + HexUtil.bytesToHexString(unifiedData));
        return unifiedData;
    }

    /**
     * 更新二维码状态
     */
    public static void updateFromServer(byte[] unifiedData) {
        // Copies source bytes 16-55, 40 bytes, into 0x1C-0x43. This replaces the trip fields, the
        // process data MAC, the refresh count and the reserved area. Arrays.copyOfRange pads with
        // zeros if the source ends before index 56.
        byte[] buf = Arrays.copyOfRange(unifiedData,16,56);
        writeBytes(0x1c,buf);

        // Runs after the copy, so the count incremented here is the one just received. The
        // hard-expiry limit applies because this is a write-back. The auth code is then recomputed
        // over the new bytes.
        updateRefreshState(true,true);


        recalculateAuthCode();

    }


    /**
     * 获取卡类型信息
     */
    public static String getCardType() {
        // The single byte at 0x1B, as hex.
        return HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x1B, 0x1C));
    }

    /**
     * 打印调试信息
     */
    public static void printDebugInfo()
    {
        LogUtil.info2("MetroQrCodeOperator", "手机操作系统：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x00, 0x01)));

        // 日期格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

        // 实现手机蓝牙地址到手机号的转换
        String mMac = HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x01, 0x07));
        String mPhoneNum = "";

        for (int i = 0; i < mMac.length() - 1; i ++)
        {
            mPhoneNum = mPhoneNum + (Integer.parseInt(mMac.substring(i, i + 1), 16) - 6);
        }
        LogUtil.info2("MetroQrCodeOperator", "手机蓝牙MAC地址：" + mMac + "  手机号：" + mPhoneNum);
        LogUtil.info2("MetroQrCodeOperator", "账户号码（TOKEN）：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x07, 0x11)));
        LogUtil.info2("MetroQrCodeOperator", "账户认证码：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x11, 0x15)));
        LogUtil.info2("MetroQrCodeOperator", "发卡方认证MAC：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x15, 0x19)));
        LogUtil.info2("MetroQrCodeOperator", "当前车站位置：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x19, 0x1B)));
        LogUtil.info2("MetroQrCodeOperator", "卡类型：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x1B, 0x1C)));
        LogUtil.info2("MetroQrCodeOperator", "交易标志：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x1C, 0x1D)));
        LogUtil.info2("MetroQrCodeOperator", "进站轨道交通终端编号：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x1D, 0x21)));
        LogUtil.info2("MetroQrCodeOperator", "进站交易时间：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x21, 0x25)) + " 时间：" + sdf.format(new Date((long) Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x21, 0x25)), 16) * 1000 - 28800000)));
        LogUtil.info2("MetroQrCodeOperator", "出站轨道交通终端编号：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x25, 0x29)));
        LogUtil.info2("MetroQrCodeOperator", "出站交易时间：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x29, 0x2D)) + " 时间：" + sdf.format(new Date((long) Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x29, 0x2D)), 16) * 1000 - 28800000)));
        LogUtil.info2("MetroQrCodeOperator", "交易金额：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x2D, 0x2F)));
        LogUtil.info2("MetroQrCodeOperator", "当月累计金额：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x2F, 0x33)));
        LogUtil.info2("MetroQrCodeOperator", "当月累计次数：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x33, 0x35)));
        LogUtil.info2("MetroQrCodeOperator", "过程数据MAC：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x35, 0x39)));
        LogUtil.info2("MetroQrCodeOperator", "申请有效内二维码生成次数：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x39, 0x3B)));
        LogUtil.info2("MetroQrCodeOperator", "预留：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x3B, 0x44)));

        LogUtil.info2("MetroQrCodeOperator", "二维码有效期：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x44, 0x48)));

        LogUtil.info2("MetroQrCodeOperator", "分散因子：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x48, 0x50)));

        LogUtil.info2("MetroQrCodeOperator", "-------------  已减去了8小时  手机真正时间  -------------");
        // Same eight-hour shift as in updateRefreshState. The remaining lines recompute the
        // refresh deadline in milliseconds from bytes 72-75 and 78-79.
        long dispersionFactorRequestTime = (long) Integer.parseInt(HexUtil.bytesToHexString(Arrays.copyOfRange(data, 72, 76)), 16) * 1000 - 28800000;
        LogUtil.info2("MetroQrCodeOperator", "本地请求时间：" + sdf.format(new Date(dispersionFactorRequestTime)));
        int dispersionFactorTime = Integer.parseInt(HexUtil.toHexTriplet(new byte[]{data[78], data[79]}), 16);
        LogUtil.info2("MetroQrCodeOperator", "分散因子时间(单位:分)：" + dispersionFactorTime);
        // This mirrors dispersionFactorRefreshTime: request time plus minutes minus qrInterval.
        // The printed time therefore matches the offline refresh limit, not the stored expiry.
        LogUtil.info2("MetroQrCodeOperator", "二维码过期时间(减去了刷新时间)：" + sdf.format(new Date(dispersionFactorRequestTime + dispersionFactorTime * 60 * 1000 - qrInterval * 1000)));
        LogUtil.info2("MetroQrCodeOperator", "-------------------------------------------------------");
        // Shows the four bytes last written by recalculateAuthCode. These are what
        // verifyAuthResponse compares with the gate's code.
        LogUtil.info2("MetroQrCodeOperator", "应用认证码：" + HexUtil.bytesToHexString(Arrays.copyOfRange(data, 0x50, 0x54)));
    }
}
