/*
 * Replacement for the app's RPC gateway (a server that can't be had): a JDK HTTP server on
 * 127.0.0.1 that takes the RPC stand-in's calls (POST {operationType, headers, args}) and
 * dispatches each on its operation type to the operations the parts register. A reply is
 * {"result": ...}; a failure is HTTP 500 with {"code", "message"}. Started in-process by the start
 * and the tests, or alone: java gateway.GatewayServer [port]. Other paths (such as uploaded files)
 * are served on the same server through serve().
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GatewayServer {

    /** One operation: the call's arguments and request headers in, the result out. */
    public interface Operation {
        Object handle(JSONArray args, Map<String, String> headers) throws GatewayException;
    }

    /** A server-side failure, sent back with its code. */
    public static class GatewayException extends Exception {
        final int code;

        public GatewayException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Operation> operations = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> contexts = new ConcurrentHashMap<>();
    private HttpServer server;

    /** The metro travel server's operations and store. */
    public final MetroOperations metro;

    public GatewayServer() {
        metro = MetroOperations.register(this);
        EggOperations.register(this);
        LocateOperations.register(this);
        MapOperations.register(this);
    }

    public void register(String operationType, Operation operation) {
        operations.put(operationType, operation);
    }

    /** Serves another path on the same server; registered before start(). */
    public void serve(String path, HttpHandler handler) {
        contexts.put(path, handler);
    }

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving. */
    public GatewayServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rpc", this::serve);
        contexts.forEach(server::createContext);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL the RPC stand-in's setting "rpc.gateway.url" takes. */
    public String url() {
        return url("/rpc");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(read(exchange.getRequestBody()));
            String operationType = request.getString("operationType");
            Operation operation = operations.get(operationType);
            if (operation == null) {
                throw new GatewayException(404, "no operation " + operationType);
            }
            JSONObject headers = request.getJSONObject("headers");
            Map<String, String> headerMap = new ConcurrentHashMap<>();
            if (headers != null) {
                for (String key : headers.keySet()) {
                    if (headers.getString(key) != null) {
                        headerMap.put(key, headers.getString(key));
                    }
                }
            }
            JSONArray args = request.getJSONArray("args");
            reply.put("result", operation.handle(args == null ? new JSONArray() : args, headerMap));
        } catch (GatewayException e) {
            status = 500;
            reply.put("code", e.code);
            reply.put("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply.put("code", 500);
            reply.put("message", String.valueOf(e));
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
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
        GatewayServer gateway = new GatewayServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("gateway listening at " + gateway.url());
    }
}
