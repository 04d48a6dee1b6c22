package com.alipay.pushsdk.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.connection.PushConnection;
import com.alipay.pushsdk.push.listener.ConnectionListener;
import com.alipay.pushsdk.push.listener2.ConfigListener;
import com.alipay.pushsdk.push.listener2.HeartBeatListener;
import com.alipay.pushsdk.push.listener2.LoginResultListener;
import com.alipay.pushsdk.push.listener2.NotificationListener;
import com.alipay.pushsdk.push.listener2.RegisterListener;
import com.alipay.pushsdk.push.packet.ClientPacket;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The own push channel: opens the connection to the push server, logs in (packet 0) and registers
 * (packet 2) once connected, keeps the connection with heartbeats (packet 3) and reconnects after
 * a lost connection by the ReconnectPolicy. Packets are handled on the main thread; sockets are
 * opened on a connector thread.
 */
public final class PushManager implements ConnectionListener {
	private static PushManager instance;

	private final Context context;
	/**
	 * Heartbeats, timeouts, reconnects and packet callbacks all run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs connect, reconnect and disconnect in call order, so a queued close runs
	 * after an earlier open.
	 */
	private final ExecutorService connector = Executors.newSingleThreadExecutor();
	/**
	 * The tasks are kept as fields because removeCallbacks only cancels the very instance that was
	 * posted.
	 */
	private final Runnable heartBeatTask = this::sendHeartBeat;
	private final Runnable heartTimeoutTask = this::checkHeartBeat;
	private final Runnable reconnectTask = this::reconnect;

	/**
	 * These fields are written on the connector thread and read on the main thread.
	 */
	private volatile PushConnection connection;
	private volatile boolean loggedIn = false;
	private volatile boolean registered = false;
	// set by disconnect(): no reconnect until the next connect
	private volatile boolean closed = false;
	private volatile long lastReceiveTime = 0;
	private volatile long lastHeartBeatTime = 0;
	private volatile long lastCreateConnectTime = 0;

	private PushManager(Context context) {
		this.context = context;
	}

