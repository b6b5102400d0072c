// Part of the stand-in for the maker's cloud server (see CloudServer): a plant's record, its edits and picture, its energy
// and power figures and its warnings. Figures come from the readings of the inverters on the plant's collectors (see
// DeviceActions): an inverter's energy of a day is its last ENERGY_TODAY of that day, the plant's the sum over its
// inverters; its power the sum of the inverters' last CURRENT_POWER. Pictures are kept in memory and served back at PIC + name.
package stub.server;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class PlantActions {

	static final String PIC = "http://www.solarcloud.example/pic/";
	/** The fields addPlant and editPlant (public) take, and those of them that must be numbers. */
	static final String[] FIELDS = {"name", "nominalPower", "designCompany", "install", "picBig", "picSmall", "address.country",
			"address.province", "address.city", "address.address", "address.lon", "address.lat", "address.timezone",
			"profit.unitProfit", "profit.currency", "profit.coal", "profit.co2", "profit.so2"};
	static final Set<String> NUMBERS = Set.of("nominalPower", "address.lon", "address.lat", "address.timezone", "profit.unitProfit",
			"profit.coal", "profit.co2", "profit.so2");

	static void reg() {
		// PlantInformationAct reads dat[0] in snake case
		CloudServer.session("ws:plantsV2", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("id"));
			return List.of(DeviceActions.map("id", p.pid, "name", p.name, "nominal_power", p.nominalPower, "lon", p.address.lon,
					"lat", p.address.lat, "address", p.address.address, "profit_money", p.profit.unitProfit));
		});
		CloudServer.session("public:queryPlantInfo", r -> DeviceActions.plant(r, r.need("plantid")));
		// EdplantinfoAct / AddPlantAct: plantid and the fields to change
		CloudServer.session("public:editPlant", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("plantid"));
			if (set(r, p) == 0) throw new Fail("MISSING_PARAMETER");
			return null;
		});
		// Plantinfoview: id and img, a picture stored by the img action
		CloudServer.session("ws:editPlant", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("id"));
			p.picBig = r.need("img");
			String small = p.picBig.startsWith(PIC) ? p.picBig.substring(PIC.length()) + "s" : "";
			p.picSmall = r.store.images.containsKey(small) ? PIC + small : p.picBig;
			return null;
		});
		CloudServer.session("public:addPlant", r -> {
			for (Store.Plant o : r.store.plants) if (o.uid == r.acct.uid && r.need("name").equals(o.name)) throw new Fail("DUPLICATE_NAME");
			Store.Plant p = new Store.Plant();
			set(r, p);
			for (Store.Plant o : r.store.plants) p.pid = Math.max(p.pid, o.pid);
			p.pid++;
			p.uid = r.acct.uid;
			p.status = 1; // no collector reports for it yet
			p.energy = p.outputPower = "0.00";
			p.gts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			r.store.plants.add(p);
			return DeviceActions.map("pid", p.pid);
		});
		// multipart field "file"; dat: [picture, thumbnail] (Plantinfoview) or {picBig, picSmall} (AddPlantAct)
		CloudServer.session("ws:img", r -> List.of(picture(r)));
		CloudServer.session("public:uploadImg", r -> {
			String[] p = picture(r);
			return DeviceActions.map("picBig", p[0], "picSmall", p[1]);
		});
		CloudServer.session("ws:plantCurrentData", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("id"));
			List<Object> dat = new ArrayList<>();
			for (String par : r.need("par").split(",")) {
				dat.add(DeviceActions.map("par", par, "val", DeviceActions.dec(sum(r.store, p.pid, par, DeviceActions.day(new Date()), "~") + "")));
			}
			return dat;
		});
		// one {key, val "today,total,power"} per precision-minute step from sdate to edate that holds power readings
		CloudServer.session("ws:plantInverterDataDetail", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("id"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long from = f.parse(r.need("sdate")).getTime(), step = 60000L * (r.p("precision").isEmpty() ? 5 : Integer.parseInt(r.p("precision")));
			TreeMap<String, Double> days = days(r.store, p.pid);
			TreeSet<Long> steps = new TreeSet<>();
			for (Store.Reading x : readings(r.store, p.pid, "CURRENT_POWER", r.p("sdate"), r.need("edate") + "~")) {
				long t = f.parse(x.ts).getTime();
				steps.add(from + (t - from) / step * step);
			}
			List<Object> dat = new ArrayList<>();
			for (long t : steps) {
				String start = f.format(new Date(t)), end = f.format(new Date(t + step)), day = start.substring(0, 10);
				double today = sum(r.store, p.pid, "ENERGY_TODAY", day, end), before = 0;
				for (double e : days.headMap(day).values()) before += e;
				dat.add(DeviceActions.map("key", start, "val", DeviceActions.dec(today + "") + "," + DeviceActions.dec(before + today + "") + ","
						+ DeviceActions.dec(sum(r.store, p.pid, "CURRENT_POWER", start, end) + "")));
			}
			return dat;
		});
		// every day from sdate to edate
		CloudServer.session("ws:plantEnergyDay", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("id"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(r.need("sdate")));
			String last = r.need("edate").substring(0, 10);
			TreeMap<String, Double> days = days(r.store, p.pid);
			List<Object> dat = new ArrayList<>();
			for (String d; (d = f.format(c.getTime())).compareTo(last) <= 0; c.add(Calendar.DAY_OF_MONTH, 1)) {
				dat.add(DeviceActions.map("key", d, "val", DeviceActions.dec(days.getOrDefault(d, 0.0) + "")));
			}
			return dat;
		});
		// the 12 months of year
		CloudServer.session("ws:plantEnergyYear", r -> {
			TreeMap<String, Double> days = days(r.store, DeviceActions.plant(r, r.need("id")).pid);
			List<String> dat = new ArrayList<>();
			for (int m = 1; m <= 12; m++) dat.add(DeviceActions.dec(energy(days, String.format("%s-%02d", r.need("year"), m)) + ""));
			return dat;
		});
		// every year from the first with energy to this one
		CloudServer.session("ws:plantEnergyYears", r -> {
			TreeMap<String, Double> days = days(r.store, DeviceActions.plant(r, r.need("id")).pid);
			List<Object> dat = new ArrayList<>();
			int now = Calendar.getInstance().get(Calendar.YEAR);
			for (int y = days.isEmpty() ? now + 1 : Integer.parseInt(days.firstKey().substring(0, 4)); y <= now; y++) {
				dat.add(DeviceActions.map("key", y + "", "val", DeviceActions.dec(energy(days, y + "") + "")));
			}
			return dat;
		});
		// date: yyyy-MM-dd, yyyy-MM, yyyy, or none for the total; NO_RECORD when the period has no energy reading
		for (String a : new String[] {"Day", "Month", "Year", "Total"}) {
			CloudServer.session("public:queryPlantEnergy" + a, r -> {
				TreeMap<String, Double> days = days(r.store, DeviceActions.plant(r, r.need("plantid")).pid);
				String period = a.equals("Total") ? "" : r.need("date");
				if (days.keySet().stream().noneMatch(d -> d.startsWith(period))) throw new Fail("NO_RECORD");
				return DeviceActions.map("energy", DeviceActions.dec(energy(days, period) + ""));
			});
		}
		// the plant's warnings from sdate to edate, newest first; pagesize 0: all
		CloudServer.session("ws:queryWarnPlantsV2", r -> {
			Store.Plant p = DeviceActions.plant(r, r.need("pid"));
			List<Store.Warning> all = new ArrayList<>();
			for (Store.Warning w : r.store.warnings) {
				if (w.pid == p.pid && w.gts.compareTo(r.p("sdate")) >= 0 && (r.p("edate").isEmpty() || w.gts.compareTo(r.p("edate")) <= 0)) all.add(w);
			}
			all.sort((a, b) -> b.gts.compareTo(a.gts));
			int page = Integer.parseInt(r.need("page")), size = Integer.parseInt(r.need("pagesize"));
			List<Store.Warning> msgs = size == 0 ? all : all.subList(Math.min(all.size(), page * size), Math.min(all.size(), page * size + size));
			return DeviceActions.map("total", all.size(), "msgs", msgs);
		});
	}

	/** Sets the FIELDS given; returns how many. */
	static int set(Req r, Store.Plant p) {
		int n = 0;
		for (String k : FIELDS) {
			if (!r.params.containsKey(k)) continue;
			String v = r.p(k);
			if (NUMBERS.contains(k) && !v.isEmpty()) {
				try {
					Double.parseDouble(v);
				} catch (NumberFormatException e) {
					throw new Fail("FORMAT_ERROR");
				}
			}
			n++;
			switch (k) {
				case "name": p.name = v; break;
				case "nominalPower": p.nominalPower = v; break;
				case "designCompany": p.designCompany = v; break;
				case "install": p.install = v; break;
				case "picBig": p.picBig = v; break;
				case "picSmall": p.picSmall = v; break;
				case "address.country": p.address.country = v; break;
				case "address.province": p.address.province = v; break;
				case "address.city": p.address.city = v; break;
				case "address.address": p.address.address = v; break;
				case "address.lon": p.address.lon = v; break;
				case "address.lat": p.address.lat = v; break;
				case "address.timezone": p.address.timezone = v.isEmpty() ? 0 : (int) Double.parseDouble(v); break;
				case "profit.unitProfit": p.profit.unitProfit = v; break;
				case "profit.currency": p.profit.currency = v; break;
				case "profit.coal": p.profit.coal = v; break;
				case "profit.co2": p.profit.co2 = v; break;
				default: p.profit.so2 = v;
			}
		}
		return n;
	}

	/** Stores the uploaded picture (and a thumbnail at most 100 px wide when asked); returns both URLs. */
	static String[] picture(Req r) throws Exception {
		byte[] file = part(r.body);
		BufferedImage im = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
		if (im == null) throw new Fail("FORMAT_ERROR");
		String name = "p" + (r.store.images.size() + 1);
		r.store.images.put(name, file);
		if (!r.p("thumbnail").equals("1") && !r.p("thumbnail").equals("true")) return new String[] {PIC + name, PIC + name};
		int w = Math.min(100, im.getWidth()), h = Math.max(1, im.getHeight() * w / im.getWidth());
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		t.getGraphics().drawImage(im.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(t, "png", out);
		r.store.images.put(name + "s", out.toByteArray());
		return new String[] {PIC + name, PIC + name + "s"};
	}

	/** The content of the first part of a multipart body (its boundary is the body's first line). */
	static byte[] part(byte[] body) {
		String s = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int eol = s.indexOf("\r\n"), start = s.indexOf("\r\n\r\n");
		if (eol < 0 || start < 0) return null;
		int end = s.indexOf("\r\n" + s.substring(0, eol), start);
		return end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
	}

	/** The plant's energy by day (yyyy-MM-dd). */
	static TreeMap<String, Double> days(Store s, int pid) {
		Map<String, Store.Reading> last = new HashMap<>();
		for (Store.Reading x : readings(s, pid, "ENERGY_TODAY", "", "~")) last.merge(x.pn + " " + x.sn + " " + x.ts.substring(0, 10), x, DeviceActions::later);
		TreeMap<String, Double> days = new TreeMap<>();
		for (Store.Reading x : last.values()) days.merge(x.ts.substring(0, 10), Double.parseDouble(x.val), Double::sum);
		return days;
	}

	/** The energy of the days whose key starts with period. */
	static double energy(TreeMap<String, Double> days, String period) {
		double e = 0;
		for (Map.Entry<String, Double> d : days.entrySet()) if (d.getKey().startsWith(period)) e += d.getValue();
		return e;
	}

	/** The sum over the plant's inverters of each one's last reading of par from from (inclusive) to to (exclusive). */
	static double sum(Store s, int pid, String par, String from, String to) {
		Map<String, Store.Reading> last = new HashMap<>();
		for (Store.Reading x : readings(s, pid, par, from, to)) last.merge(x.pn + " " + x.sn, x, DeviceActions::later);
		double v = 0;
		for (Store.Reading x : last.values()) v += Double.parseDouble(x.val);
		return v;
	}

	/** The readings of par from from (inclusive) to to (exclusive) of the inverters (devcode 0x200-0x2FF) on the plant's collectors. */
	static List<Store.Reading> readings(Store s, int pid, String par, String from, String to) {
		List<Store.Reading> l = new ArrayList<>();
		for (Store.Collector c : s.collectors) {
			for (Store.Device d : c.pid == pid ? DeviceActions.devices(s, c.pn) : List.<Store.Device>of()) {
				for (Store.Reading x : d.devcode / 256 == 2 ? DeviceActions.readings(s, d) : List.<Store.Reading>of()) {
					if (x.par.equals(par) && x.ts.compareTo(from) >= 0 && x.ts.compareTo(to) < 0) l.add(x);
				}
			}
		}
		return l;
	}
}
