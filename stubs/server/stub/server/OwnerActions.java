// Part of the stand-in for the maker's cloud server (see CloudServer): the owner's screens: the dashboard
// figures (queryPlants*), the plant list (webQueryPlants), QR web login, password change, phone/email binding, alarm
// receivers and sub-accounts. Figures come from the stored plants and readings of the plants the token's account sees, as
// PlantActions counts them: a plant's energy of a day (PlantActions.days), its power now (its devices' last CURRENT_POWER of today).
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonObject;

public class OwnerActions {

	static void reg() {
		CloudServer.session("queryPlantsActiveOuputPowerCurrent", r -> Map.of("outputPower", num(power(r, plants(r)))));
		CloudServer.session("queryPlantsNominalPower", r -> {
			double n = 0;
			for (Store.Plant p : plants(r)) n += dbl(p.nominalPower);
			return Map.of("nominalPower", num(n));
		});
		CloudServer.session("queryPlantsProfitStatistic", r -> profit(r, ""));
		CloudServer.session("queryPlantsProfitStatisticOneDay", r -> profit(r, day(r, 10)));
		CloudServer.session("queryPlantsEnergyMonth", r -> Map.of("energy", num(PlantActions.energy(days(r), day(r, 7)))));
		CloudServer.session("queryPlantsEnergyYear", r -> Map.of("energy", num(PlantActions.energy(days(r), day(r, 4)))));
		CloudServer.session("queryPlantsActiveOuputPowerOneDay", r -> {
			TreeMap<String, Double> m = new TreeMap<>();
			String today = day(r, 10);
			for (Store.Plant p : plants(r))
				for (Store.Reading x : PlantActions.readings(r.store, p.pid, "CURRENT_POWER", today, today + "~")) m.merge(x.ts, dbl(x.val), Double::sum);
			return Map.of("outputPower", series(m, "", 19, ""));
		});
		CloudServer.session("queryPlantsEnergyMonthPerDay", r -> Map.of("perday", series(days(r), day(r, 7), 10, " 00:00:00")));
		CloudServer.session("queryPlantsEnergyYearPerMonth", r -> Map.of("permonth", series(days(r), day(r, 4), 7, "-01 00:00:00")));
		CloudServer.session("queryPlantsEnergyTotalPerYear", r -> Map.of("peryear", series(days(r), "", 4, "-01-01 00:00:00")));
		// Plantlistview (and HomeActivi's queryPlants): page (from 0), pagesize, status, plantName (part of the name), orderBy;
		// energy and outputPower of today
		Action list = r -> {
			List<Store.Plant> l = new ArrayList<>();
			String name = r.p("plantName").toLowerCase(Locale.ROOT);
			for (Store.Plant p : plants(r))
				if ((!r.params.containsKey("status") || String.valueOf(p.status).equals(r.p("status"))) && p.name.toLowerCase(Locale.ROOT).contains(name)) l.add(p);
			Comparator<Store.Plant> c = r.p("orderBy").endsWith("Install") ? Comparator.comparing(p -> String.valueOf(p.install)) : Comparator.comparing(p -> p.name);
			l.sort(r.p("orderBy").startsWith("desc") ? c.reversed() : c);
			int size = Integer.parseInt(r.p("pagesize").isEmpty() ? "0" : r.p("pagesize")), from = size * Integer.parseInt(r.p("page").isEmpty() ? "0" : r.p("page"));
			List<JsonObject> rows = new ArrayList<>();
			for (Store.Plant p : l.subList(Math.min(from, l.size()), size > 0 ? Math.min(from + size, l.size()) : l.size())) {
				JsonObject o = CloudServer.gson.toJsonTree(p).getAsJsonObject();
				o.addProperty("energy", num(PlantActions.energy(PlantActions.days(r.store, p.pid), day(r, 10))));
				o.addProperty("outputPower", num(power(r, List.of(p))));
				rows.add(o);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("total", l.size());
			m.put("plant", rows);
			return m;
		};
		CloudServer.session("webQueryPlants", list);
		CloudServer.session("queryPlants", list);
		// QRcodeLoginMainActivity: the key of a web-login QR code the server issued (issueQrKey), accepted then confirmed
		CloudServer.session("qraccept", r -> {
			String k = r.need("key"), s = r.store.qrKeys.get(k);
			if (s == null) throw new Fail("NOT_FOUND");
			if (!s.equals("issued")) throw new Fail("ACCEPT");
			r.store.qrKeys.put(k, "accepted:" + r.acct.uid);
			return null;
		});
		CloudServer.session("qrconfirm", r -> {
			String k = r.need("key"), s = r.store.qrKeys.get(k);
			if (s == null) throw new Fail("NOT_FOUND");
			if (!s.equals("accepted:" + r.acct.uid)) throw new Fail(s.startsWith("confirmed") ? "CONFIRM" : "NOT_CONFIRM");
			r.store.qrKeys.put(k, "confirmed:" + r.acct.uid);
			return null;
		});
		// UsersecurityAct: signed with sha1(old password); newpwd = rc4(key sha1(old), sha1(new)) in hex
		CloudServer.open("mdpwd", r -> {
			Store.Account a = r.store.account(r.need("user"));
			if (a == null || !r.signedWith(a.sha1())) throw new Fail("USER_PWD_ERROR");
			a.pwdSha1 = VendorActions.rc4(a.sha1(), r.need("newpwd"));
			return null;
		});
		// UsersecurityAct: the server issues a code for the number/address, and binds it when the same code comes back
		CloudServer.session("getBindMobileSmsCode", r -> code(r, r.need("mobile")));
		CloudServer.session("getBindEmailCode", r -> code(r, r.need("email")));
		CloudServer.session("bindMobile", r -> {
			r.acct.mobile = bind(r, r.need("mobile"));
			return null;
		});
		CloudServer.session("bindEmail", r -> {
			r.acct.email = bind(r, r.need("email"));
			return null;
		});
		// SentMessageAct: a phone or email that gets the account's warnings
		CloudServer.session("addDeviceWarningReceiver", r -> {
			Store.Receiver x = new Store.Receiver();
			x.uid = r.acct.uid;
			x.mobile = r.p("mobile");
			x.email = r.p("email");
			if (x.mobile.isEmpty() && x.email.isEmpty()) throw new Fail("MISSING_PARAMETER");
			x.warn = r.p("warn");
			x.dailyr = r.p("dailyr").equals("true");
			x.monthr = r.p("monthr").equals("true");
			r.store.receivers.add(x);
			return null;
		});
		// SubadminorAct: the accounts under the token's account (recurse: under those too); pwd = rc4(key sha1(user), sha1(pwd)) in hex
		CloudServer.session("subUsers", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			Set<Integer> up = Set.of(r.acct.uid), seen = new HashSet<>(up);
			while (!up.isEmpty()) {
				Set<Integer> next = new HashSet<>();
				for (Store.Account a : r.store.accounts)
					if (up.contains(a.parent) && seen.add(a.uid)) {
						next.add(a.uid);
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("id", a.uid);
						m.put("pid", a.parent);
						m.put("usr", a.usr);
						m.put("mobile", a.mobile);
						m.put("email", a.email);
						m.put("gts", a.gts);
						l.add(m);
					}
				up = r.p("recurse").equals("true") ? next : Set.of();
			}
			return l;
		});
		CloudServer.session("addSubUser", r -> {
			String usr = r.need("user");
			if (r.store.account(usr) != null) throw new Fail("USER_EXISTED");
			r.store.addAccount(usr, r.acct.role, r.acct.uid, VendorActions.rc4(Req.sha1(usr), r.need("pwd")), r.p("mobile"), r.p("email"));
			return null;
		});
	}

