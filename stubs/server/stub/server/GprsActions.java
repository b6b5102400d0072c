// Part of the stand-in for the maker's cloud server (see CloudServer): GPRS data-plan recharge of the owner's collectors
// (their cards, the tariff packages of a load type, orders and their history). Payment belongs to an outside billing
// service that this stand-in does not have: an order is only recorded, and every order it creates stays unpaid (status 0).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GprsActions {

	static void reg() {
		// GPRSRechargeActivity: the account's collectors that have a GPRS card, page (0-based) of pagesize
		CloudServer.session("public:webQueryGprsCollector", r -> {
			List<Object> l = new ArrayList<>();
			for (Store.Collector c : r.store.collectors)
				if (c.uid == r.acct.uid && c.gprs != null && c.gprs.ccid != null)
					l.add(DeviceActions.map("pn", c.pn, "ccid", c.gprs.ccid, "adate", c.gprs.adate, "edate", c.gprs.edate, "status", c.status, "load", c.load));
			return VendorActions.page(r, l, "collector");
		});
		// the packages for collectors of load ctype
		CloudServer.session("public:queryGprsRechargeTariffPackage", r -> {
			int ctype = Integer.parseInt(r.need("ctype"));
			List<Store.TariffPackage> l = new ArrayList<>();
			for (Store.TariffPackage t : r.store.packages) if (t.ctype == ctype) l.add(t);
			return DeviceActions.map("tariffPackage", l);
		});
		// OrderConfirmActivity: tariffPackage, channel and pn (the cart's pns comma-joined); one unpaid order per collector,
		// none when a pn is not the account's GPRS collector or its load does not fit the package; recharge = the order numbers
		CloudServer.session("public:gprsRechargeClient", r -> {
			Store.TariffPackage t = null;
			for (Store.TariffPackage p : r.store.packages) if (p.number.equals(r.need("tariffPackage"))) t = p;
			if (t == null) throw new Fail("NOT_FOUND");
			r.need("channel");
			List<Store.Collector> cs = new ArrayList<>();
			for (String pn : r.need("pn").split(",")) {
				Store.Collector c = null;
				for (Store.Collector o : r.store.collectors) if (o.pn.equals(pn) && o.uid == r.acct.uid && o.gprs != null && o.gprs.ccid != null) c = o;
				if (c == null) throw new Fail("NO_COLLECTOR");
				if (c.load != t.ctype) throw new Fail("UNSUPPORTED");
				cs.add(c);
			}
			Date now = new Date();
			List<String> nos = new ArrayList<>();
			for (Store.Collector c : cs) {
				Store.Order o = new Store.Order();
				o.uid = r.acct.uid;
				o.orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", r.store.orders.size() + 1);
				o.gts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
				o.months = t.months;
				o.amount = t.sellPrice;
				o.pn = c.pn;
				o.ccid = c.gprs.ccid;
				r.store.orders.add(o);
				nos.add(o.orderno);
			}
			return DeviceActions.map("recharge", String.join(",", nos));
		});
		// RechargeHistoryAct: the account's orders, newest first, page (0-based) of pagesize
		CloudServer.session("public:queryGprsRechargeQrCodeOrderHistory", r -> {
			List<Store.Order> l = new ArrayList<>();
			for (Store.Order o : r.store.orders) if (o.uid == r.acct.uid) l.add(0, o);
			return VendorActions.page(r, l, "order");
		});
	}
}
