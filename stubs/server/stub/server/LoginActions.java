// Part of the stand-in for the maker's cloud server (see CloudServer): registration, QQ/WeChat sign-in, password recovery
// by a code sent to the account's phone or mailbox (Store.codes "<uid>:<mobile or email>", where the phone or mailbox would
// get it; "<uid>:reset" once checked), the overview's energy and the distributor's collector list of DistListMainActivity.
package stub.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class LoginActions {

	static void reg() {
		// ResignAct: pwd = rc4(key = sha1(the PN's tail after its 10-char sn), sha1(password)); signed with that sha1
		CloudServer.open("regV2", r -> {
			Store.Collector c = null;
			for (Store.Collector x : r.store.collectors) if (x.pn.length() > 10 && x.pn.substring(0, 10).equals(r.need("sn"))) c = x;
			if (c == null) throw new Fail("NO_COLLECTOR");
			String pwd = VendorActions.rc4(Req.sha1(c.pn.substring(10)), r.need("pwd"));
			if (!r.signedWith(pwd)) throw new Fail("SIGN");
			if (r.need("user").isEmpty()) throw new Fail("MISSING_PARAMETER");
			if (r.store.account(r.p("user")) != null) throw new Fail("USER_EXISTED");
			Store.Account holder = r.store.account(c.uid);
			if (holder != null && holder.role == 0) throw new Fail("DUPLICATE_SN_REG");
			c.uid = r.store.addAccount(r.p("user"), 0, holder == null ? 0 : holder.uid, pwd, r.p("mobile"), r.p("email")).uid;
			return null;
		});
		// LogoMainActivity: openid = rc4(key = access_token, openid) in hex, signed with the access_token; a WeChat token
		// must be one the WeChat stand-in issued for that openid
		CloudServer.open("qwAuth", r -> {
			String token = r.need("access_token"), openid = VendorActions.rc4(token, r.need("openid"));
			if (token.isEmpty() || !r.signedWith(token)) throw new Fail("SIGN");
			boolean wx = plat(r);
			if (wx && !openid.equals(r.store.wxTokens.get(token))) throw new Fail("NOT_AUTH");
			for (Store.Account a : r.store.accounts) if (openid.equals(wx ? a.wx : a.qq)) return AccountActions.login(r.store, a);
			throw new Fail("NOT_FOUND");
		});
		// WapConstant.qwAccountBind: binds the openid (rc4 with key sha1(password)) to the account; signed with sha1(password)
		CloudServer.open("qwAccountBind", r -> {
			Store.Account a = r.store.account(r.need("user"));
			if (a == null || !r.signedWith(a.sha1())) throw new Fail("USER_PWD_ERROR");
			String openid = VendorActions.rc4(a.sha1(), r.need("openid"));
			if (plat(r)) {
				if (!openid.equals(r.store.wxTokens.get(r.need("access_token")))) throw new Fail("NOT_AUTH");
				a.wx = openid;
			} else {
				a.qq = openid;
			}
			return AccountActions.login(r.store, a);
		});
		// ForgetpassAct: a code to the account's own phone or mailbox, then its check; a checked code allows one resetPwd
		CloudServer.session("getSmsCode", r -> send(r, "mobile"));
		CloudServer.session("getFindPwdEmailCode", r -> send(r, "email"));
		CloudServer.session("checkSmsCode", r -> check(r, "mobile"));
		CloudServer.session("checkEmailCode", r -> check(r, "email"));
		// RestpassAct: user = sha1(name), pwd = rc4(key = sha1(name), sha1(new password))
		CloudServer.session("resetPwd", r -> {
			for (Store.Account a : r.store.accounts) {
				if (Req.sha1(a.usr).equals(r.need("user"))) {
					if (r.store.codes.remove(a.uid + ":reset") == null) throw new Fail("NO_PERMISSION");
					a.pwdSha1 = VendorActions.rc4(r.p("user"), r.need("pwd"));
					return null;
				}
			}
			throw new Fail("NOT_FOUND");
		});
		// JIngxiaoshangAct / Vendermianfag: today's and all energy of the plants the account (browseuid's) sees
		CloudServer.session("public:queryPlantsEnergyQuintetOneDay", r -> {
			TreeMap<String, Double> days = OwnerActions.days(r);
			return DeviceActions.map("energyToday", OwnerActions.num(PlantActions.energy(days, DeviceActions.day(new Date()))),
					"energyTotal", OwnerActions.num(PlantActions.energy(days, "")));
		});
		// DistListMainActivity: the collectors the account sees; uid/usr name the owner holding one (0/"" for stock)
		CloudServer.session("ws:distQueryCollector", r -> {
			List<Object> items = new ArrayList<>();
			for (Store.Collector c : r.store.collectors) {
				Store.Account o = r.store.account(c.uid);
				if (DeviceActions.sees(r.store, r.acct, c.uid)) items.add(DeviceActions.map("id", id(c), "uid", o.role == 0 ? o.uid : 0,
						"pid", c.pid, "pn", c.pn, "status", c.status, "usr", o.role == 0 ? o.usr : ""));
			}
			int size = Integer.parseInt(r.need("pagesize")), from = Math.min(items.size(), Integer.parseInt(r.need("page")) * size);
			return DeviceActions.map("totalCount", items.size(), "items", items.subList(from, Math.min(items.size(), from + size)));
		});
		CloudServer.session("ws:distBrowseUsr", r -> AccountActions.login(r.store, VendorActions.sub(r, r.need("uid"))));
		CloudServer.session("ws:distDelCollector", r -> {
			for (Store.Collector c : r.store.collectors) {
				if ((id(c) + "").equals(r.need("id")) && DeviceActions.sees(r.store, r.acct, c.uid)) {
					r.store.collectors.remove(c);
					return null;
				}
			}
			throw new Fail("NO_COLLECTOR");
		});
	}

	/** True for WeChat (plat wx), false for QQ. */
	private static boolean plat(Req r) {
		if (!r.need("plat").equals("wx") && !r.p("plat").equals("qq")) throw new Fail("UNSUPPORTED");
		return r.p("plat").equals("wx");
	}

	/** A new code to the account's own phone or mailbox (kind "mobile" / "email"), kept as OwnerActions keeps its codes. */
	private static Object send(Req r, String kind) {
		Store.Account a = r.store.account(r.need("user"));
		if (a == null || !r.need(kind).equals(kind.equals("mobile") ? a.mobile : a.email)) throw new Fail("NOT_FOUND");
		r.store.codes.put(a.uid + ":" + r.p(kind), String.format("%06d", new Random().nextInt(1000000)));
		return null;
	}

	/** The code sent there: it allows one resetPwd of the account. */
	private static Object check(Req r, String kind) {
		Store.Account a = r.store.account(r.need("user"));
		if (a == null || !r.need("code").equals(r.store.codes.remove(a.uid + ":" + r.need(kind)))) throw new Fail("FAIL");
		r.store.codes.put(a.uid + ":reset", "");
		return null;
	}

	/** A collector's id in the list (its pn has no number of its own). */
	private static int id(Store.Collector c) {
		return c.pn.hashCode() & 0x7fffffff;
	}
}
