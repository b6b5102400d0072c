/*
 * writeFrame runs under the lock: it numbers the frame, records a Pending and arms its timeout on
 * the main looper. It then hands the bytes to a single writer thread, which connects on demand and
 * writes them. Each connection has a reader thread that reassembles frames from the 6-byte prefix
 * and passes them to received. A Pending ends exactly once through take, whichever of reply, write
 * error, read error or timeout comes first, and only that path reports to the handler. mSocket,
 * mPending and mStandby are shared across these threads under the object's lock.
 */
package com.calmeto.smartclient.link.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmeto.smartclient.link.collector.DefaultResponseHandler;
import com.calmeto.smartclient.link.modbus.HeartBeatReq;
import com.calmeto.smartclient.link.modbus.ModBus;
import com.calmeto.smartclient.link.modbus.ModBusMsg;
import com.calmeto.smartclient.link.modbus.QueryCollectorReq;
import com.calmeto.smartclient.link.modbus.SetCollectorReq;
import com.calmeto.smartclient.link.util.WiFiAdmin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP client of the collector, whose address the system properties link.collector.host and
 * link.collector.port give (port 502, Modbus TCP, if unset). One request at a time: each gets the
 * next tid, its reply is matched by tid and decoded with ModBus.decodeC2S, and the outcome goes to
 * its DefaultResponseHandler. Connects on the first request and again after the collector closed
 * the connection (as it does when it reboots).
 */
public class ModbusTCPService {
	public static final String PROP_HOST = "link.collector.host";
	public static final String PROP_PORT = "link.collector.port";
	/** Shorter than the router page's 10 s timer, so a lost reply is told as a timeout. */
	public static final long REPLY_TIMEOUT = 5000;
	private static final int CONNECT_TIMEOUT = 3000;
	private static final short HEARTBEAT_INTERVAL = 60;

	private final String mHost;
	private final int mPort;
	private final WiFiAdmin mWiFiAdmin;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread keeps writes, and the connects they trigger, in request order and off the
	 * caller's thread.
	 */
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private Socket mSocket;
	/**
	 * Wraps past 32767 to negative values; matching compares shorts, so wrapped numbers still
	 * match.
	 */
	private short mTid;
	/**
	 * At most one request; null when idle. Set only in writeFrame and cleared only in take.
	 */
	private Pending mPending;
	private boolean mClosed;
	/**
	 * Cleared on the writer and reader threads but read without the lock in isCollectorStandby,
	 * hence volatile.
	 */
	private volatile boolean mStandby;

	/** A request waiting for its reply; run on the main looper when its time is up. */
	private class Pending implements Runnable {
		final short tid;
		final byte fcode;
		final DefaultResponseHandler handler;

		Pending(short tid, byte fcode, DefaultResponseHandler handler) {
			this.tid = tid;
			this.fcode = fcode;
			this.handler = handler;
		}

		public void run() {
			// Only the first finisher proceeds; if the reply already arrived, take returns false
			// and the timeout does nothing.
			if (take(this)) {
				// A collector that went away without closing is reached next time on a new connection.
				synchronized (ModbusTCPService.this) {
					closeSocket(mSocket);
				}
				handler.onFailed(DefaultResponseHandler.FAILED_TIMEOUT);
			}
		}
	}

