// Part of the stand-in for the maker's cloud server (see CloudServer): the vendor's and distributor's actions on
// /public/. An account sees the accounts below it (parent chain, DeviceActions.sees) and their plants, devices and
// warnings; browseuid narrows a count to one account it sees. Plant status 0 normal, 1 offline, 4 fault; device
// status 0 normal, 1 offline, 2 fault (anything else counts as alarm). Groups are the vendor's (Store.Group.uid).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorActions {

	static void reg() {
		CloudServer.session("public:queryPlantCount", r -> {
			int n = 0;
			for (Store.Plant p : plants(r.store, scope(r))) if (is(r, "status", p.status)) n++;
			return Map.of("count", n);
		});
		CloudServer.session("public:queryDeviceCount", r -> {
			int n = 0;
			for (Store.Device d : devices(r.store, scope(r))) if (is(r, "status", d.status)) n++;
			return Map.of("count", n);
		});
		CloudServer.session("public:queryPlantOwnerCount", r -> Map.of("count", accounts(r.store, scope(r), "0", "").size()));
		// devtype is a type's first code (0x200 inverters: 0x200-0x2ff); pn and alias search by part
		CloudServer.session("public:queryDevices", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.Device d : devices(r.store, r.acct)) {
				if (d.devcode >> 8 == Integer.parseInt(r.need("devtype")) >> 8 && is(r, "status", d.status)
						&& d.pn.contains(r.p("pn")) && (d.alias == null ? "" : d.alias).contains(r.p("alias"))) {
					l.add(DeviceActions.map("pn", d.pn, "sn", d.sn, "uid", d.uid, "pid", d.pid, "status", d.status, "alias", d.alias,
							"devcode", d.devcode, "devaddr", d.devaddr));
				}
			}
			return page(r, l, "device");
		});
		// the owner's own session, for the vendor to open the owner's pages
		CloudServer.session("public:applyBrowsePermission", r -> AccountActions.login(r.store, sub(r, r.need("uid"))));
		CloudServer.session("public:queryPlantOwners", r -> page(r, list(r, accounts(r.store, r.acct, "0", r.p("usr"))), "plantOwner"));
		CloudServer.session("public:queryDists", r -> page(r, list(r, accounts(r.store, r.acct, "2", r.p("usr"))), "dist"));
		CloudServer.session("public:webQueryAccounts", r -> page(r, list(r, accounts(r.store, r.acct, "", r.p("usr"))), "account"));
		CloudServer.session("public:queryAccountNoGroup", r -> {
			List<Store.Account> l = new ArrayList<>();
			for (Store.Account a : accounts(r.store, r.acct, r.need("role"), "")) if (group(r, a.uid) == null) l.add(a);
			return page(r, list(r, l), "account");
		});
		CloudServer.session("public:queryAccountGroup", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.Group g : r.store.groups) if (g.uid == r.acct.uid) l.add(DeviceActions.map("id", g.id, "name", g.name, "memberCount", g.uids.size()));
			return Map.of("group", l);
		});
		CloudServer.session("public:queryAccountFromGroup", r -> {
			List<Store.Account> l = new ArrayList<>();
			for (int uid : group(r, r.need("id")).uids) l.add(r.store.account(uid));
			l.sort(Comparator.comparing((Store.Account a) -> a.usr));
			if (r.p("orderBy").equals("descAccountName")) Collections.reverse(l);
			Map<String, Object> m = page(r, list(r, l), "account");
			m.remove("total");
			return m;
		});
		CloudServer.session("public:addAccountGroup", r -> {
			Store.Group g = new Store.Group();
			g.uid = r.acct.uid;
			g.name = name(r, r.need("groupName"), null);
			for (Store.Group o : r.store.groups) g.id = Math.max(g.id, o.id);
			g.id++;
			move(r, g, r.p("uid"));
			r.store.groups.add(g);
			return null;
		});
		CloudServer.session("public:editAccountGroup", r -> {
			Store.Group g = group(r, r.need("id"));
			g.name = name(r, r.need("name"), g);
			return null;
		});
		CloudServer.session("public:delAccountGroup", r -> {
			r.store.groups.remove(group(r, r.need("id")));
			return null;
		});
		CloudServer.session("public:addAccountToGroup", r -> move(r, group(r, r.need("id")), r.need("uid")));
		CloudServer.session("public:delAccountFromGroup", r -> move(r, null, r.need("uid")));
		// pwd is rc4(key = the session's secret, sha1 hex of the password), in hex
		CloudServer.session("public:addDist", r -> add(r, 2));
		CloudServer.session("public:addPlantOwner", r -> add(r, 0));
		CloudServer.session("public:resetSubUsrPassword", r -> {
			sub(r, r.need("uid")).pwdSha1 = rc4(r.session.secret, r.need("newpwd"));
			return null;
		});
		CloudServer.session("public:editSubAccount", r -> {
			Store.Account a = sub(r, r.need("uid"));
			if (r.params.containsKey("email")) a.email = r.p("email");
			if (r.params.containsKey("mobile")) a.mobile = r.p("mobile");
			if (r.params.containsKey("desc")) a.desc = r.p("desc");
			return null;
		});
		CloudServer.session("public:disableOrEnableAccount", r -> {
			List<Store.Account> l = new ArrayList<>();
			for (String uid : r.need("uid").split(",")) l.add(sub(r, uid));
			for (Store.Account a : l) a.enable = Boolean.parseBoolean(r.need("enable"));
			return null;
		});
		// [sdate, edate) and handle, else all
		CloudServer.session("public:queryPlantsWarningCount", r -> {
			int n = 0;
			for (Store.Warning w : warnings(r.store, scope(r))) {
				if (is(r, "handle", w.handle) && w.gts.compareTo(r.p("sdate")) >= 0
						&& (r.p("edate").isEmpty() || w.gts.compareTo(r.p("edate")) < 0)) n++;
			}
			return Map.of("count", n);
		});
		// the devices with the most warnings this month
		CloudServer.session("public:queryPlantsWarningCountRank", r -> {
			Map<String, Map<String, Object>> m = new LinkedHashMap<>();
			for (Store.Warning w : warnings(r.store, r.acct)) {
				if (w.gts.startsWith(month())) {
					Map<String, Object> e = m.computeIfAbsent(w.pn + w.sn, k -> DeviceActions.map("pn", w.pn, "sn", w.sn, "count", 0, "pid", w.pid));
					e.put("count", (Integer) e.get("count") + 1);
				}
			}
			List<Map<String, Object>> l = new ArrayList<>(m.values());
			l.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
			return Map.of("rank", l.subList(0, Math.min(l.size(), Integer.parseInt(r.need("top")))));
		});
		// warnings of the level on each day of this month
		CloudServer.session("public:queryPlantsWarningCountMonthPerDay", r -> {
			List<Object> l = new ArrayList<>();
			for (int d = 1; d <= Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				String day = month() + String.format("-%02d", d);
				int n = 0;
				for (Store.Warning w : warnings(r.store, r.acct)) if (w.gts.startsWith(day) && r.need("level").equals(w.level + "")) n++;
				l.add(DeviceActions.map("ts", day + " 00:00:00", "val", n + ""));
			}
			return Map.of("perday", l);
		});
		// the alarms tab: newest first, filtered by level, devtype, handle and sn (by part)
		CloudServer.session("public:queryPlantsWarning", r -> {
			List<Object> l = new ArrayList<>();
			List<Store.Warning> ws = warnings(r.store, r.acct);
			ws.sort((a, b) -> b.gts.compareTo(a.gts));
			for (Store.Warning w : ws) {
				if (is(r, "level", w.level) && is(r, "handle", w.handle) && w.sn.contains(r.p("sn"))
						&& (r.p("devtype").isEmpty() || Integer.parseInt(r.p("devtype")) >> 8 == w.devcode >> 8)) l.add(w);
			}
			return page(r, l, "warning");
		});
	}

	/** The account of browseuid if given (one below the caller), else the caller. */
	static Store.Account scope(Req r) {
		return r.p("browseuid").isEmpty() ? r.acct : sub(r, r.p("browseuid"));
	}

	/** The account of uid, below the caller. */
	static Store.Account sub(Req r, String uid) {
		Store.Account a = r.store.account(Integer.parseInt(uid.trim()));
		if (a == null) throw new Fail("NOT_FOUND");
		if (a == r.acct || !DeviceActions.sees(r.store, r.acct, a.uid)) throw new Fail("NO_PERMISSION");
		return a;
	}

	/** The accounts below top, of the role ("" any) and with usr holding the text. */
	static List<Store.Account> accounts(Store s, Store.Account top, String role, String usr) {
		List<Store.Account> l = new ArrayList<>();
		for (Store.Account a : s.accounts) {
			if (a != top && DeviceActions.sees(s, top, a.uid) && (role.isEmpty() || role.equals(a.role + "")) && a.usr.contains(usr)) l.add(a);
		}
		return l;
	}

	/** The plants of top and of the accounts below it. */
	static List<Store.Plant> plants(Store s, Store.Account top) {
		List<Store.Plant> l = new ArrayList<>();
		for (Store.Plant p : s.plants) if (DeviceActions.sees(s, top, p.uid)) l.add(p);
		return l;
	}

	static List<Store.Device> devices(Store s, Store.Account top) {
		List<Store.Device> l = new ArrayList<>();
		for (Store.Device d : s.devices) if (DeviceActions.sees(s, top, d.uid)) l.add(d);
		return l;
	}

	static List<Store.Warning> warnings(Store s, Store.Account top) {
		List<Store.Warning> l = new ArrayList<>();
		for (Store.Warning w : s.warnings) if (DeviceActions.sees(s, top, w.uid)) l.add(w);
		return l;
	}

	/** True when the parameter k is absent or equals v. */
	static boolean is(Req r, String k, Object v) {
		return r.p(k).isEmpty() || r.p(k).equals(v + "");
	}

	/** Page "page" of size "pagesize" of l as {total, key: [...]}. */
	static Map<String, Object> page(Req r, List<?> l, String key) {
		int size = Integer.parseInt(r.need("pagesize")), from = Math.min(l.size(), Integer.parseInt(r.need("page")) * size);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("total", l.size());
		m.put(key, l.subList(from, Math.min(l.size(), from + size)));
		return m;
	}

	/** The accounts as the accounts page reads them, with their group in the caller's groups. */
	static List<Object> list(Req r, List<Store.Account> l) {
		List<Object> out = new ArrayList<>();
		for (Store.Account a : l) {
			Store.Group g = group(r, a.uid);
			Map<String, Object> m = DeviceActions.map("uid", a.uid, "usr", a.usr, "qname", a.qname, "enable", a.enable, "role", a.role,
					"groupid", g == null ? "" : g.id + "", "group", g == null ? "" : g.name, "mobile", a.mobile, "email", a.email,
					"desc", a.desc, "photo", a.photo);
			if (a.dist != null) m.put("dist", a.dist);
			out.add(m);
		}
		return out;
	}

	/** The caller's group holding uid, or null. */
	static Store.Group group(Req r, int uid) {
		for (Store.Group g : r.store.groups) if (g.uid == r.acct.uid && g.uids.contains(uid)) return g;
		return null;
	}

	static Store.Group group(Req r, String id) {
		for (Store.Group g : r.store.groups) if (g.uid == r.acct.uid && (g.id + "").equals(id)) return g;
		throw new Fail("NOT_FOUND");
	}

	/** A group name the caller has no other group of. */
	private static String name(Req r, String name, Store.Group self) {
		if (name.trim().isEmpty()) throw new Fail("MISSING_PARAMETER");
		for (Store.Group g : r.store.groups) if (g.uid == r.acct.uid && g != self && g.name.equals(name)) throw new Fail("DUPLICATE_NAME");
		return name;
	}

	/** Moves the accounts "a,b,c" (all below the caller, or none moves) out of the caller's groups and into g (none when null). */
	private static Object move(Req r, Store.Group g, String uids) {
		List<Store.Account> l = new ArrayList<>();
		for (String u : uids.isEmpty() ? new String[0] : uids.split(",")) l.add(sub(r, u));
		for (Store.Account a : l) {
			Store.Group old = group(r, a.uid);
			if (old != null) old.uids.remove((Integer) a.uid);
			if (g != null) g.uids.add(a.uid);
		}
		return null;
	}

	private static Object add(Req r, int role) {
		if (r.need("usr").isEmpty()) throw new Fail("MISSING_PARAMETER");
		if (r.store.account(r.p("usr")) != null) throw new Fail("USER_EXISTED");
		Store.Account a = r.store.addAccount(r.p("usr"), role, r.acct.uid, rc4(r.session.secret, r.need("pwd")), r.p("mobile"), r.p("email"));
		if (role == 2) {
			a.dist = new Store.Codes();
			for (String c : r.p("vcode").split(",")) if (!c.isEmpty() && !c.equals("null")) a.dist.vcode.add(c);
		}
		return null;
	}

	/** "yyyy-MM" of this month. */
	static String month() {
		return new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
	}

	/** RC4 of the hex text with the key, as text (encrypting and decrypting are the same). */
	static String rc4(String key, String hex) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) s[i] = i;
		byte[] k = key.getBytes();
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		StringBuilder out = new StringBuilder();
		for (int n = 0, i = 0, j = 0; n < hex.length() / 2; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out.append((char) (Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16) ^ s[(s[i] + s[j]) & 0xff]));
		}
		return out.toString();
	}
}