	/** A new web-login key, as the web page's QR code holds it; returns the QR text. */
	public static String issueQrKey(Store s) {
		String k = UUID.randomUUID().toString().replace("-", "");
		synchronized (s) {
			s.qrKeys.put(k, "issued");
		}
		return "https://www.solarportal.example/ws?action=qrlogin&key=" + k;
	}

	/** The plants of the accounts the token's account sees (its own; a vendor's: its owners'; browseuid: that account's). */
	static List<Store.Plant> plants(Req r) {
		return VendorActions.plants(r.store, VendorActions.scope(r));
	}

	/** The first n chars of the asked date (date=yyyy-MM or yyyy as the vendor pages send it), or of today. */
	static String day(Req r, int n) {
		String d = r.p("date");
		return (d.length() >= n ? d : DeviceActions.day(new Date())).substring(0, n);
	}

	/** The energy (kWh) of the account's plants by day. */
	static TreeMap<String, Double> days(Req r) {
		TreeMap<String, Double> m = new TreeMap<>();
		for (Store.Plant p : plants(r)) PlantActions.days(r.store, p.pid).forEach((k, v) -> m.merge(k, v, Double::sum));
		return m;
	}

	/** The power (kW) of the plants now. */
	static double power(Req r, List<Store.Plant> plants) {
		String today = DeviceActions.day(new Date());
		double w = 0;
		for (Store.Plant p : plants) w += PlantActions.sum(r.store, p.pid, "CURRENT_POWER", today, today + "~");
		return w;
	}

	/** energy, profit (energy x unitProfit) and co2 (energy x co2 per kWh) of the account's plants on the days starting with period. */
	static Map<String, Object> profit(Req r, String period) {
		double e = 0, p = 0, c = 0;
		for (Store.Plant x : plants(r)) {
			double k = PlantActions.energy(PlantActions.days(r.store, x.pid), period);
			e += k;
			p += k * dbl(x.profit.unitProfit);
			c += k * dbl(x.profit.co2);
		}
		return Map.of("energy", num(e), "profit", num(p), "co2", num(c));
	}

	/** {ts, val} of the keys starting with period, summed by their first n chars, ts = those chars + tail. */
	static List<Map<String, Object>> series(TreeMap<String, Double> m, String period, int n, String tail) {
		TreeMap<String, Double> g = new TreeMap<>();
		m.forEach((k, v) -> {
			if (k.startsWith(period)) g.merge(k.substring(0, n), v, Double::sum);
		});
		List<Map<String, Object>> l = new ArrayList<>();
		g.forEach((k, v) -> l.add(DeviceActions.map("ts", k + tail, "val", num(v))));
		return l;
	}

	static double dbl(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** A number as the app cuts it: decimals after a ".". */
	static String num(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static Object code(Req r, String to) {
		if (to.isEmpty()) throw new Fail("MISSING_PARAMETER");
		r.store.codes.put(r.acct.uid + ":" + to, String.format("%06d", new Random().nextInt(1000000)));
		return null;
	}

	static String bind(Req r, String to) {
		String c = r.store.codes.get(r.acct.uid + ":" + to);
		if (c == null || !c.equals(r.p("code"))) throw new Fail("FAIL");
		r.store.codes.remove(r.acct.uid + ":" + to);
		return to;
	}
}