	/** Marks the collector standby when it answers the heartbeat of isCollectorStandby. */
	private final DefaultResponseHandler mStandbyHandler = new DefaultResponseHandler(1, 0,
			new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// Only success (what 1) sets standby; failures, sent with what 0, are ignored,
					// so a later call tries again.
					if (msg.what == 1) {
						mStandby = true;
					}
				}
			});

	public ModbusTCPService(Context context) {
		mHost = System.getProperty(PROP_HOST);
		mPort = Integer.getInteger(PROP_PORT, 502);
		mWiFiAdmin = new WiFiAdmin(context, "ALL");
	}

	/**
	 * Sends msg; false if it cannot be sent at all (no collector address set, unknown message,
	 * service closed). While another request waits, handler is told FAILED_BUSY.
	 */
	public synchronized boolean writeFrame(ModBusMsg msg, DefaultResponseHandler handler) {
		if (mHost == null || mClosed) {
			return false;
		}
		if (mPending != null) {
			// Returns true here, so callers learn of BUSY only through the handler.
			handler.onFailed(DefaultResponseHandler.FAILED_BUSY);
			return true;
		}
		final byte[] frame = encode(msg, ++mTid);
		if (frame == null) {
			return false;
		}
		// frame[7] is the function-code byte of the 8-byte header, kept to check the reply's
		// fcode.
		final Pending p = mPending = new Pending(mTid, frame[7], handler);
		// The timeout is armed before the write is queued, so a slow connect counts against
		// REPLY_TIMEOUT.
		mMainHandler.postDelayed(p, REPLY_TIMEOUT);
		mWriter.execute(new Runnable() {
			public void run() {
				send(frame, p);
			}
		});
		return true;
	}

	/**
	 * True once the collector has answered a heartbeat on the current connection while the phone
	 * is on WiFi ssid (quoted or bare; null for any). Otherwise a heartbeat is sent and false
	 * returned, so a later call tells the answer.
	 */
	public boolean isCollectorStandby(String ssid) {
		String current = mWiFiAdmin.getConnectedSSID();
		// Quotes are stripped from both names before comparing, because Android may report SSIDs
		// wrapped in quotes.
		if (ssid != null && (current == null || !ssid.replace("\"", "").equals(current.replace("\"", "")))) {
			return false;
		}
		if (mStandby) {
			return true;
		}
		HeartBeatReq req = new HeartBeatReq();
		req.interval = HEARTBEAT_INTERVAL;
		// Its outcome is ignored here; mStandbyHandler sets mStandby on success. If another
		// request is pending, the heartbeat gets BUSY and is simply dropped.
		writeFrame(req, mStandbyHandler);
		return false;
	}

	public void close() {
		synchronized (this) {
			mClosed = true;
			closeSocket(mSocket);
		}
		mMainHandler.removeCallbacksAndMessages(null);
		mWriter.shutdownNow();
	}

	private static byte[] encode(ModBusMsg msg, short tid) {
		short devcode = ModBus.DEVICE_CODE_WIFIKIT;
		byte devaddr = ModBus.DEVICE_ADDRESS_UNKNOWN;
		if (msg instanceof SetCollectorReq) {
			SetCollectorReq req = (SetCollectorReq) msg;
			return ModBus.encodeSetCollectorReq(tid, devcode, devaddr, req.par, req.val);
		} else if (msg instanceof QueryCollectorReq) {
			return ModBus.encodeQueryCollectorReq(tid, devcode, devaddr, ((QueryCollectorReq) msg).pars);
		} else if (msg instanceof HeartBeatReq) {
			return ModBus.encodeHeartBeatReq(tid, devcode, devaddr, ((HeartBeatReq) msg).interval);
		}
		// Any other message type, such as Forward2DeviceReq, is not encoded and makes writeFrame
		// return false.
		return null;
	}

	/** Runs on the writer thread. */
	private void send(byte[] frame, Pending p) {
		Socket s = null;
		try {
			synchronized (this) {
				// Read under the lock but used outside it, so the connect and write do not block
				// other threads.
				s = mSocket;
			}
			if (s == null) {
				s = new Socket();
				s.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
				startReader(s);
			}
			s.getOutputStream().write(frame);
		} catch (IOException e) {
			closeSocket(s);
			if (take(p)) {
				p.handler.onFailed(DefaultResponseHandler.FAILED_ERROR);
			}
		}
	}

	private void startReader(final Socket s) throws IOException {
		final DataInputStream in = new DataInputStream(s.getInputStream());
		synchronized (this) {
			mSocket = s;
			mStandby = false;
		}
		new Thread("collector-reader") {
			public void run() {
				try {
					while (true) {
						byte[] head = new byte[6];
						in.readFully(head);
						// Bytes 4-5 of the header give the length of the rest, e.g. 00 06 means
						// six more bytes; below 2 there would be no room for devaddr and fcode.
						int len = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
						if (len < 2) {
							throw new IOException("bad frame length");
						}
						byte[] frame = new byte[6 + len];
						System.arraycopy(head, 0, frame, 0, 6);
						in.readFully(frame, 6, len);
						received(ModBus.decodeC2S(frame, 0, frame.length), frame);
					}
				} catch (IOException e) {
					Pending p = null;
					synchronized (ModbusTCPService.this) {
						// A reader whose socket has already been replaced must not fail the newer
						// connection's request.
						if (mSocket == s) {
							p = mPending;
						}
					}
					closeSocket(s);
					if (p != null && take(p)) {
						p.handler.onFailed(DefaultResponseHandler.FAILED_ERROR);
					}
				}
			}
		}.start();
	}

	private void received(ModBusMsg rsp, byte[] frame) {
		Pending p;
		synchronized (this) {
			p = mPending;
		}
		// A reply to a request that already timed out has another tid and is dropped.
		if (p == null || p.tid != (short) (((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF)) || !take(p)) {
			return;
		}
		// A decoded reply whose function code differs from the request's counts as an error, like
		// one that could not be decoded.
		if (rsp == null || rsp.header.fcode != p.fcode) {
			p.handler.onFailed(DefaultResponseHandler.FAILED_ERROR);
		} else {
			p.handler.onResponse(rsp);
		}
	}

	/** Ends p if it is still the pending request; true if this call ended it. */
	private synchronized boolean take(Pending p) {
		if (mPending != p) {
			return false;
		}
		mPending = null;
		mMainHandler.removeCallbacks(p);
		return true;
	}

	private synchronized void closeSocket(Socket s) {
		if (s == null) {
			return;
		}
		// Only the current socket clears the shared state; closing an old one leaves a newer
		// connection alone.
		if (mSocket == s) {
			mSocket = null;
			mStandby = false;
		}
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
