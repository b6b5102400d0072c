// Part of the stand-in for the maker's cloud server (see CloudServer): one request as an action sees it.
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Req {

	public String host, path, family, method;
	/** The raw query text, and its part from "&action=" to the end (what the signs cover). */
	public String raw, action = "";
	public final Map<String, String> params = new HashMap<>();
	public byte[] body;
	public Store store;
	/** The session of the token and its account (session-signed actions only). */
	public Store.Session session;
	public Store.Account acct;

	Req(String host, String path, String raw) {
		this.host = host;
		this.path = path;
		this.raw = raw;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.putIfAbsent(kv.substring(0, i), decode(kv.substring(i + 1)));
		}
	}

	/** The decoded parameter, "" when absent (the first one when it is sent twice). */
	public String p(String k) {
		return params.getOrDefault(k, "");
	}

	/** The parameter, or a MISSING_PARAMETER reply when absent. */
	public String need(String k) {
		if (!params.containsKey(k)) throw new Fail("MISSING_PARAMETER");
		return params.get(k);
	}

	/** True when sign = sha1(salt + key + ACTION), key being e.g. sha1(password) or secret + token. */
	public boolean signedWith(String key) {
		return sha1(p("salt") + key + action).equals(p("sign"));
	}

	public static String sha1(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}
}
