/*
 * Starts CloudServer on a free port with the given JSON written to a temporary data file. It then
 * points the JVM's http and https proxy properties at that server and sets the TLS keystore, so
 * the app's requests to its usual hosts reach this server. data() loads JSON from a test resource
 * and fills in today's and yesterday's dates.
 */
package stub.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Test helper: the stand-in cloud server on a free port with its own data file, and the JVM's proxy and trust settings aimed at it. */
public final class StubCloud {

	/** json: a data file's text (see stub.server.Store; Gson reads it leniently, so single quotes do). Stop the server after the test. */
	public static CloudServer start(String json) throws Exception {
		File f = File.createTempFile("cloud", ".json");
		// The temporary data file is deleted when the JVM exits, not when the server stops.
		f.deleteOnExit();
		Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system choose a free port, and port() then reports the one bound.
		CloudServer s = new CloudServer(0, f.getPath()).start();
		for (String p : new String[] {"http", "https"}) {
			System.setProperty(p + ".proxyHost", "127.0.0.1");
			System.setProperty(p + ".proxyPort", String.valueOf(s.port()));
		}
		// These properties make TLS connections accept the certificate from the server's keystore.
		System.setProperty("javax.net.ssl.trustStore", CloudServer.KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", CloudServer.PASS);
		return s;
	}

	/** The data file at test resource name, with @0 and @1 replaced by today's and yesterday's date ("yyyy-MM-dd"). */
	public static String data(String name) throws Exception {
		String json;
		try (InputStream in = StubCloud.class.getResourceAsStream(name)) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// String.replace is literal and replaces every occurrence. Yesterday is now minus 86400000
		// ms, exactly 24 hours.
		return json.replace("@1", f.format(new Date(System.currentTimeMillis() - 86400000L))).replace("@0", f.format(new Date()));
	}
}
