/*
 * Stand-in for the mPaaS RpcService (outside code that can't be had): each facade proxy carries
 * its calls over HTTP to the gateway whose URL the system property "rpc.gateway.url" gives, else
 * the mPaaS gateway setting (manifest meta-data "mpaasapi", read by MpaasPropertiesUtil). A call
 * posts the operation type, the proxy's request headers and the arguments as JSON; the reply's
 * result is parsed into the method's return type.
 */
package com.alipay.mobile.framework.service.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.android.phone.mobilecommon.dynamicrelease.config.MpaasPropertiesUtil;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each proxy gets its own invoke context, kept in a weak map keyed by the proxy so that
 * getRpcInvokeContext can find it. Object methods called on the proxy go to that context, and
 * every other method becomes one POST whose connect and read timeouts are the context's timeout
 * cast to int. I/O failures become RpcException codes: a socket timeout gives 1 (caught before the
 * wider interrupted case), a refused connection or unknown host gives 2, any other interrupted I/O
 * gives 13 and any other I/O gives 9. A status of 400 or above throws with the reply's own code
 * and message. A void method or a reply without a result gives null.
 */
public class RpcService {
    public static final String GATEWAY_SETTING = "rpc.gateway.url";

    private final Map<Object, RpcInvokeContext> contexts = new WeakHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T getRpcProxy(Class<T> facade) {
        RpcInvokeContext context = new RpcInvokeContext();
        T proxy = (T) Proxy.newProxyInstance(facade.getClassLoader(), new Class<?>[]{facade},
                (p, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(context, args);
                    }
                    return invoke(context, method, args);
                });
        contexts.put(proxy, context);
        return proxy;
    }

    public synchronized RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return contexts.get(proxy);
    }

    static String gatewayUrl() {
        String url = System.getProperty(GATEWAY_SETTING);
        if (url != null) {
            return url;
        }
        url = MpaasPropertiesUtil.getMpaasApi(LauncherApplicationAgent.getInstance().getApplicationContext());
        if (url == null) {
            throw new RpcException(2, "no gateway");
        }
        return url;
    }

    private Object invoke(RpcInvokeContext context, Method method, Object[] args) {
        OperationType operation = method.getAnnotation(OperationType.class);
        JSONObject request = new JSONObject();
        request.put("operationType", operation.value());
        request.put("headers", context.getRequestHeaders());
        request.put("args", args == null ? new Object[0] : args);
        byte[] body = JSON.toJSONString(request, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(gatewayUrl()).openConnection();
            connection.setConnectTimeout((int) context.getTimeout());
            connection.setReadTimeout((int) context.getTimeout());
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject reply = JSON.parseObject(read(in));
            if (status >= 400) {
                throw new RpcException(reply.getIntValue("code"), reply.getString("message"), false);
            }
            String result = reply.getString("result");
            if (method.getReturnType() == void.class || result == null) {
                return null;
            }
            return JSON.parseObject(result, method.getGenericReturnType());
        } catch (SocketTimeoutException e) {
            throw new RpcException(1, e.getMessage());
        } catch (ConnectException | UnknownHostException e) {
            throw new RpcException(2, e.getMessage());
        } catch (InterruptedIOException e) {
            throw new RpcException(13, e.getMessage());
        } catch (IOException e) {
            throw new RpcException(9, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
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
}
