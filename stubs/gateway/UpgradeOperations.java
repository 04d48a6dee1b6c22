/*
 * The gateway replacement's upgrade operations: ClientUpgradeFacade.versionUpdateCheck answers
 * from the version settings the server holds (system properties "upgrade.*"), and /upgrade/
 * serves the package the answer points at.
 *   upgrade.newestVersion  newest version (default 1.0.01); a client at or above it gets 201
 *   upgrade.minVersion     a client below it must upgrade (forced); unset: never forced
 *   upgrade.optionalStatus / upgrade.forcedStatus  codes sent for an optional (202 or 204) or
 *                          forced (203 or 206) upgrade; default 202 / 203
 *   upgrade.apk            the package file served at downloadURL (its MD5 goes in fullMd5)
 *   upgrade.guideMemo, upgrade.netType, upgrade.isWifi, upgrade.silentType  passed on as they are
 */
package gateway;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class UpgradeOperations {

    static void register(GatewayServer gateway) {
        gateway.register("mobileappcommon.client.upgrade.versionUpdateCheck", (args, headers) -> {
            JSONObject req = args.getJSONObject(0);
            String clientVersion = req == null ? null : req.getString("productVersion");
            if (clientVersion == null) {
                throw new GatewayServer.GatewayException(3001, "productVersion missing");
            }
            String newest = System.getProperty("upgrade.newestVersion", "1.0.01");
            JSONObject res = new JSONObject();
            res.put("userId", req.getString("userId"));
            if (compare(clientVersion, newest) >= 0) {
                res.put("resultStatus", 201);
                res.put("memo", "no update");
                return res;
            }
            String min = System.getProperty("upgrade.minVersion");
            boolean forced = min != null && compare(clientVersion, min) < 0;
            res.put("resultStatus", Integer.parseInt(forced ? System.getProperty("upgrade.forcedStatus", "203")
                    : System.getProperty("upgrade.optionalStatus", "202")));
            res.put("memo", forced ? "forced update" : "optional update");
            res.put("newestVersion", newest);
            res.put("upgradeVersion", newest);
            res.put("downloadURL", "http://127.0.0.1:" + gateway.getPort() + "/upgrade/app-" + newest + ".apk");
            res.put("fullMd5", md5(apk()));
            res.put("guideMemo", System.getProperty("upgrade.guideMemo", "1. 修复已知问题\n2. 优化体验"));
            res.put("netType", System.getProperty("upgrade.netType", ""));
            res.put("isWifi", Integer.getInteger("upgrade.isWifi", 0));
            res.put("silentType", Integer.getInteger("upgrade.silentType", 0));
            return res;
        });
        gateway.serve("/upgrade/", exchange -> {
            File apk = apk();
            if (apk == null || !apk.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            }
        });
    }

    private static File apk() {
        String path = System.getProperty("upgrade.apk");
        return path == null ? null : new File(path);
    }

    private static String md5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Dotted versions compared part by part as numbers; missing parts count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
