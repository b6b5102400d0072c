// Part of the stand-in for the maker's cloud server (see CloudServer): sign-in and account actions.
package stub.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountActions {

	static final int EXPIRE = 86400;

	static void reg() {
		// LogoMainActivity / ResignAct: sign = sha1(salt + sha1(password) + ACTION); a wrong password is a wrong sign
		CloudServer.open("authV2", r -> {
			Store.Account a = r.store.account(r.need("user"));
			if (a == null || !r.signedWith(a.sha1())) throw new Fail("USER_PWD_ERROR");
			return login(r.store, a);
		});
		// dis.net.HttpReq: usr and company-key, signed the same way
		CloudServer.open("dis:auth", r -> {
			Store.Account a = r.store.account(r.need("usr"));
			if (a == null || !r.p("company-key").equals(a.companyKey) || !r.signedWith(a.sha1())) throw new Fail("USER_PWD_ERROR");
			return login(r.store, a);
		});
		// fields as dis.rsp.comm.RspAccountInfo (vendor.vcode / dist.vcode)
		CloudServer.session("queryAccountInfo", r -> {
			// by uid (the vendor's): an account below the caller, with its group in the caller's groups
			Store.Account a = r.p("uid").isEmpty() ? r.acct : VendorActions.sub(r, r.p("uid"));
			JsonObject o = CloudServer.gson.toJsonTree(a).getAsJsonObject();
			if (a != r.acct) o.addProperty("group", VendorActions.group(r, a.uid) == null ? "" : VendorActions.group(r, a.uid).name);
			for (String k : new String[] {"pwd", "pwdSha1", "role", "parent", "companyKey"}) o.remove(k);
			return o;
		});
	}

	/** A new session of a; the reply's dat as dis.rsp.usr.RspAuth. */
	static Map<String, Object> login(Store store, Store.Account a) {
		Store.Session s = new Store.Session();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.secret = UUID.randomUUID().toString().replace("-", "");
		s.acct = a;
		s.until = System.currentTimeMillis() + EXPIRE * 1000L;
		store.sessions.put(s.token, s);
		a.lastAtuhTs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("role", a.role);
		m.put("token", s.token);
		m.put("secret", s.secret);
		m.put("expire", EXPIRE);
		return m;
	}
}
