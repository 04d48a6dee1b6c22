/*
 * Replacement for the push SDK's server (a server that can't be had): a TCP server on 127.0.0.1
 * speaking the push connection's frame format (a body of seven big-endian ints: version, id, type,
 * flags, options, sequence, data length; then the data as UTF-8). It accepts login (packet 0,
 * {"appId","appKey","deviceId"}: result "100" with an app id, else "101") and register (packet 2:
 * {"c":0} once logged in, else {"c":1}), after a register sends the server config (packet 14) with
 * the device's delivery token, answers heartbeats (packet 3), sends the notifications (packet 4,
 * {"k": message key, "d": message data}) a test or the start asks for and records their acks.
 * Started in-process by the start and the tests, or alone: java pushserver.PushServer [port].
 */
package pushserver;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    private static final int VERSION = 1;
    private static final int BODY_LENGTH = 28;

    private final List<Client> clients = new CopyOnWriteArrayList<>();
    // device id -> delivery token
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> acks = new CopyOnWriteArrayList<>();
    private final AtomicInteger heartBeats = new AtomicInteger();
    private volatile boolean answerHeartBeats = true;
    private ServerSocket serverSocket;

    /** Binds 127.0.0.1 on the given port (0 picks a free one) and starts accepting. */
    public PushServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** The address the app's setting "push.server" takes. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Client client : clients) {
            client.close();
        }
    }

    public void setAnswerHeartBeats(boolean answerHeartBeats) {
        this.answerHeartBeats = answerHeartBeats;
    }

    /** Sends a notification with the given message data to every registered client; returns its key. */
    public String push(String msgData) {
        String key = UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        body.put("k", key);
        body.put("d", msgData);
        for (Client client : clients) {
            if (client.registered) {
                client.send(4, 0, body.toJSONString());
            }
        }
        return key;
    }

    /** Clients logged in and registered now. */
    public int registeredClients() {
        int count = 0;
        for (Client client : clients) {
            if (client.registered) {
                count++;
            }
        }
        return count;
    }

    public String tokenOf(String deviceId) {
        return tokens.get(deviceId);
    }

    public List<String> acks() {
        return acks;
    }

    public int heartBeats() {
        return heartBeats.get();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(client::serve, "push-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Client {
        private final Socket socket;
        private volatile boolean loggedIn;
        private volatile boolean registered;
        private String deviceId;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] body = new byte[BODY_LENGTH];
                    in.readFully(body);
                    ByteBuffer fields = ByteBuffer.wrap(body);
                    int version = fields.getInt();
                    int id = fields.getInt();
                    int type = fields.getInt();
                    byte[] data = new byte[fields.getInt(24)];
                    in.readFully(data);
                    if (version == VERSION) {
                        handle(id, type, new String(data, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // client gone
            } finally {
                close();
            }
        }

        private void handle(int id, int type, String data) {
            switch (id) {
                case 0: {
                    JSONObject login = JSONObject.parseObject(data);
                    String appId = login.getString("appId");
                    loggedIn = appId != null && !appId.isEmpty();
                    deviceId = login.getString("deviceId");
                    send(0, 1, "{\"result\":\"" + (loggedIn ? "100" : "101") + "\"}");
                    break;
                }
                case 2: {
                    if (!loggedIn || deviceId == null) {
                        send(2, 1, "{\"c\":1}");
                        break;
                    }
                    registered = true;
                    send(2, 1, "{\"c\":0}");
                    JSONObject cfg = new JSONObject();
                    cfg.put("adToken", tokens.computeIfAbsent(deviceId, d -> UUID.randomUUID().toString()));
                    cfg.put("keepLiveTime", 180);
                    cfg.put("reconnectTime", 10);
                    cfg.put("heartTimeout", "30");
                    cfg.put("serverList", address());
                    JSONObject config = new JSONObject();
                    config.put("ServerCfg", cfg.toJSONString());
                    send(14, 0, config.toJSONString());
                    break;
                }
                case 3:
                    heartBeats.incrementAndGet();
                    if (type == 0 && answerHeartBeats) {
                        send(3, 1, "");
                    }
                    break;
                case 4:
                    if (type == 1) {
                        acks.add(JSONObject.parseObject(data).getString("k"));
                    }
                    break;
                default:
                    break;
            }
        }

        synchronized void send(int id, int type, String data) {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(BODY_LENGTH + bytes.length);
            frame.putInt(VERSION).putInt(id).putInt(type).putInt(0).putInt(0).putInt(1).putInt(bytes.length);
            frame.put(bytes);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PushServer server = new PushServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("push server listening at " + server.address());
        Thread.currentThread().join();
    }
}
