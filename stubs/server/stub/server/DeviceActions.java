// Part of the stand-in for the maker's cloud server (see CloudServer): a plant's collectors and devices, their readings,
// alias edits, deletions, debug commands and collector registration. Readings are Store.Reading values by par:
// CURRENT_POWER (kW), ENERGY_TODAY (kWh so far that day) and the env-monitor pars of ENV; a device's record at a time is
// the readings stored with that ts. Device status: 0 normal, 1 offline, 2 fault; collector status 0..4 (1 offline).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DeviceActions {

	static final String[] ENV = {"WIND_SPEED", "WIND_DIRECTION", "AMBIENT_TEMP", "IRRADIANCE", "MODULE_TEMP"};
	/** par -> zh_CN title, en_US title, unit (null: none). */
	static final Map<String, String[]> PARS = new LinkedHashMap<>();

	static {
		par("CURRENT_POWER", "有功功率", "Active power", "kW");
		par("ENERGY_TODAY", "日发电量", "Energy today", "kWh");
		par("VOLTAGE", "电压", "Voltage", "V");
		par("CURRENT", "电流", "Current", "A");
		par("SWITCH", "开关量", "Switch state", null);
		par("WIND_SPEED", "风速", "Wind speed", "m/s");
		par("WIND_DIRECTION", "风向", "Wind direction", "°");
		par("AMBIENT_TEMP", "环境温度", "Ambient temperature", "℃");
		par("IRRADIANCE", "辐照度", "Irradiance", "W/m²");
		par("MODULE_TEMP", "背板温度", "Module temperature", "℃");
		par("TIME", "时间", "Time", null);
	}

	private static void par(String par, String zh, String en, String unit) {
		PARS.put(par, new String[] {zh, en, unit});
	}

	static void reg() {
		// ui/Plantdeviceview: every collector of the plant with its devices
		CloudServer.session("ws:plantDeviceStatus", r -> {
			List<Object> dat = new ArrayList<>();
			for (Store.Collector c : collectors(r, plant(r, r.need("id")).pid)) {
				List<Object> devs = new ArrayList<>();
				for (Store.Device d : devices(r.store, c.pn)) devs.add(map("devcode", d.devcode, "devaddr", d.devaddr, "sn", d.sn, "status", d.status, "alias", d.alias));
				dat.add(map("pn", c.pn, "devs", devs));
			}
			return dat;
		});
		CloudServer.session("public:queryPlantDeviceStatus", r -> {
			List<Object> list = new ArrayList<>();
			for (Store.Collector c : collectors(r, plant(r, r.need("plantid")).pid)) {
				List<Object> devs = new ArrayList<>();
				for (Store.Device d : devices(r.store, c.pn)) devs.add(map("devcode", d.devcode, "devaddr", d.devaddr, "sn", d.sn, "status", d.status));
				list.add(map("pn", c.pn, "alias", c.alias, "device", devs));
			}
			return map("collector", list);
		});
		// "today,total,power": energy so far today, the sum of every day's last ENERGY_TODAY, and today's last power
		CloudServer.session("ws:inverterTodayEnergy", r -> {
			Store.Device d = device(r);
			String today = day(new Date());
			Map<String, Store.Reading> days = new TreeMap<>();
			for (Store.Reading x : readings(r.store, d)) {
				if (x.par.equals("ENERGY_TODAY") && x.ts.compareTo(today + " 24") < 0) days.merge(x.ts.substring(0, 10), x, DeviceActions::later);
			}
			double total = 0;
			for (Store.Reading x : days.values()) total += Double.parseDouble(x.val);
			Store.Reading e = days.get(today), p = last(r.store, d, "CURRENT_POWER", today);
			return map("val", dec(e == null ? "0" : e.val) + "," + dec(total + "") + "," + dec(p == null ? "0" : p.val));
		});
		CloudServer.session("ws:inverterRatingPowerV2", r -> {
			Store.Device d = device(r);
			return d.ratedPower == null ? "" : dec(d.ratedPower);
		});
		// device=pn,devcode,sn[;pn,devcode,sn...]
		CloudServer.session("ws:invertersInfo", r -> {
			List<Object> dat = new ArrayList<>();
			for (String one : r.need("device").split(";")) {
				String[] k = one.split(",");
				if (k.length < 3) throw new Fail("FORMAT_ERROR");
				Store.Device d = device(r, k[0], k[1], k[2]);
				dat.add(map("pn", d.pn, "devcode", d.devcode, "sn", d.sn, "vendor", d.vendor, "devtype", d.devtype));
			}
			return dat;
		});
		// "windSpeed,windDir,ambient,irradiance,moduleTemp", each par's last reading
		CloudServer.session("ws:envMonitorCurrentData", r -> {
			Store.Device d = device(r);
			StringBuilder b = new StringBuilder();
			for (String par : ENV) {
				Store.Reading x = last(r.store, d, par, "");
				b.append(b.length() == 0 ? "" : ",").append(dec(x == null ? "0" : x.val));
			}
			return map("val", b.toString());
		});
		// one {key, val} per precision-minute step from sdate to edate that holds readings; val as envMonitorCurrentData
		// holds each par's last value up to the step's end
		CloudServer.session("ws:envMonitorDataDetail", r -> {
			Store.Device d = device(r);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long from = f.parse(r.need("sdate")).getTime(), to = f.parse(r.need("edate")).getTime();
			long step = 60000L * (r.p("precision").isEmpty() ? 60 : Integer.parseInt(r.p("precision")));
			List<Store.Reading> env = readings(r.store, d);
			env.removeIf(x -> !Arrays.asList(ENV).contains(x.par));
			env.sort((a, b) -> a.ts.compareTo(b.ts));
			String[] cur = {"0", "0", "0", "0", "0"};
			Map<Long, String> steps = new TreeMap<>();
			for (Store.Reading x : env) {
				long t = f.parse(x.ts).getTime();
				if (t > to) break;
				cur[Arrays.asList(ENV).indexOf(x.par)] = x.val;
				StringBuilder b = new StringBuilder();
				for (String v : cur) b.append(b.length() == 0 ? "" : ",").append(dec(v));
				if (t >= from) steps.put(from + (t - from) / step * step, b.toString());
			}
			List<Object> dat = new ArrayList<>();
			for (Map.Entry<Long, String> e : steps.entrySet()) dat.add(map("key", f.format(new Date(e.getKey())), "val", e.getValue()));
			return dat;
		});
		// the device's records (readings by ts) from sdate to edate, a page of pagesize rows; the record time is the last column
		CloudServer.session("ws:deviceDataDetail", r -> {
			Store.Device d = device(r);
			String from = r.need("sdate"), to = r.need("edate");
			int lang = r.p("lang").equals("zh_CN") ? 0 : 1; // the app's own lang comes before the blank one
			LinkedHashSet<String> cols = new LinkedHashSet<>();
			Map<String, Map<String, String>> rows = new TreeMap<>();
			for (Store.Reading x : readings(r.store, d)) {
				cols.add(x.par);
				if (x.ts.compareTo(from) >= 0 && x.ts.compareTo(to) <= 0) rows.computeIfAbsent(x.ts, k -> new LinkedHashMap<>()).put(x.par, x.val);
			}
			int page = Integer.parseInt(r.need("page")), size = Integer.parseInt(r.need("pagesize"));
			if (page < 0 || size < 1 || page * size >= rows.size()) throw new Fail("NO_RECORD");
			cols.add("TIME");
			List<String> title = new ArrayList<>(), unit = new ArrayList<>();
			for (String c : cols) {
				String[] t = PARS.getOrDefault(c, new String[] {c, c, null});
				title.add(t[lang]);
				unit.add(t[2]);
			}
			List<Object> row = new ArrayList<>();
			for (Map.Entry<String, Map<String, String>> e : new ArrayList<>(rows.entrySet()).subList(page * size, Math.min(rows.size(), page * size + size))) {
				List<String> one = new ArrayList<>();
				for (String c : cols) {
					String v = c.equals("TIME") ? e.getKey() : e.getValue().getOrDefault(c, "");
					one.add(v.isEmpty() || PARS.getOrDefault(c, new String[3])[2] == null ? v : dec(v));
				}
				row.add(one);
			}
			return map("title", title, "unit", unit, "row", row, "total", rows.size());
		});
		CloudServer.session("ws:collectorStatus", r -> List.of(collector(r).status));
		// by pn (CaijiqiinfoAct) or every collector of plant pid; lts is the last reading time of its devices
		CloudServer.session("ws:collectors", r -> {
			List<Store.Collector> cs = r.params.containsKey("pn") ? List.of(collector(r)) : collectors(r, plant(r, r.need("pid")).pid);
			List<Object> dat = new ArrayList<>();
			for (Store.Collector c : cs) {
				String lts = "";
				for (Store.Reading x : r.store.readings) if (x.pn.equals(c.pn) && x.ts.compareTo(lts) > 0) lts = x.ts;
				dat.add(map("pn", c.pn, "alias", c.alias, "pid", c.pid, "dat_fetch", c.datFetch, "heartbeat", c.heartbeat, "lts", lts,
						"firmware", c.firmware, "gts", c.gts));
			}
			return dat;
		});
		CloudServer.session("ws:collectorDeviceMap", r -> {
			Store.Collector c = collector(r);
			List<Object> devs = new ArrayList<>();
			for (Store.Device d : devices(r.store, c.pn)) devs.add(map("devcode", d.devcode, "devaddr", d.devaddr, "sn", d.sn, "status", d.status));
			return map("pn", c.pn, "devs", devs);
		});
		CloudServer.session("ws:collectorBasicPars", r -> {
			Store.Collector c = collector(r);
			boolean zh = r.p("lang").equals("zh_CN");
			return List.of(map("par", "MODEL", "name", zh ? "型号" : "Model", "val", c.model),
					map("par", "FIRMWARE", "name", zh ? "固件版本" : "Firmware", "val", c.firmware),
					map("par", "BRAND", "name", zh ? "品牌" : "Brand", "val", c.brand));
		});
		// FLOW: MB used, SURPLUSFLOW: MB left
		CloudServer.session("ws:collectorGprsPars", r -> {
			Store.Gprs g = collector(r).gprs;
			return map("ACTIVATIONDATE", map("val", g.adate), "BILLINGENDDATE", map("val", g.edate), "FLOW", map("val", g.flow + ""),
					"SURPLUSFLOW", map("val", g.surplusFlow + ""), "MACSTATUS", map("val", g.macStatus));
		});
		CloudServer.session("editCollector", r -> {
			collector(r).alias = alias(r);
			return null;
		});
		CloudServer.session("ws:delCollector", r -> {
			Store.Collector c = collector(r);
			r.store.collectors.remove(c);
			r.store.devices.removeIf(d -> d.pn.equals(c.pn));
			return null;
		});
		CloudServer.session("public:editDeviceInfo", r -> {
			Store.Device d = device(r);
			if (!r.need("devaddr").equals(d.devaddr + "")) throw new Fail("NO_DEVICE");
			d.alias = alias(r);
			return null;
		});
		CloudServer.session("ws:editDeviceAlias", r -> {
			device(r).alias = alias(r);
			return null;
		});
		CloudServer.session("ws:collectorDelDevice", r -> {
			r.store.devices.remove(device(r));
			return null;
		});
		// cmd: par names (separated by , ; or blanks); the device answers PAR=value from its last readings
		CloudServer.session("public:sendCmdToDevice", r -> {
			Store.Collector c = collector(r);
			if (c.status == 1) throw new Fail("COLLECTOR_OFFLINE");
			Store.Device dev = null;
			for (Store.Device d : devices(r.store, c.pn)) if (r.need("devaddr").equals(d.devaddr + "")) dev = d;
			if (dev == null) throw new Fail("NO_DEVICE");
			if (dev.status == 1) throw new Fail("DEVICE_OFFLINE");
			StringBuilder b = new StringBuilder();
			for (String par : r.need("cmd").trim().split("[,; ]+")) {
				Store.Reading x = last(r.store, dev, par, "");
				if (x != null) b.append(b.length() == 0 ? "" : ";").append(par).append('=').append(x.val);
			}
			return map("dat", b.toString());
		});
		// collectors=pn,alias onto plant pid
		CloudServer.session("ws:addCollectorV2", r -> {
			Store.Plant p = plant(r, r.need("pid"));
			String[] pa = r.need("collectors").split(",", 2);
			return add(r.store, pa[0], pa.length > 1 ? pa[1] : "", p.uid, p.pid);
		});
		// into the distributor's own stock (no plant)
		CloudServer.session("public:distAddCollector", r -> add(r.store, r.need("pn"), r.p("alias"), r.acct.uid, 0));
	}

	/** A new alias: not blank. */
	static String alias(Req r) {
		if (r.need("alias").trim().isEmpty()) throw new Fail("MISSING_PARAMETER");
		return r.need("alias");
	}

	private static Object add(Store s, String pn, String alias, int uid, int pid) {
		if (pn.isEmpty()) throw new Fail("MISSING_PARAMETER");
		for (Store.Collector c : s.collectors) if (c.pn.equals(pn)) throw new Fail("DUPLICATE_OPER");
		Store.Collector c = new Store.Collector();
		c.pn = pn;
		c.alias = alias;
		c.uid = uid;
		c.pid = pid;
		s.collectors.add(c);
		return null;
	}

	/** True when a is the account uid or one above it (its vendor or distributor). */
	static boolean sees(Store s, Store.Account a, int uid) {
		Store.Account o = s.account(uid);
		for (int i = 0; o != null && i < 8; i++, o = s.account(o.parent)) if (o.uid == a.uid) return true;
		return false;
	}

	static Store.Plant plant(Req r, String pid) {
		for (Store.Plant p : r.store.plants) {
			if ((p.pid + "").equals(pid)) {
				if (!sees(r.store, r.acct, p.uid)) throw new Fail("NO_PERMISSION");
				return p;
			}
		}
		throw new Fail("NO_PLANT");
	}

	static List<Store.Collector> collectors(Req r, int pid) {
		List<Store.Collector> l = new ArrayList<>();
		for (Store.Collector c : r.store.collectors) if (c.pid == pid) l.add(c);
		return l;
	}

	/** The collector of the pn parameter, if the account sees it. */
	static Store.Collector collector(Req r) {
		return collector(r, r.need("pn"));
	}

	static Store.Collector collector(Req r, String pn) {
		for (Store.Collector c : r.store.collectors) {
			if (c.pn.equals(pn)) {
				if (!sees(r.store, r.acct, c.uid)) throw new Fail("NO_PERMISSION");
				return c;
			}
		}
		throw new Fail("NO_COLLECTOR");
	}

	static List<Store.Device> devices(Store s, String pn) {
		List<Store.Device> l = new ArrayList<>();
		for (Store.Device d : s.devices) if (d.pn.equals(pn)) l.add(d);
		return l;
	}

	/** The device of the pn, devcode and sn parameters. */
	static Store.Device device(Req r) {
		return device(r, r.need("pn"), r.need("devcode"), r.need("sn"));
	}

	static Store.Device device(Req r, String pn, String devcode, String sn) {
		for (Store.Device d : devices(r.store, collector(r, pn).pn)) if ((d.devcode + "").equals(devcode) && d.sn.equals(sn)) return d;
		throw new Fail("NO_DEVICE");
	}

	static List<Store.Reading> readings(Store s, Store.Device d) {
		List<Store.Reading> l = new ArrayList<>();
		for (Store.Reading x : s.readings) if (d.pn.equals(x.pn) && d.sn.equals(x.sn)) l.add(x);
		return l;
	}

	/** The device's last reading of par on the day given ("" for any day). */
	static Store.Reading last(Store s, Store.Device d, String par, String day) {
		Store.Reading l = null;
		for (Store.Reading x : readings(s, d)) if (x.par.equals(par) && x.ts.startsWith(day)) l = l == null ? x : later(l, x);
		return l;
	}

	static Store.Reading later(Store.Reading a, Store.Reading b) {
		return b.ts.compareTo(a.ts) >= 0 ? b : a;
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/** A number as the app cuts it: two decimals after a ".". */
	static String dec(String v) {
		return String.format(Locale.US, "%.2f", Double.parseDouble(v));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
