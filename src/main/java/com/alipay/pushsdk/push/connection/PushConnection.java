/*
 * Owns one socket to host:port and moves packets over it on two threads. connect opens the socket,
 * marks it connected, starts the reader thread and then calls onConnect. The reader decodes each
 * framed packet and posts it to the dispatcher Handler, which passes it to each listener in order.
 * send queues the encoded bytes on a single writer thread. Any read or write failure, or an
 * explicit call, ends in close, which tears down once and reports onDisconnect once.
 */
package com.alipay.pushsdk.push.connection;

import android.os.Handler;

import com.alipay.pushsdk.push.listener.ConnectionListener;
import com.alipay.pushsdk.push.listener2.PacketListener;
import com.alipay.pushsdk.push.packet.ClientPacket;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.push.packet.PacketConstants;
import com.alipay.pushsdk.util.log.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One TCP connection to the push server. A reader thread decodes the incoming packets and hands
 * each to every packet listener on the dispatcher's thread; packets are written on a writer thread.
 */
public class PushConnection {
	/**
	 * Connect timeout in milliseconds passed to Socket.connect, so a server that never answers
	 * fails connect after 15 s with an IOException.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private final String host;
	private final int port;
	private final ConnectionListener connectionListener;
	private final Handler dispatcher;
	/**
	 * Copy-on-write, so listeners can be added while dispatch is iterating on the dispatcher
	 * thread without a ConcurrentModificationException.
	 */
	private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<>();
	/**
	 * One thread, so packets go out in the order send was called; close shuts it down, after which
	 * send drops packets.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private Socket socket;
	/**
	 * Volatile because the reader loop, the writer task and close run on different threads and all
	 * check it.
	 */
	private volatile boolean connected = false;

	public PushConnection(String host, int port, ConnectionListener connectionListener, Handler dispatcher) {
		this.host = host;
		this.port = port;
		this.connectionListener = connectionListener;
		this.dispatcher = dispatcher;
	}

	public final void addPacketListener(PacketListener listener) {
		packetListeners.add(listener);
	}

	public final void connect() throws IOException {
		socket = new Socket();
		// If this throws, connected stays false and no reader thread is started.
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		connected = true;
		new Thread(this::readPackets, "push-reader").start();
		connectionListener.onConnect(this);
	}

	public final boolean isConnected() {
		return connected;
	}

	public final void send(final Packet packet) {
		try {
			// After close has shut the writer down, execute throws RejectedExecutionException,
			// caught below, and the packet is dropped with a log line.
			writer.execute(() -> {
				try {
					OutputStream out = socket.getOutputStream();
					out.write(packet.encode());
					out.flush();
				} catch (IOException e) {
					LogUtil.e("send failed id=" + packet.getId(), e);
					// A failed write ends the connection; close returns early if the reader
					// already closed it.
					close();
				}
			});
		} catch (RejectedExecutionException e) {
			LogUtil.d("connection closed, packet dropped id=" + packet.getId());
		}
	}

	public final void close() {
		// The check and the clear are done under one lock so that when the reader, a writer
		// failure and a caller race here, only the first goes on to teardown and onDisconnect.
		synchronized (this) {
			if (!connected) {
				return;
			}
			connected = false;
		}
		writer.shutdown();
		try {
			// Closing the socket makes the reader's blocked readFully throw, which ends the reader
			// loop.
			socket.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}
		connectionListener.onDisconnect(this);
	}

	private void readPackets() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// Each frame is a fixed 28-byte body followed by as many data bytes as the body's
			// data-length field says.
			while (connected) {
				byte[] body = new byte[PacketConstants.BODY_LENGTH];
				// readFully blocks until the whole body arrives and throws EOFException when the
				// server closes mid-frame or before one starts.
				in.readFully(body);
				final Packet packet = new ClientPacket();
				packet.readHeader(body);
				packet.readBody(body);
				byte[] data = new byte[packet.getDataLength()];
				in.readFully(data);
				packet.setData(data);
				// Listeners run on the dispatcher's thread, never on this reader thread.
				dispatcher.post(() -> dispatch(packet));
			}
		} catch (IOException e) {
			LogUtil.d("connection closed: " + e);
		} finally {
			// Runs on every exit from the loop, so a lost connection always reaches onDisconnect.
			close();
		}
	}

	private void dispatch(Packet packet) {
		for (PacketListener listener : packetListeners) {
			// A listener that throws is logged and skipped, so the listeners after it still get
			// the packet.
			try {
				listener.processPacket(packet);
			} catch (RuntimeException e) {
				LogUtil.e("packet " + packet.getId() + " failed in " + listener.getClass().getSimpleName(), e);
			}
		}
	}
}
