/*
 * Replacement for the metro QR library's HTTP server (a server that can't be had): a JDK HTTP
 * server on 127.0.0.1 that answers the library's HttpRequestManager (form POST to
 * <url>/<method>, JSON reply). It keeps the station table with its version (seeded from the table
 * the library ships; each change raises the version) and the opened interconnect accounts, and
 * issues the ride-QR data for an account: a dispersion factor (request time in the library's
 * Beijing-seconds convention, an issue serial, the validity in minutes), the process key derived
 * from its own master key and that factor, and the account's token, certification code and MACs.
 * Started in-process by the tests on a free port, or alone: java zenvono.ZenvonoServer [port].
 */
package zenvono;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvono.library.util.StationData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ZenvonoServer {
    public static final String SUCCESS = "9999";
    public static final String NOT_OPENED = "3001";
    /** Refresh interval of the ride QR, seconds. */
    public static final int REFRESH_INTERVAL = 30;
    /** Validity of one issued QR data set, minutes (top nibble stays 0). */
    public static final int VALIDITY_MINUTES = 24 * 60;
    private static final int BEIJING_OFFSET_SECONDS = 8 * 60 * 60;

    /** An opened interconnect account. */
    private static class Account {
        final String mobile;
        final String cardType;

        Account(String mobile, String cardType) {
            this.mobile = mobile;
            this.cardType = cardType;
        }
    }

    private final byte[] masterKey = new byte[16];
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger issueSerial = new AtomicInteger();
    private JSONObject stations;
    private HttpServer server;

    public ZenvonoServer() {
        new SecureRandom().nextBytes(masterKey);
        stations = JSON.parseObject(StationData.stationListJson);
    }

    /** Opens the interconnect ride code for a user (mobile: 11 digits). */
    public void openAccount(String thirdUid, String mobile, String cardType) {
        accounts.put(thirdUid, new Account(mobile, cardType));
    }

    /** Adds or renames a station; the table's version goes up by one. */
    public synchronized void putStation(String stationNo, String stationName) {
        JSONObject next = JSON.parseObject(stations.toJSONString());
        JSONArray list = next.getJSONArray("stationList");
        JSONObject entry = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString("stationNo").trim().equals(stationNo)) {
                entry = list.getJSONObject(i);
            }
        }
        if (entry == null) {
            entry = new JSONObject();
            entry.put("stationNo", stationNo);
            list.add(entry);
        }
        entry.put("stationName", stationName);
        next.put("version", next.getIntValue("version") + 1);
        stations = next;
    }

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving. */
    public ZenvonoServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zenvono/station/version", exchange -> reply(exchange, stations()));
        server.createContext("/zenvono/interconnect/qrcode",
                exchange -> reply(exchange, qrCode(form(read(exchange.getRequestBody())))));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** The URL the library's setting "zenvono.server.url" takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/zenvono";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject stations() {
        return stations;
    }

    private JSONObject qrCode(Map<String, String> params) {
        JSONObject reply = new JSONObject();
        Account account = accounts.get(String.valueOf(params.get("thirdUid")));
        if (account == null) {
            reply.put("errCode", NOT_OPENED);
            reply.put("errMsg", "用户未开通互联互通乘车码");
            return reply;
        }
        try {
            byte[] token = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(params.get("thirdUid").getBytes(StandardCharsets.UTF_8)), 10);
            int requestTime = (int) (System.currentTimeMillis() / 1000) + BEIJING_OFFSET_SECONDS;
            byte[] factor = ByteBuffer.allocate(8).putInt(requestTime)
                    .putShort((short) issueSerial.incrementAndGet()).putShort((short) VALIDITY_MINUTES).array();
            byte[] certCode = mac(masterKey, token);
            reply.put("errCode", SUCCESS);
            reply.put("errMsg", "");
            reply.put("refreshInterval", String.valueOf(REFRESH_INTERVAL));
            reply.put("processKey", hex(Arrays.copyOf(hmac(masterKey, concat(token, factor)), 16)));
            reply.put("mobile", account.mobile);
            reply.put("accountToken", hex(token));
            reply.put("accountCertCode", hex(certCode));
            reply.put("channelMac", hex(mac(masterKey, concat(token, certCode, hex(account.cardType)))));
            reply.put("cardType", account.cardType);
            reply.put("dataMac", hex(mac(masterKey, concat(token, factor))));
            reply.put("factor", hex(factor));
        } catch (GeneralSecurityException e) {
            reply.put("errCode", "5000");
            reply.put("errMsg", e.getMessage());
        }
        return reply;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        return Arrays.copyOf(hmac(key, data), 4);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ZenvonoServer server = new ZenvonoServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("QR library server listening at " + server.url());
    }
}
