// Part of the stand-in for the maker's cloud server (see CloudServer): its in-memory data, loaded from the JSON data file.
// Numbers the app cuts at "." (power, energy, money) are kept as decimal strings; times as "yyyy-MM-dd HH:mm:ss".
package stub.server;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public List<Account> accounts = new ArrayList<>();
	public List<Plant> plants = new ArrayList<>();
	public List<Collector> collectors = new ArrayList<>();
	public List<Device> devices = new ArrayList<>();
	public List<Reading> readings = new ArrayList<>();
	public List<Warning> warnings = new ArrayList<>();
	public List<Group> groups = new ArrayList<>();
	public List<TariffPackage> packages = new ArrayList<>();
	/** The update file's dat: ver, desc, url. */
	public Map<String, String> appVersion = new HashMap<>();
	/** Weather city key -> the weather service's data object (city, forecast[{date, high, low, type, ...}]). */
	public Map<String, Object> weather = new HashMap<>();
	/** Runtime: token -> session; WeChat access_token -> openid. */
	public transient Map<String, Session> sessions = new HashMap<>();
	public transient Map<String, String> wxTokens = new HashMap<>();
	/** Runtime: GPRS recharge orders (GprsActions). */
	public transient List<Order> orders = new ArrayList<>();
	/** Runtime: PlantActions' uploaded pictures by name. */
	public transient Map<String, byte[]> images = new HashMap<>();
	/** OwnerActions: web-login key -> "issued", "accepted:<uid>" or "confirmed:<uid>"; who gets an account's warnings;
	 * runtime: "<uid>:<mobile or email>" -> the code sent there to bind it. */
	public Map<String, String> qrKeys = new HashMap<>();
	public List<Receiver> receivers = new ArrayList<>();
	public transient Map<String, String> codes = new HashMap<>();

	public static Store load(String file) throws Exception {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Store.class);
		}
	}

	public Account account(String usr) {
		for (Account a : accounts) if (a.usr.equals(usr)) return a;
		return null;
	}

	public Account account(int uid) {
		for (Account a : accounts) if (a.uid == uid) return a;
		return null;
	}

	/** A new account under parent, with the next free uid and today's gts, added to the accounts. */
	public Account addAccount(String usr, int role, int parent, String pwdSha1, String mobile, String email) {
		Account a = new Account();
		for (Account o : accounts) a.uid = Math.max(a.uid, o.uid);
		a.uid++;
		a.usr = usr;
		a.role = role;
		a.parent = parent;
		a.pwdSha1 = pwdSha1;
		a.mobile = mobile;
		a.email = email;
		a.gts = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		accounts.add(a);
		return a;
	}

	/** role: 0 owner, 1 vendor, 2 distributor; parent: uid of the vendor/distributor above. Fields as dis.rsp.comm.RspAccountInfo. */
	public static class Account {
		public int uid, role, parent;
		public String usr, pwd, companyKey;
		/** The password's sha1 hex, for an account whose password came as its sha1 (added or reset by the app); else null. */
		public String pwdSha1;
		public String qname, photo, cname, caddr, ctel, mobile, email, qq, wx, desc, gts, lastAtuhTs;
		public boolean enable = true;
		public Codes vendor, dist;

		/** The sha1 hex of the password, as the signs use it. */
		public String sha1() {
			return pwdSha1 != null ? pwdSha1 : Req.sha1(pwd);
		}
	}

	public static class Codes {
		public List<String> vcode = new ArrayList<>();
		public List<Integer> devcode = new ArrayList<>();
	}

	public static class Session {
		public String token, secret;
		public Account acct;
		public long until;
	}

	public static class Plant {
		public int pid, uid, status;
		public String name, nominalPower, energy, energyYearEstimate, outputPower, designCompany, install, picSmall, picBig, gts;
		public Address address = new Address();
		public Profit profit = new Profit();
	}

	public static class Address {
		public int timezone;
		public String lat, lon, country, province, city, county, town, village, address;
	}

	public static class Profit {
		public String unitProfit, currency, currencyCountry, coal, co2, so2;
	}

	/** pn is the full PN (its first 10 chars are the sn the app sends at registration). */
	public static class Collector {
		public int uid, pid, status, load, timezone, datFetch;
		public String pn, alias;
		public Gprs gprs = new Gprs();
		/** heartbeat: s; gts: factory time; model and brand: its basic parameters. */
		public int heartbeat;
		public String firmware, gts, model, brand;
	}

	public static class Gprs {
		public String ccid, card, imsi;
		/** Activation (adate) and billing end (edate) dates, MB used (flow) and left, the modem's status text. */
		public String adate, edate, macStatus;
		public int flow, surplusFlow;
	}

	public static class Device {
		public int pid, uid, devcode, devaddr, status, timezone;
		public String pn, sn, alias;
		/** ratedPower: kW. */
		public String ratedPower, vendor, devtype;
	}

	/** One stored value of a plant or device parameter (par, e.g. "CURRENT_POWER") at ts. */
	public static class Reading {
		public int pid, devaddr;
		public String pn, sn, par, ts, val;
	}

	public static class Warning {
		public String id, gts, sn, pn, code, desc;
		public int uid, pid, devcode, devaddr, level;
		public boolean handle, status;
	}

	/** A phone or email (the other "") that gets account uid's warnings of the kinds in warn, daily/monthly reports. */
	public static class Receiver {
		public int uid;
		public String mobile, email, warn;
		public boolean dailyr, monthr;
	}

	/** A vendor's (uid) group of accounts (uids). */
	public static class Group {
		public int id, uid;
		public String name;
		public List<Integer> uids = new ArrayList<>();
	}

	/** A GPRS recharge order of account uid; status indexes the app's recharge_status (0 unpaid, 1 paid, 2 recharged, 3 failed). */
	public static class Order {
		public int uid, status, months;
		public String orderno, gts, amount, pn, ccid;
	}

	/** A GPRS card tariff package for collectors of load ctype. */
	public static class TariffPackage {
		public String number, sellPrice;
		public int months, ctype;
	}
}