	/**
	 * One manager per application context.
	 */
	public static synchronized PushManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance. The old instance's connection is
		// not closed here.
		if (instance == null || instance.context != appContext) {
			instance = new PushManager(appContext);
		}
		return instance;
	}

	/**
	 * Clears the reconnect back-off: a new session starts retrying from the shortest delay.
	 */
	public static void resetSession() {
		ReconnectPolicy.reset();
	}

	public final Context getContext() {
		return context;
	}

	public final PushConnection getSender() {
		return connection;
	}

	public final boolean isConnected() {
		PushConnection conn = connection;
		return conn != null && conn.isConnected();
	}

	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public final boolean isRegistered() {
		return registered;
	}

	public final void onRegisterResult() {
		registered = true;
	}

	public final void setLastReceiveTime(long lastReceiveTime) {
		this.lastReceiveTime = lastReceiveTime;
	}

	public final long getLastHeartBeatTime() {
		return lastHeartBeatTime;
	}

	public final long getLastCreateConnectTime() {
		return lastCreateConnectTime;
	}

	public final void setLastCreateConnectTime(long lastCreateConnectTime) {
		this.lastCreateConnectTime = lastCreateConnectTime;
	}

	/**
	 * Opens a connection unless one is open.
	 */
	public final void connect() {
		// Clearing the flag lets reconnects resume after a disconnect().
		closed = false;
		// Stamped when the connect is asked for, not when the socket opens.
		lastCreateConnectTime = System.currentTimeMillis();
		connector.execute(() -> {
			if (!isConnected()) {
				openConnection();
			}
		});
	}

	/**
	 * Closes the current connection, if any, and opens a new one.
	 */
	public final void reconnect() {
		closed = false;
		// Drops a pending back-off retry so it cannot reopen the new connection afterwards.
		handler.removeCallbacks(reconnectTask);
		connector.execute(() -> {
			// The close comes first. The old connection's onDisconnect then finds it replaced and
			// is ignored.
			closeConnection();
			openConnection();
		});
	}

	/**
	 * Closes the connection and stops heartbeats and reconnects.
	 */
	public final void disconnect() {
		// The flag is set first, so the onDisconnect from this close schedules no retry.
		closed = true;
		handler.removeCallbacks(reconnectTask);
		connector.execute(this::closeConnection);
	}

	/**
	 * Sends the next heartbeat after the keep-alive time; a keep-alive time of 0 sends none.
	 */
	public final void startHeartBeat() {
		handler.removeCallbacks(heartBeatTask);
		int keepLiveTime = ConnectionSettings.getKeepLiveTime();
		// Seconds: 60 schedules one heartbeat after 60000 ms. Each later heartbeat needs another
		// call.
		if (keepLiveTime > 0) {
			handler.postDelayed(heartBeatTask, keepLiveTime * 1000L);
		}
	}

	/**
	 * Sends a heartbeat; without any packet from the server within the heartbeat timeout the
	 * connection counts as lost and is reopened.
	 */
	public final void sendHeartBeat() {
		PushConnection conn = connection;
		if (conn == null || !conn.isConnected()) {
			return;
		}
		lastHeartBeatTime = System.currentTimeMillis();
		// Packet 3 with empty data.
		conn.send(createPacket(3, ""));
		handler.removeCallbacks(heartTimeoutTask);
		handler.postDelayed(heartTimeoutTask, ConnectionSettings.getHeartTimeout() * 1000L);
	}

	private void checkHeartBeat() {
		// Any packet received after the heartbeat was sent counts as an answer.
		if (lastReceiveTime < lastHeartBeatTime && !closed) {
			LogUtil.d("heartbeat timed out, reconnect");
			reconnect();
		}
	}

	@Override
	public final void onConnect(PushConnection conn) {
		LogUtil.d("connected, login and register");
		PushAppInfo appInfo = new PushAppInfo(context);
		try {
			JSONObject login = new JSONObject();
			// Login and register go out back to back, without waiting for the login result.
			login.put("appId", appInfo.getAppId());
			login.put("appKey", appInfo.getAppKey());
			login.put("deviceId", appInfo.getDeviceId());
			conn.send(createPacket(0, login.toString()));
			JSONObject register = new JSONObject();
			register.put("appId", appInfo.getAppId());
			register.put("deviceId", appInfo.getDeviceId());
			conn.send(createPacket(2, register.toString()));
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	@Override
	public final void onDisconnect(PushConnection conn) {
		// Callbacks from a replaced or closed connection change no state and schedule nothing.
		if (conn != connection) {
			return;
		}
		LogUtil.d("disconnected");
		loggedIn = false;
		registered = false;
		handler.removeCallbacks(heartBeatTask);
		handler.removeCallbacks(heartTimeoutTask);
		if (!closed) {
			// The delay grows with each call. A successful connect does not reset it here;
			// resetSession() does.
			handler.postDelayed(reconnectTask, ReconnectPolicy.nextDelay());
		}
	}

	private void openConnection() {
		try {
			String server = new ConnectionHelper(context).getServer();
			// The last colon splits host from port: "push.host:443" gives host "push.host" and
			// port 443. A server without a colon, or a null server, throws; this is caught below
			// and a retry is scheduled.
			int colon = server.lastIndexOf(':');
			PushConnection conn = new PushConnection(server.substring(0, colon),
					Integer.parseInt(server.substring(colon + 1)), this, handler);
			conn.addPacketListener(new LoginResultListener(this));
			conn.addPacketListener(new RegisterListener(this));
			conn.addPacketListener(new HeartBeatListener(this));
			conn.addPacketListener(new NotificationListener(this));
			conn.addPacketListener(new ConfigListener(this));
			// Assigned before connect() so that callbacks during connecting pass the identity
			// check in onDisconnect.
			connection = conn;
			conn.connect();
		} catch (Exception e) {
			LogUtil.e("connect failed", e);
			connection = null;
			if (!closed) {
				handler.postDelayed(reconnectTask, ReconnectPolicy.nextDelay());
			}
		}
	}

	private void closeConnection() {
		PushConnection conn = connection;
		// Cleared before close() so that onDisconnect for this connection is ignored.
		connection = null;
		loggedIn = false;
		registered = false;
		handler.removeCallbacks(heartBeatTask);
		handler.removeCallbacks(heartTimeoutTask);
		if (conn != null) {
			conn.close();
		}
	}

	private static Packet createPacket(int id, String data) {
		Packet packet = new ClientPacket();
		packet.setId(id);
		packet.setType(0);
		packet.setData(data);
		return packet;
	}
}
