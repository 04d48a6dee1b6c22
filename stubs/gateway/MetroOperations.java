/*
 * Replacement for the metro travel server (operations com.bangdao.metro.nanjing.travel.*), which
 * can't be had. It keeps its store in memory: users, sessions by the authToken header (bound to the
 * device that logged in), SMS codes (there is no SMS host: each code is printed to the log and
 * smsCode() hands it to tests and the start), Alipay grants, uploaded images (served back under
 * /img/), cards and connected cities, and trips that tests seed with addTrip(). Replies carry
 * errCode "9999" and the data on success, else a code of launcher/enums/ServiceCode and a message.
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MetroOperations {
    static final String OPERATION = "com.bangdao.metro.nanjing.travel.";

    static final String SUCCESS = "9999";
    /** ServiceCode has no code for a bad parameter: the system-error code carries the message. */
    static final String PARAM_ERROR = "0000";
    static final String UNAUTHORIZED = "2007";
    static final String TOKEN_INVALID = "2008";
    static final String DEVICE_INVALID = "2009";
    static final String SMS_LIMIT = "2010";
    static final String SMS_EXPIRED = "2011";
    static final String SMS_MISMATCH = "2012";
    static final String ALREADY_BOUND = "2013";
    static final String ALREADY_REGISTERED = "2014";
    static final String UNREGISTERED = "2015";
    static final String PASSWORD_ERROR = "2017";
    static final String NOT_OPENED = "2018";
    /** No Alipay authorisation stored: the app then asks the user to authorise. */
    static final String NOT_AUTHORIZED = "5002";

    public static final String NJ = "320100";
    public static final String SH = "310000";
    public static final String HZ = "330100";
    /** Connected cities: code, name, the name of its ride code. */
    static final String[][] CITIES = {{NJ, "南京", "南京地铁乘车码"}, {SH, "上海", "上海地铁乘车码"}, {HZ, "杭州", "杭州地铁乘车码"}};

    /** Certification types: code, name, the form of the document number. */
    static final String[][] CERT_TYPES = {{"1", "身份证", "\\d{17}[\\dX]"}, {"2", "港澳居民来往内地通行证", "[HM]\\d{8,10}"},
            {"3", "台湾居民来往大陆通行证", "\\d{8}"}, {"4", "护照", "[A-Z0-9]{5,17}"}};

    static final Set<String> SMS_SCENES = new HashSet<>(Arrays.asList("login", "register", "bindMobile"));
    static final long SMS_VALIDITY_MILLIS = 5 * 60 * 1000L;
    static final long SMS_INTERVAL_MILLIS = 60 * 1000L;

    static final int QR_VALIDITY_MINUTES = 24 * 60;
    static final int QR_REFRESH_SECONDS = 30;
    static final String QR_CARD_TYPE = "01";
    /** Bytes 0x1C-0x34 of a QR record: the trip data, empty while the record is fresh. */
    static final int QR_PROCESS_DATA_LENGTH = 0x35 - 0x1C;

    static class User {
        String userId;
        String mobile;
        String area;
        String password;
        String nickName;
        String avatar;
        String realName;
        String identityCode;
        String certType;
        String certStatus = "0";
        String metroAccountId;
        byte[] accountToken;
        final Set<String> openCities = new HashSet<>();
        final Map<String, String> cardNo = new HashMap<>();
        /** Per city: {accessToken, aliUid}. */
        final Map<String, String[]> alipay = new HashMap<>();
        /** Per login source: the bound account's uid. */
        final Map<String, String> quickLogin = new HashMap<>();
    }

    static class Session {
        final User user;
        final String device;

        Session(User user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    static class SmsCode {
        final String code;
        final long sentAt;

        SmsCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** A business refusal: a normal reply with its code and message. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(JSONObject request, Map<String, String> headers) throws Refusal, GeneralSecurityException;
    }

    private final GatewayServer gateway;
    private final SecureRandom random = new SecureRandom();
    /** The issuer key the Shanghai QR records are derived from and signed with. */
    private final byte[] issuerKey = new byte[16];
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Pending quick logins: loginKey to {loginSource, uid}. */
    private final Map<String, String[]> loginKeys = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Trips per mobile and city, newest first. */
    private final Map<String, List<JSONObject>> trips = new HashMap<>();
    private int lastUserId;
    private int lastFlowId;
    private short lastQrSerial;

    MetroOperations(GatewayServer gateway) {
        this.gateway = gateway;
        random.nextBytes(issuerKey);
    }

    static MetroOperations register(GatewayServer gateway) {
        MetroOperations metro = new MetroOperations(gateway);
        gateway.serve("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            byte[] image = metro.images.get(name);
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        metro.userOperations();
        metro.certificationOperations();
        metro.cardOperations();
        metro.billOperations();
        return metro;
    }

    /** The SMS code last sent to a mobile for a scene (login, register, bindMobile), or null. */
    public synchronized String smsCode(String mobile, String scene) {
        SmsCode sent = smsCodes.get(scene + ":" + mobile);
        return sent == null ? null : sent.code;
    }

    /**
     * Records a trip of a mobile's user in a city, as the ride systems report them (the fields of
     * the app's BillModel for Nanjing, OtherCityBillModel for the others). A trip without an
     * assetsFlowId gets the next one.
     */
    public synchronized void addTrip(String mobile, String areaCode, JSONObject trip) {
        if (!trip.containsKey("assetsFlowId")) {
            trip.put("assetsFlowId", String.valueOf(++lastFlowId));
        }
        trips.computeIfAbsent(mobile + "/" + areaCode, key -> new ArrayList<>()).add(0, trip);
    }

    private void on(String operation, Handler handler) {
        gateway.register(OPERATION + operation, (args, headers) -> {
            JSONObject request = args.isEmpty() || args.getJSONObject(0) == null ? new JSONObject() : args.getJSONObject(0);
            JSONObject body = request.containsKey("_requestBody") ? request.getJSONObject("_requestBody") : request;
            JSONObject reply = new JSONObject();
            try {
                Object data;
                synchronized (this) {
                    data = handler.handle(body, headers);
                }
                reply.put("errCode", SUCCESS);
                reply.put("errMsg", "成功");
                reply.put("data", data);
            } catch (Refusal refusal) {
                reply.put("errCode", refusal.code);
                reply.put("errMsg", refusal.getMessage());
            } catch (GeneralSecurityException e) {
                throw new GatewayServer.GatewayException(500, e.toString());
            }
            return reply;
        });
    }

    private void userOperations() {
        on("user.sendSms.post", (request, headers) -> {
            String mobile = mobile(request.getString("mobile"));
            String scene = request.getString("secnes");
            if (!SMS_SCENES.contains(scene)) {
                throw new Refusal(PARAM_ERROR, "短信类型不正确");
            }
            long now = System.currentTimeMillis();
            SmsCode last = smsCodes.get(scene + ":" + mobile);
            if (last != null && now - last.sentAt < SMS_INTERVAL_MILLIS) {
                throw new Refusal(SMS_LIMIT, "验证码发送过于频繁，请稍后再试");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(scene + ":" + mobile, new SmsCode(code, now));
            System.out.println("[gateway] SMS to +" + request.getString("area") + " " + mobile + " (" + scene + "): " + code);
            return null;
        });
        on("user.register.post", (request, headers) -> {
            String mobile = mobile(request.getString("mobile"));
            if (users.containsKey(mobile)) {
                throw new Refusal(ALREADY_REGISTERED, "该手机号已注册");
            }
            if (isEmpty(request.getString("password"))) {
                throw new Refusal(PARAM_ERROR, "请设置密码");
            }
            checkSmsCode(mobile, "register", request.getString("code"));
            User user = newUser(mobile, request.getString("area"));
            user.password = request.getString("password");
            return login(user, headers);
        });
        on("user.login.post", (request, headers) -> {
            User user = users.get(request.getString("mobile"));
            if (user == null) {
                throw new Refusal(UNREGISTERED, "该手机号尚未注册");
            }
            String password = request.getString("password");
            if (isEmpty(password)) {
                checkSmsCode(user.mobile, "login", request.getString("verfiyCode"));
            } else if (!password.equals(user.password)) {
                throw new Refusal(PASSWORD_ERROR, "密码错误");
            }
            return login(user, headers);
        });
        on("user.quickLogin.post", (request, headers) -> {
            String source = request.getString("loginSource");
            String uid = alipayUid(request.getString("authCode"));
            for (User user : users.values()) {
                if (uid.equals(user.quickLogin.get(source))) {
                    JSONObject data = login(user, headers);
                    data.put("mobile", user.mobile);
                    data.put("need_bind", "0");
                    return data;
                }
            }
            String loginKey = UUID.randomUUID().toString();
            loginKeys.put(loginKey, new String[]{source, uid});
            JSONObject data = new JSONObject();
            data.put("loginKey", loginKey);
            data.put("need_bind", "1");
            return data;
        });
        on("user.quickLoginBind.post", (request, headers) -> {
            String[] pending = loginKeys.get(request.getString("loginKey"));
            if (pending == null || !pending[0].equals(request.getString("loginSource"))) {
                throw new Refusal(PARAM_ERROR, "登录已失效，请重新登录");
            }
            String mobile = mobile(request.getString("mobile"));
            User user = users.get(mobile);
            if (user != null && user.quickLogin.containsKey(pending[0])) {
                throw new Refusal(ALREADY_BOUND, "该手机号已绑定其他账号");
            }
            checkSmsCode(mobile, "bindMobile", request.getString("verifCode"));
            if (user == null) {
                user = newUser(mobile, request.getString("area"));
            }
            user.quickLogin.put(pending[0], pending[1]);
            loginKeys.remove(request.getString("loginKey"));
            return login(user, headers);
        });
        on("user.logout.post", (request, headers) -> {
            sessions.remove(request.getString("authToken"));
            return null;
        });
        on("user.getUserInfo.post", (request, headers) -> {
            User user = user(headers);
            JSONObject info = new JSONObject();
            info.put("user_id", user.userId);
            info.put("user_mobile", user.mobile);
            info.put("area", user.area);
            info.put("nick_name", user.nickName);
            info.put("avatar", user.avatar);
            info.put("real_name", user.realName);
            info.put("identity_code", user.identityCode);
            info.put("cert_type", user.certType);
            info.put("user_cert_status", user.certStatus);
            info.put("metroAccountId", user.metroAccountId);
            info.put("openBusCard", user.openCities.contains(NJ) ? "1" : "0");
            return info;
        });
        on("user.updateUserInfo.post", (request, headers) -> {
            User user = user(headers);
            if (request.containsKey("nickname")) {
                user.nickName = request.getString("nickname");
            }
            if (request.containsKey("avatar")) {
                user.avatar = request.getString("avatar");
            }
            return null;
        });
        on("oss.uploadImg.post", (request, headers) -> {
            user(headers);
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(String.valueOf(request.getString("imgStr")));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            String type = image.length > 3 && (image[0] & 0xff) == 0xFF && (image[1] & 0xff) == 0xD8 ? ".jpg"
                    : image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G' ? ".png" : null;
            if (type == null) {
                throw new Refusal(PARAM_ERROR, "图片格式不正确");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + type;
            images.put(name, image);
            return gateway.url("/img/" + name);
        });
    }

    private void certificationOperations() {
        on("verified.getVerifiedType.get", (request, headers) -> {
            user(headers);
            JSONArray types = new JSONArray();
            for (String[] type : CERT_TYPES) {
                JSONObject model = new JSONObject();
                model.put("verifiedCode", type[0]);
                model.put("verifiedName", type[1]);
                types.add(model);
            }
            return types;
        });
        on("verified.userVerified.get", (request, headers) -> {
            User user = user(headers);
            String name = request.getString("real_name");
            String certType = request.getString("cert_type");
            String certCode = String.valueOf(request.getString("cert_code")).trim().toUpperCase();
            String[] type = null;
            for (String[] candidate : CERT_TYPES) {
                if (candidate[0].equals(certType)) {
                    type = candidate;
                }
            }
            if (type == null) {
                throw new Refusal(PARAM_ERROR, "请选择证件类型");
            }
            if (isEmpty(name) || name.trim().isEmpty()) {
                throw new Refusal(PARAM_ERROR, "请填写真实姓名");
            }
            if (!certCode.matches(type[2]) || "1".equals(certType) && !idCardChecked(certCode)) {
                throw new Refusal(PARAM_ERROR, "证件号码不正确");
            }
            user.realName = name.trim();
            user.certType = certType;
            user.identityCode = certCode;
            user.certStatus = "1";
            return null;
        });
        on("alipay.alipayQuickLoginSign.post", (request, headers) -> {
            JSONObject data = new JSONObject();
            // A fixed auth string with no sign or sign_type field, whereas the auth info the
            // Alipay SDK takes for a real merchant carries a signature made with the merchant's
            // private key.
            data.put("sign", "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&scope=kuaijie");
            return data;
        });
        on("verified.getRealNameInfo.get", (request, headers) -> {
            User user = user(headers);
            alipayUid(request.getString("authCode"));
            user.certStatus = "1";
            return null;
        });
    }

    private void cardOperations() {
        on("alipay.getAuthParam.get", (request, headers) -> authBizData(user(headers), NJ));
        on("connect.connectOtherCity.getAuthParam.post", (request, headers) ->
                authBizData(user(headers), city(request.getString("areaCode"))[0]));
        on("alipay.getAliSdkParam.get", (request, headers) -> alipayParam(user(headers), NJ, request.getString("auth_code")));
        on("connect.connectOtherCity.getAlipayInsideParam.post", (request, headers) ->
                alipayParam(user(headers), city(request.getString("areaCode"))[0], request.getString("auth_code")));
        on("alipay.saveCardNo.get", (request, headers) -> {
            open(user(headers), NJ, request.getString("cardNo"));
            return null;
        });
        on("connect.connectOtherCity.open.post", (request, headers) -> {
            open(user(headers), city(request.getString("areaCode"))[0], request.getString("cardNo"));
            return null;
        });
        on("connect.connectOtherCity.getConnectCityUserStatus.get", (request, headers) -> {
            User user = user(headers);
            JSONArray cities = new JSONArray();
            for (String[] city : CITIES) {
                JSONObject model = new JSONObject();
                model.put("cityCode", city[0]);
                model.put("cityName", city[1]);
                model.put("cityTravelName", city[2]);
                model.put("userOpenStatus", user.openCities.contains(city[0]) ? "1" : "0");
                cities.add(model);
            }
            return cities;
        });
        on("connect.connectOtherCity.getQrCode.post", (request, headers) -> {
            User user = user(headers);
            if (!SH.equals(city(request.getString("areaCode"))[0])) {
                throw new Refusal(PARAM_ERROR, "该城市的乘车码不由本服务发放");
            }
            if (!user.openCities.contains(SH)) {
                throw new Refusal(NOT_OPENED, "尚未开通上海地铁乘车码");
            }
            return shanghaiQrRecord(user).toJSONString();
        });
    }

    private void billOperations() {
        on("bill.queryBillByBuscloud.post", (request, headers) ->
                page(trips(user(headers), NJ), request.getString("pageNo"), request.getString("pageSize")));
        on("connect.connectOtherCity.getOtherCityBill.post", (request, headers) -> {
            List<JSONObject> list = trips(user(headers), city(request.getString("areaCode"))[0]);
            if (!request.containsKey("fetchSize")) {
                return page(list, request.getString("pageNo"), request.getString("pageSize"));
            }
            // Cursor paging: the rows after the one whose assetsFlowId the request names.
            int from = 0;
            if (!isEmpty(request.getString("flowId"))) {
                from = list.size();
                for (int i = 0; i < list.size(); i++) {
                    if (request.getString("flowId").equals(list.get(i).getString("assetsFlowId"))) {
                        from = i + 1;
                    }
                }
            }
            int size = number(request.getString("fetchSize"));
            return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
        });
    }

    private User user(Map<String, String> headers) throws Refusal {
        String token = headers.get("authToken");
        if (isEmpty(token)) {
            throw new Refusal(UNAUTHORIZED, "请先登录");
        }
        Session session = sessions.get(token);
        if (session == null) {
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (!Objects.equals(session.device, device(headers))) {
            throw new Refusal(DEVICE_INVALID, "账号已在其他设备登录，请重新登录");
        }
        return session.user;
    }

    /** The device a call comes from, as its devInfo header names it. */
    private static String device(Map<String, String> headers) {
        JSONObject devInfo = JSON.parseObject(headers.get("devInfo"));
        return devInfo == null ? null : devInfo.getString("phone_device_id");
    }

    private JSONObject login(User user, Map<String, String> headers) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, device(headers)));
        JSONObject data = new JSONObject();
        data.put("authToken", token);
        return data;
    }

    private User newUser(String mobile, String area) {
        User user = new User();
        user.userId = String.valueOf(++lastUserId);
        user.mobile = mobile;
        user.area = area;
        user.metroAccountId = String.format("NJ%010d", lastUserId);
        users.put(mobile, user);
        return user;
    }

    private static String mobile(String mobile) throws Refusal {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Refusal(PARAM_ERROR, "手机号格式不正确");
        }
        return mobile;
    }

    /** Checks a code sent for a scene; a matching code is used up. */
    private void checkSmsCode(String mobile, String scene, String code) throws Refusal {
        SmsCode sent = smsCodes.get(scene + ":" + mobile);
        if (sent == null || System.currentTimeMillis() - sent.sentAt > SMS_VALIDITY_MILLIS) {
            throw new Refusal(SMS_EXPIRED, "验证码已失效，请重新获取");
        }
        if (!sent.code.equals(code)) {
            throw new Refusal(SMS_MISMATCH, "验证码不正确");
        }
        smsCodes.remove(scene + ":" + mobile);
    }

    /** GB 11643 check digit of an 18-character identity card number. */
    private static boolean idCardChecked(String code) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (code.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == code.charAt(17);
    }

    /** An Alipay auth code stands for the account that granted it (uids are 2088 and 12 digits). */
    private static String alipayUid(String authCode) throws Refusal {
        if (isEmpty(authCode)) {
            throw new Refusal(PARAM_ERROR, "支付宝授权失败，请重新授权");
        }
        // Any non-empty code is accepted, and its hash becomes the uid, so the same code always
        // maps to the same account and can be used again. This is unlike Alipay, where an auth
        // code is exchanged once with Alipay's OAuth service for the granting account's uid.
        return String.format("2088%012d", Math.floorMod((long) authCode.hashCode(), 1000000000000L));
    }

    private static String authBizData(User user, String areaCode) {
        return "areaCode=" + areaCode + "&userId=" + user.userId;
    }

    /** With an auth code, exchanges it for the city's Alipay token; without, hands back the stored one. */
    private JSONObject alipayParam(User user, String areaCode, String authCode) throws Refusal {
        if (!isEmpty(authCode)) {
            // The access token is a random value made here rather than one Alipay's token exchange
            // grants, so Alipay's own services would not accept it. A new auth code replaces the
            // city's earlier grant.
            user.alipay.put(areaCode, new String[]{"authbse" + UUID.randomUUID().toString().replace("-", ""), alipayUid(authCode)});
        }
        String[] grant = user.alipay.get(areaCode);
        if (grant == null) {
            throw new Refusal(NOT_AUTHORIZED, "尚未授权开通乘车码");
        }
        JSONObject data = new JSONObject();
        data.put("accessToken", grant[0]);
        data.put("aliUid", grant[1]);
        return data;
    }

    private static void open(User user, String areaCode, String cardNo) {
        if (!isEmpty(cardNo)) {
            user.cardNo.put(areaCode, cardNo);
        }
        user.openCities.add(areaCode);
    }

    private static String[] city(String areaCode) throws Refusal {
        for (String[] city : CITIES) {
            if (city[0].equals(areaCode)) {
                return city;
            }
        }
        throw new Refusal(PARAM_ERROR, "暂不支持该城市");
    }

    private List<JSONObject> trips(User user, String areaCode) {
        List<JSONObject> list = trips.get(user.mobile + "/" + areaCode);
        return list == null ? new ArrayList<>() : list;
    }

    private static List<JSONObject> page(List<JSONObject> list, String pageNo, String pageSize) throws Refusal {
        int size = number(pageSize);
        int from = (number(pageNo) - 1) * size;
        return new ArrayList<>(list.subList(Math.min(list.size(), from), Math.min(list.size(), from + size)));
    }

    private static int number(String value) throws Refusal {
        try {
            int number = Integer.parseInt(value);
            if (number > 0) {
                return number;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Refusal(PARAM_ERROR, "分页参数不正确");
    }

    /**
     * A Shanghai QR record as the QR library loads it (hex fields): the factor holds the request
     * time (seconds in the library's clock, Beijing wall-clock time), a serial and the validity in
     * minutes; the process key is derived from the issuer key and the factor; the account's
     * certification code, the channel MAC and the MAC of the still empty trip data are signed.
     */
    private JSONObject shanghaiQrRecord(User user) throws GeneralSecurityException {
        if (user.accountToken == null) {
            user.accountToken = new byte[10];
            random.nextBytes(user.accountToken);
        }
        long requestTime = System.currentTimeMillis() / 1000 + 8 * 3600;
        byte[] factor = ByteBuffer.allocate(8).putInt((int) requestTime).putShort(++lastQrSerial)
                .putShort((short) QR_VALIDITY_MINUTES).array();
        byte[] inverse = new byte[8];
        for (int i = 0; i < 8; i++) {
            inverse[i] = (byte) ~factor[i];
        }
        byte[] processKey = ByteBuffer.allocate(16).put(des(issuerKey).doFinal(factor)).put(des(issuerKey).doFinal(inverse)).array();
        byte[] certCode = mac(issuerKey, user.accountToken);
        byte[] address = hex(user.mobile + "0");
        byte[] channelMac = mac(issuerKey, ByteBuffer.allocate(20).put(address).put(user.accountToken).put(certCode).array());
        JSONObject record = new JSONObject();
        record.put("mobile", user.mobile);
        record.put("accountToken", hex(user.accountToken));
        record.put("accountCertCode", hex(certCode));
        record.put("channelMac", hex(channelMac));
        record.put("cardType", QR_CARD_TYPE);
        record.put("dataMac", hex(mac(processKey, new byte[QR_PROCESS_DATA_LENGTH])));
        record.put("factor", hex(factor));
        record.put("processKey", hex(processKey));
        record.put("refreshInterval", String.valueOf(QR_REFRESH_SECONDS));
        return record;
    }

    /** Two-key 3DES (K1 K2 K1), CBC with a zero IV. */
    private static Cipher des(byte[] key) throws GeneralSecurityException {
        byte[] full = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, full, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(full, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher;
    }

    /** ISO 9797-1 MAC (padding method 2) over 3DES CBC: the first 4 bytes of the last block. */
    static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        byte[] encrypted = des(key).doFinal(padded);
        return Arrays.copyOfRange(encrypted, encrypted.length - 8, encrypted.length - 4);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
