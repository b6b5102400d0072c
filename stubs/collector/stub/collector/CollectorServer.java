// Stand-in for the WiFi data collector (a device) that link.ui.LinkMainActivity sets up over Modbus TCP; see the class comment.
package stub.collector;

import com.calmeto.smartclient.link.modbus.HeartBeatReq;
import com.calmeto.smartclient.link.modbus.ModBus;
import com.calmeto.smartclient.link.modbus.ModBusHeader;
import com.calmeto.smartclient.link.modbus.ModBusMsg;
import com.calmeto.smartclient.link.modbus.QueryCollectorReq;
import com.calmeto.smartclient.link.modbus.SetCollectorReq;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the WiFi data collector that the link tool (link.ui.LinkMainActivity) sets up:
 * a device that serves the frames of link/modbus/ModBus.java over TCP. It decodes requests with
 * the app's own ModBus codec and answers each one, echoing tid, devcode and devaddr:
 * heartbeat with its PN; query with one reply per parameter; set by storing the value (status 0),
 * where parameter 29 = "1" reboots it: it answers, drops its connections and takes none for the
 * reboot time, keeping its parameters. These three are the only frames the app sends
 * (link.service.ModbusTCPService).
 * Parameters: 1 serial number (PN), 2 ROM version, 6 collect frequency, 41 router SSID,
 * 43 router password, 29 reboot.
 * Start: java -cp target/classes:target/test-classes stub.collector.CollectorServer PORT [REBOOT_MS]
 */
public class CollectorServer {
	public static final byte PAR_SN = 1;
	public static final byte PAR_SSID = 41;
	public static final byte PAR_PASSWORD = 43;
	public static final byte PAR_REBOOT = 29;

	private final Map<Byte, String> params = new ConcurrentHashMap<Byte, String>();
	private final Set<Byte> refused = ConcurrentHashMap.newKeySet();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final long rebootMillis;
	private int port;
	private volatile ServerSocket server;
	private volatile boolean mute;
	private volatile boolean stopped;
	private volatile int reboots;

	public CollectorServer(int port, long rebootMillis) {
		this.port = port;
		this.rebootMillis = rebootMillis;
		params.put(PAR_SN, "WK000000000001");
		params.put((byte) 2, "V1.0.3");
		params.put((byte) 6, "5");
		params.put(PAR_SSID, "");
		params.put(PAR_PASSWORD, "");
	}

	public static void main(String[] args) throws IOException {
		CollectorServer c = new CollectorServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 5000);
		c.start();
		System.out.println("collector stand-in on port " + c.getPort());
	}

	/** Opens the port (0 = any free one); listens on the loopback address only. */
	public synchronized void start() throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("localhost", port));
		port = ss.getLocalPort();
		server = ss;
		final ServerSocket accepting = ss;
		new Thread("collector-accept") {
			public void run() {
				try {
					while (true) {
						final Socket s = accepting.accept();
						clients.add(s);
						new Thread("collector-conn") {
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException e) {
					// port closed: reboot or stop
				}
			}
		}.start();
	}

	public void stop() {
		stopped = true;
		closeAll();
	}

	public int getPort() {
		return port;
	}

	public String get(byte par) {
		return params.get(par);
	}

	public int getReboots() {
		return reboots;
	}

	/** From now on a set of par is answered with status RSP_CODE_FAILED. */
	public void refuse(byte par) {
		refused.add(par);
	}

	/** While mute, requests are read but not answered. */
	public void setMute(boolean mute) {
		this.mute = mute;
	}

	private void closeAll() {
		try {
			server.close();
		} catch (IOException e) {
			// closed already
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
				// closed already
			}
		}
		clients.clear();
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[6];
				in.readFully(head);
				byte[] frame = new byte[6 + (((head[4] & 0xFF) << 8) | (head[5] & 0xFF))];
				System.arraycopy(head, 0, frame, 0, 6);
				in.readFully(frame, 6, frame.length - 6);
				ModBusMsg req = frame.length < 8 ? null : ModBus.decodeS2C(frame, 0, frame.length);
				if (req == null || mute) {
					continue;
				}
				for (byte[] rsp : answer(req)) {
					out.write(rsp);
				}
				out.flush();
				if (req instanceof SetCollectorReq && ((SetCollectorReq) req).par == PAR_REBOOT
						&& !refused.contains(PAR_REBOOT)) {
					reboot();
					return;
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			clients.remove(s);
		}
	}

	private List<byte[]> answer(ModBusMsg req) {
		ModBusHeader h = req.header;
		List<byte[]> out = new ArrayList<byte[]>();
		if (req instanceof HeartBeatReq) {
			out.add(ModBus.encodeHeartBeatRsp(h.tid, h.devcode, h.devaddr, params.get(PAR_SN)));
		} else if (req instanceof QueryCollectorReq) {
			for (byte par : ((QueryCollectorReq) req).pars) {
				String val = params.get(par);
				out.add(ModBus.encodeQueryCollectorRsp(h.tid, h.devcode, h.devaddr,
						val == null ? ModBus.RSP_CODE_FAILED : ModBus.RSP_CODE_SUCCESS, par, val == null ? null : val.getBytes()));
			}
		} else if (req instanceof SetCollectorReq) {
			SetCollectorReq set = (SetCollectorReq) req;
			boolean ok = !refused.contains(set.par);
			if (ok && set.par != PAR_REBOOT) {
				params.put(set.par, set.val);
			}
			out.add(ModBus.encodeSetCollectorRsp(h.tid, h.devcode, h.devaddr, set.par,
					ok ? ModBus.RSP_CODE_SUCCESS : ModBus.RSP_CODE_FAILED));
		}
		return out;
	}

	/** Drops every connection, keeps the port closed for the reboot time, then listens again. */
	private void reboot() {
		reboots++;
		closeAll();
		new Thread("collector-reboot") {
			public void run() {
				try {
					Thread.sleep(rebootMillis);
					if (!stopped) {
						CollectorServer.this.start();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}.start();
	}
}
