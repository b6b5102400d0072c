/*
 * Builds the shared server data for the vendor tests, starts a CloudServer with it and signs
 * vendor1 in, saving the reply in preferences. The dates in DATA are worked out when the class
 * loads, so the warnings fall in the current and the previous month whenever the tests run. host
 * and pick are the two screen helpers: one attaches a fragment and runs its transaction at once,
 * the other picks a row in the latest popup list.
 */
package com.calmeto.smartclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stub.server.CloudServer;
import stub.server.StubCloud;

/** Test helper for the vendor screens: the stand-in server with a vendor's accounts, plants, devices and warnings, and the vendor logged in. */
public final class VendorCloud {

	/** This month and the last, "yyyy-MM"; today "yyyy-MM-dd". */
	public static final String M, LAST, TODAY;

	static {
		Calendar c = Calendar.getInstance();
		M = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		TODAY = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// Calendar.add rolls the year back when it must, so in January LAST is December of the
		// year before; M and TODAY are formatted before the shift.
		c.add(Calendar.MONTH, -1);
		LAST = new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** vendor1 (2) above dist1 (3), owner_b (10, group North), owner_c (12, disabled); owner_a (11) under dist1; vendor2 (30) owns other (20). */
	public static final String DATA = ("{accounts:[{uid:2,usr:'vendor1',pwd:'vpw',role:1,vendor:{vcode:['V001']}},"
			+ "{uid:3,usr:'dist1',pwd:'dpw',role:2,parent:2,dist:{vcode:['V001']}},"
			+ "{uid:10,usr:'owner_b',pwd:'opw',role:0,parent:2,email:'b@x.com',mobile:'13800000010'},"
			+ "{uid:11,usr:'owner_a',pwd:'opw',role:0,parent:3},{uid:12,usr:'owner_c',pwd:'opw',role:0,parent:2,enable:false},"
			+ "{uid:30,usr:'vendor2',pwd:'v2',role:1},{uid:20,usr:'other',pwd:'x',role:0,parent:30}],"
			+ "plants:[" + plant(101, 10, "Beta Roof", 0, "2021-03-01", "0.40")
			+ "," + plant(102, 11, "Alpha Farm", 4, "2019-05-01", "0.50")
			+ "," + plant(103, 12, "Gamma Shed", 1, "2020-01-01", "0.40")
			+ "," + plant(201, 20, "Other Vendor", 0, "2018-01-01", "0.40") + "],"
			+ "collectors:[{pn:'W001',uid:10,pid:101},{pn:'W002',uid:11,pid:102},{pn:'W003',uid:12,pid:103},{pn:'W900',uid:20,pid:201}],"
			+ "devices:[{pn:'W001',devcode:512,devaddr:1,sn:'INV-B1',alias:'Roof inv',status:0,pid:101,uid:10},"
			+ "{pn:'W002',devcode:513,devaddr:1,sn:'INV-A1',alias:'Farm inv 1',status:2,pid:102,uid:11},"
			+ "{pn:'W002',devcode:513,devaddr:2,sn:'INV-A2',alias:'Farm inv 2',status:4,pid:102,uid:11},"
			+ "{pn:'W003',devcode:512,devaddr:1,sn:'INV-C1',alias:'Shed inv',status:1,pid:103,uid:12},"
			+ "{pn:'W001',devcode:1024,devaddr:2,sn:'MET-B1',alias:'Meter',status:0,pid:101,uid:10},"
			+ "{pn:'W900',devcode:512,devaddr:1,sn:'INV-X1',alias:'X',status:0,pid:201,uid:20}],"
			+ "readings:[{pid:101,pn:'W001',devaddr:1,sn:'INV-B1',par:'ENERGY_TODAY',ts:'" + TODAY + " 12:00:00',val:'12.5'}],"
			+ "warnings:[" + warn(11, 102, 513, "W002", "INV-A1", 1, "E01", M + "-01 08:00:00", false)
			+ "," + warn(11, 102, 513, "W002", "INV-A1", 1, "E01", M + "-01 10:00:00", true)
			+ "," + warn(10, 101, 512, "W001", "INV-B1", 0, "A02", M + "-01 09:00:00", false)
			+ "," + warn(10, 101, 1024, "W001", "MET-B1", 2, "F03", LAST + "-15 09:00:00", false)
			+ "," + warn(20, 201, 512, "W900", "INV-X1", 0, "A02", M + "-01 07:00:00", false) + "],"
			+ "groups:[{id:1,uid:2,name:'North',uids:[10]},{id:2,uid:30,name:'Other',uids:[20]}]}");

	/**
	 * The fields go into single-quoted values, so name, install and unit must not contain a single
	 * quote; every plant gets the same address and currency.
	 */
	private static String plant(int pid, int uid, String name, int status, String install, String unit) {
		return Misc.printf2Str("{pid:%d,uid:%d,name:'%s',status:%d,install:'%s',address:{province:'P',city:'C'},"
				+ "profit:{unitProfit:'%s',currency:'¥'}}", pid, uid, name, status, install, unit);
	}

	private static String warn(int uid, int pid, int devcode, String pn, String sn, int level, String code, String gts, boolean handle) {
		// code fills two places, the code and the description "d <code>"; devaddr is always 1, and
		// handle is written as a bare true or false.
		return Misc.printf2Str("{uid:%d,pid:%d,devcode:%d,devaddr:1,pn:'%s',sn:'%s',level:%d,code:'%s',desc:'d %s',gts:'%s',handle:%s}",
				uid, pid, devcode, pn, sn, level, code, code, gts, handle);
	}

	/** Starts the server and logs vendor1 in as LogoMainActivity does (venderrol, ventoken, vensecret, vendat). */
	public static CloudServer start() throws Exception {
		// The server is started first, because signing in needs it running.
		CloudServer s = StubCloud.start(DATA);
		JSONObject dat = OwnerCloud.signIn("vendor1", "vpw", true);
		Context ctx = RuntimeEnvironment.getApplication();
		// The role from the sign-in reply is saved under venderrol, and the whole reply under
		// vendat.
		SharedPreferencesUtils.setsum(ctx, "venderrol", dat.getInt("role"));
		SharedPreferencesUtils.setData(ctx, "vendat", dat.toString());
		return s;
	}

	/** The fragment in a plain support FragmentActivity, added as VendermainAct adds its tabs. */
	public static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is tagged with its class name and placed in the activity's content view;
		// commitAllowingStateLoss skips the state-loss check that a plain commit makes.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, f.getClass().getName()).commitAllowingStateLoss();
		// Running the transaction now means the fragment's views exist when host returns, so tests
		// can find them straight away.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/** Picks row i of the SpinnerPopwindow last shown. */
	public static void pick(int i) {
		// The popup is looked up as the latest one the application has shown, so a test must open
		// the spinner before it picks.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) p.getContentView().findViewById(R.id.listview);
		// No row view is passed; position and id are both i.
		lv.performItemClick(null, i, i);
	}
}
