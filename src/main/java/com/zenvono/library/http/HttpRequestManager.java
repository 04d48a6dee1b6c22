/*
 * Posts form-encoded parameters to a named server method and delivers the parsed JSON reply to the
 * caller's Handler. Each request call starts its own thread, which runs post and sends the result
 * back as a Message, so calls may overlap and finish in any order. post turns every failure into a
 * logged null result, whether the server setting is missing, the status is not 200 or the body is
 * not JSON.
 */
package com.zenvono.library.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvono.library.log.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：生码服务器请求。地址取自设置 "zenvono.server.url"(manifest meta-data，
 * 可由同名系统属性覆盖)，接口名拼在其后；参数以表单POST，应答JSON在子线程取得后
 * 以Message.obj交给调用方的Handler，失败时obj为null
 */
public class HttpRequestManager {
    public static final String SERVER_SETTING = "zenvono.server.url";
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * volatile, so the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile HttpRequestManager instance;

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    public void request(Context context, String method, Handler handler) {
        // An empty map makes an empty form body.
        request(context, method, new HashMap<String, String>(), handler);
    }

    public void request(final Context context, final String method, final HashMap<String, String> params, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // obtainMessage targets the given Handler, so sendMessage delivers the result on
                // that Handler's looper; a null handler throws on the worker thread.
                Message message = handler.obtainMessage();
                message.obj = post(context, method, params);
                handler.sendMessage(message);
            }
        }.start();
    }

    private JSONObject post(Context context, String method, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Null values are sent as an empty value; for example {a=1, b=null} becomes
                // a=1&b=, in the map's iteration order.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // When no setting exists, serverUrl returns null and the concatenation starts with the
            // text null, so URL construction fails and the catch below returns null.
            connection = (HttpURLConnection) new URL(serverUrl(context) + "/" + method).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only status 200 counts as success; every other code is logged and yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.error("HttpRequestManager", method + " 应答码:" + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.error("HttpRequestManager", method + " 请求失败:" + e.getMessage());
            return null;
        } finally {
            // Runs on success and on failure, releasing the connection in both cases.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String serverUrl(Context context) throws PackageManager.NameNotFoundException {
        // The system property wins over the manifest meta-data when both are set.
        String url = System.getProperty(SERVER_SETTING);
        if (url != null) {
            return url;
        }
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return metaData == null ? null : metaData.getString(SERVER_SETTING);
    }
}
