// Stands in for the maker's cloud server (the /ws and /public/ APIs on the code's host names and dis.net.HttpReq's api host)
// and for the outside services the app calls (update file, weather, WeChat sign-in). Clients reach it as their HTTP proxy
// (http.proxyHost/Port, https.proxyHost/Port); https hosts come through CONNECT and get TLS under its own self-signed
// certificate in KEYSTORE, made with keytool at the first start; clients trust it with javax.net.ssl.trustStore=KEYSTORE,
// javax.net.ssl.trustStorePassword=PASS. Every reply is one line of JSON with status 200.
// Start: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.server.CloudServer -Dexec.arguments=8089,stubs/server/sample-data.json
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CloudServer {

	public static final String KEYSTORE = new File("target/stub-server.p12").getAbsolutePath(), PASS = "stubpass";
	static final List<String> MAKER_HOSTS = List.of("www.monitor.example", "www.pvportal.example", "www.solarcloud.example",
			"api.solarcloud.example", "www.solarportal.example", "api.monitor.example", "www.api-host.example");
	static final Map<String, Action> SESSION = new HashMap<>(), OPEN = new HashMap<>(), PAGES = new HashMap<>();
	public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	static {
		AccountActions.reg();
		DeviceActions.reg();
		OutsidePages.reg();
		VendorActions.reg();
		OwnerActions.reg();
		LoginActions.reg();
		PlantActions.reg();
		GprsActions.reg();
	}

	/** A session-signed action (token, sign over secret + token): "name" on every family, or "ws:name", "public:name", "dis:name". */
	public static void session(String name, Action a) {
		SESSION.put(name, a);
	}

	/** An action sent without a token; it checks its own sign with Req.signedWith. Named as for session(). */
	public static void open(String name, Action a) {
		OPEN.put(name, a);
	}

	/** A plain page by host + path, e.g. "updates.example/bin/json/client_version.json"; its result is the whole reply. */
	public static void page(String hostPath, Action a) {
		PAGES.put(hostPath, a);
	}

	public final Store store;
	private final ServerSocket server;
	private final SSLContext tls;

	public CloudServer(int port, String dataFile) throws Exception {
		store = Store.load(dataFile);
		if (!new File(KEYSTORE).exists()) keytool();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		CloudServer s = new CloudServer(Integer.parseInt(args[0]), args[1]).start();
		System.out.println("stand-in cloud server: proxy 127.0.0.1:" + s.port() + ", trustStore " + KEYSTORE);
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	public CloudServer start() {
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket c = server.accept();
					daemon(() -> serve(c));
				} catch (IOException e) {
				}
			}
		});
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "cloud-server");
		t.setDaemon(true);
		t.start();
	}

	private static void keytool() throws Exception {
		new File(KEYSTORE).getParentFile().mkdirs();
		StringBuilder san = new StringBuilder("SAN=dns:api.weixin.qq.com");
		for (String h : MAKER_HOSTS) san.append(",dns:").append(h);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEYSTORE,
				"-storetype", "PKCS12", "-storepass", PASS, "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
				"-dname", "CN=stand-in cloud server", "-ext", san.toString()).inheritIO().start();
		if (p.waitFor() != 0) throw new IOException("keytool failed");
	}

	/** One connection: a plain proxy request, or CONNECT and then one request inside TLS. */
	private void serve(Socket c) {
		try (Socket s = c) {
			InputStream in = s.getInputStream();
			String[] line = requestLine(in);
			Map<String, String> h = headers(in);
			if (line[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
				try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false)) {
					t.setUseClientMode(false);
					in = t.getInputStream();
					String[] inner = requestLine(in);
					handle(inner[0], "https://" + line[1].split(":")[0] + inner[1], headers(in), in, t.getOutputStream());
				}
			} else {
				handle(line[0], line[1], h, in, s.getOutputStream());
			}
		} catch (Exception e) {
		}
	}

	private void handle(String method, String target, Map<String, String> h, InputStream in, OutputStream out) throws IOException {
		String rest = target, host = h.getOrDefault("host", "");
		if (target.contains("://")) {
			rest = target.substring(target.indexOf("://") + 3);
			int i = rest.indexOf('/');
			host = i < 0 ? rest : rest.substring(0, i);
			rest = i < 0 ? "/" : rest.substring(i);
		}
		int q = rest.indexOf('?');
		Req r = new Req(host.split(":")[0], q < 0 ? rest : rest.substring(0, q), q < 0 ? "" : rest.substring(q + 1));
		r.method = method;
		r.store = store;
		r.body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
		byte[] pic = r.path.startsWith("/pic/") ? store.images.get(r.path.substring(5)) : null; // PlantActions' pictures
		String reply;
		try {
			reply = pic != null ? "" : reply(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		byte[] b = pic != null ? pic : (reply == null ? "not found" : reply + "\n").getBytes(StandardCharsets.UTF_8);
		out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
				+ b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(b);
		out.flush();
	}

	/** The reply line: a page's own reply, or {"desc":..,"dat":..} on /ws and /public/, {"err":..,"desc":..,"dat":..} on HttpReq's /test/. */
	private String reply(Req r) throws Exception {
		Action page = PAGES.get(r.host + r.path);
		if (page != null) {
			synchronized (store) {
				return gson.toJson(page.run(r));
			}
		}
		if (!MAKER_HOSTS.contains(r.host)) return null;
		r.family = r.path.startsWith("/ws") ? "ws" : r.path.startsWith("/public/") ? "public" : r.path.startsWith("/test/") ? "dis" : null;
		if (r.family == null) return null;
		Object dat = null;
		String code = "NONE";
		try {
			dat = act(r);
		} catch (Fail f) {
			code = f.code;
		} catch (Exception e) {
			e.printStackTrace();
			code = "SYSTEM_EXCEPTION";
		}
		Map<String, Object> m = new LinkedHashMap<>();
		if (r.family.equals("dis")) m.put("err", code.equals("NONE") ? 0 : code.equals("TIMEOUT") ? 2 : 1);
		m.put("desc", (r.family.equals("ws") ? "WS_ERR_" : "ERR_") + code);
		m.put("dat", dat);
		return gson.toJson(m);
	}

	private Object act(Req r) throws Exception {
		int i = r.raw.indexOf("&action=");
		if (i < 0) throw new Fail("MISSING_PARAMETER");
		r.action = r.raw.substring(i);
		Action a = find(OPEN, r);
		if (a == null) {
			a = find(SESSION, r);
			if (a == null) throw new Fail("ACTION_NOT_FOUND");
			synchronized (store) {
				r.session = store.sessions.get(r.p("token"));
			}
			if (r.session == null || r.session.until < System.currentTimeMillis()) throw new Fail("NOT_AUTH");
			if (!r.signedWith(r.session.secret + r.session.token)) throw new Fail("SIGN");
			r.acct = r.session.acct;
		}
		synchronized (store) {
			return a.run(r);
		}
	}

	private static Action find(Map<String, Action> m, Req r) {
		Action a = m.get(r.family + ":" + r.p("action"));
		return a != null ? a : m.get(r.p("action"));
	}

	/** Method and target (which may hold raw spaces: the client sends the URL text as it was given). */
	private static String[] requestLine(InputStream in) throws IOException {
		String l = readLine(in);
		return new String[] {l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1, l.lastIndexOf(' '))};
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) throw new IOException("closed");
			if (c != '\r') b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> headers(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<>();
		for (String l; !(l = readLine(in)).isEmpty(); ) {
			int i = l.indexOf(':');
			if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(), l.substring(i + 1).trim());
		}
		return h;
	}
}
