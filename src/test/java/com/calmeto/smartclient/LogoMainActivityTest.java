/*
 * Tests the launcher's logins against a stub cloud seeded from DATA. It covers password login with
 * and without remember, QQ and WeChat, and the owner's and the vendor's home screens, logout, and
 * refused input. Several static helpers are also used by other test classes to reach a signed-in
 * state: start seeds the server, login fills and submits the form, started waits for and checks
 * the next Intent, and home builds HomeActivi once its plants have loaded. Tests that go past
 * login chain these helpers, so each step consumes the Intent the step before it started.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.VendermainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import stub.server.CloudServer;
import stub.server.Store;
import stub.server.StubCloud;

/** The program's start: logging in from the launcher (password, remembered, QQ, WeChat) into the owner's and the vendor's home, and out. */
@RunWith(RobolectricTestRunner.class)
public class LogoMainActivityTest {

	/** owner1 (WeChat code wxcode1, QQ openid QQOPENID1) under vendor1; owner1's collector and plant; a collector in vendor1's stock. */
	static final String DATA = "{accounts:[{uid:1,usr:'owner1',pwd:'ownerpw1',role:0,parent:2,mobile:'13900000001',qq:'QQOPENID1',wx:'%s'},"
			+ "{uid:2,usr:'vendor1',pwd:'vendorpw1',role:1,vendor:{vcode:['V1']}}],"
			+ "plants:[{pid:11,uid:1,name:'Roof A',status:0,nominalPower:'5.0',install:'2023-01-05',address:{lat:'39.9',lon:'116.4',city:'C'},profit:{unitProfit:'1.0'}}],"
			+ "collectors:[{pn:'W000000001AAAA',uid:1,pid:11},{pn:'W000000002BBBB',uid:2}]}";

	/**
	 * Started fresh from DATA for each test and stopped in tearDown.
	 */
	CloudServer server;

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static CloudServer start() throws Exception {
		// The openid for code wxcode1 is "o" plus the first 27 hex digits of the lowercase sha1 of
		// IWXAPP_ID + "wxcode1", 28 characters in all. Putting it in owner1's wx field lets
		// weChatLogin resolve to owner1.
		String wx = "o" + Misc.sha1StrLowerCase((WXEntryActivity.IWXAPP_ID + "wxcode1").getBytes()).substring(0, 27);
		// DATA's single %s takes that openid.
		return StubCloud.start(String.format(DATA, wx));
	}

	@Before
	public void setUp() throws Exception {
		server = start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// The QQ and WeChat tests pass their login data through these system properties. Clearing
		// them keeps later tests from picking them up.
		for (String p : new String[] {"tencent.qq.openid", "tencent.qq.access_token", "wechat.auth.code"}) System.clearProperty(p);
	}

	/**
	 * Opens a fresh launcher, fills in the user, the password and the remember box, and taps
	 * login. It does not wait for the reply, so callers follow it with started or a toast check.
	 */
	static LogoMainActivity login(String user, String pw, boolean remember) {
		LogoMainActivity a = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.useredtv)).setText(user);
		((EditText) a.findViewById(R.id.passedtv)).setText(pw);
		((CheckBox) a.findViewById(R.id.check_remember)).setChecked(remember);
		a.findViewById(R.id.loginbtn).performClick();
		return a;
	}

	/** The next activity a starts (waiting for the reply that starts it), checked to be of class c. */
	static Intent started(Activity a, Class<?> c) throws Exception {
		// Peeking first means the Intent is consumed only once it exists.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Comparing the component's class name catches a wrong screen before the test goes any
		// further.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** HomeActivi as the intent starts it, once its plants are on the map card. */
	static HomeActivi home(Intent i) throws Exception {
		HomeActivi h = Robolectric.buildActivity(HomeActivi.class, i).setup().get();
		// Roof A appearing on the map card marks the plant list as loaded.
		until(() -> ((TextView) h.findViewById(R.id.plantname)).getText().toString().equals("Roof A"));
		return h;
	}

	private String sessionUser() {
		// The token the app saved in preferences has to be a live session on the server, and that
		// session's account shows who is signed in.
		return server.store.sessions.get(SharedPreferencesUtils.get(ctx(), "token")).acct.usr;
	}

	@Test
	public void ownerLoginOpensHomeWithPlants() throws Exception {
		LogoMainActivity a = login("owner1", "ownerpw1", false);
		home(started(a, HomeActivi.class));
		assertTrue(a.isFinishing());
		assertEquals("owner1", sessionUser());
	}

	@Test
	public void homeCountsTodaysWarningsForTheAlarmIcon() throws Exception {
		Store.Warning w = new Store.Warning();
		w.id = "1";
		w.pid = 11;
		w.uid = 1;
		// gts is today's date at 12:00:00, so the warning counts as one of today's for the alarm
		// icon.
		w.gts = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 12:00:00";
		server.store.warnings.add(w);
		View alarm = home(started(login("owner1", "ownerpw1", false), HomeActivi.class)).findViewById(R.id.top_rightview);
		// The icon's background is expected to switch to the mainfar_alarm drawable once the count
		// arrives.
		until(() -> shadowOf(alarm.getBackground()).getCreatedFromResId() == R.drawable.mainfar_alarm);
	}

	@Test
	public void vendorLoginOpensVendorHome() throws Exception {
		Intent i = started(login("vendor1", "vendorpw1", false), VendermainAct.class);
		// venderrol is stored as 1 for vendor1's role.
		assertEquals(1, SharedPreferencesUtils.getsum(ctx(), "venderrol"));
		VendermainAct v = Robolectric.buildActivity(VendermainAct.class, i).setup().get();
		// the overview tab: the vendor's totals, each opening its tab
		((RadioButton) v.findViewById(R.id.radio2)).performClick();
		until(() -> ((TextView) v.findViewById(R.id.tv_alarm_sum)).getText().length() > 0);
		// DATA has one plant and one owner under vendor1, so both totals read 1, while the chart
		// area stays hidden.
		assertEquals("1", ((TextView) v.findViewById(R.id.plant_sums)).getText().toString());
		assertEquals("1", ((TextView) v.findViewById(R.id.admin_sums)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.chart_lay).getVisibility());
		v.findViewById(R.id.ll_user_total).performClick();
		// Tapping the owner total is expected to switch the tabs to radio3.
		assertTrue(((RadioButton) v.findViewById(R.id.radio3)).isChecked());
		// the account page shows the totals the overview cached
		v.findViewById(R.id.admin_lay).performClick();
		AboutVenderadmininfoAct me = Robolectric.buildActivity(AboutVenderadmininfoAct.class, started(v, AboutVenderadmininfoAct.class)).setup().get();
		// plantsum_tv shows 1 at once, from the overview's cached total, while usertv has to wait
		// for its own reply.
		assertEquals("1", ((TextView) me.findViewById(R.id.plantsum_tv)).getText().toString());
		until(() -> ((TextView) me.findViewById(R.id.usertv)).getText().toString().equals("vendor1"));
	}

	/** The vendor's collector list, opened from its account page, once its two rows are in. */
	private static DistListMainActivity distList() throws Exception {
		started(login("vendor1", "vendorpw1", false), VendermainAct.class);
		AboutVenderadmininfoAct me = Robolectric.buildActivity(AboutVenderadmininfoAct.class).setup().get();
		me.findViewById(R.id.linlay4).performClick();
		DistListMainActivity d = Robolectric.buildActivity(DistListMainActivity.class, started(me, DistListMainActivity.class)).setup().get();
		ListView lv = (ListView) d.findViewById(R.id.listview);
		// Header and footer rows are subtracted. That leaves the two collectors in DATA: owner1's
		// and the one in vendor1's stock.
		until(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		return d;
	}

	/** The vendor's collector list (account page), and an owner's home opened from it. */
	@Test
	public void vendorCollectorListOpensOwnerHome() throws Exception {
		DistListMainActivity d = distList();
		((ListView) d.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		assertTrue(started(d, HomeActivi.class).getBooleanExtra("canback", false));
		assertEquals("owner1", sessionUser());
	}

	/** Error replies (the vendor's session has ended): opening an owner closes its spinner, and a pull to refresh ends. */
	@Test
	public void vendorCollectorListAfterTheSessionEnds() throws Exception {
		DistListMainActivity d = distList();
		ListView lv = (ListView) d.findViewById(R.id.listview);
		// Dropping every session makes the vendor's saved token unknown to the server, so every
		// later request is answered with an error.
		server.store.sessions.clear();
		lv.performItemClick(null, 1, 1);
		until(() -> !d.dialog.isShowing());
		// Converts 100 dp to pixels for the length of the pull.
		float down = 100 * lv.getResources().getDisplayMetrics().density;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + down, 0));
		// The first child of the header row is the refresh indicator. It is visible while the
		// refresh runs and gone once it ends.
		View header = ((ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		// Running the main looper 200 ms ahead lets the refresh's delayed steps run before the
		// wait.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		until(() -> header.getVisibility() == View.GONE);
	}

	/** A plant without address or profit (so without coordinates) is loaded with the others; another app's broadcast of the
	 * home's action is not taken; the map carousel ends with the screen. */
	@Test
	public void homeTakesAPlantWithoutAddressOrProfit() throws Exception {
		Store.Plant barn = new Store.Plant();
		barn.pid = 12;
		barn.uid = 1;
		barn.name = "Barn";
		barn.address = null;
		barn.profit = null;
		// Barn has neither an address nor a profit, so it has no coordinates.
		server.store.plants.add(barn);
		ActivityController<HomeActivi> c = Robolectric.buildActivity(HomeActivi.class,
				started(login("owner1", "ownerpw1", false), HomeActivi.class)).setup();
		HomeActivi h = c.get();
		until(() -> ((TextView) h.findViewById(R.id.plantname)).getText().toString().equals("Barn"));
		// Both plants, Roof A and Barn, are in Utils.plantdatas, and the loading dialog has
		// closed.
		assertEquals(2, Utils.plantdatas.size());
		assertFalse(h.dialog.isShowing());
		// A HomeActaction broadcast sent from another app's context must not finish the home
		// screen.
		PlantInformationActTest.otherApp().sendBroadcast(new Intent("HomeActaction"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(h.isFinishing());
		((RadioButton) h.findViewById(R.id.radio3)).performClick();
		// radio3 starts the carousel runnable on the home's handler, and destroying the screen
		// must remove it.
		assertTrue(h.handler.hasCallbacks(h.simplaedatarun));
		c.pause().stop().destroy();
		assertFalse(h.handler.hasCallbacks(h.simplaedatarun));
	}

	@Test
	public void rememberedLoginOpensHomeAtOnce() throws Exception {
		started(login("owner1", "ownerpw1", true), HomeActivi.class);
		LogoMainActivity again = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		// With remember on, a new launcher starts HomeActivi straight away and finishes itself.
		assertEquals(HomeActivi.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** Any login keeps the password as the sha1 it signs with, not in plain; a remembered start and its filled-in field sign in with that. */
	@Test
	public void passwordIsKeptAsItsSha1() throws Exception {
		started(login("vendor1", "vendorpw1", false), VendermainAct.class);
		// Even without remember, the password is stored as its lowercase sha1.
		assertEquals(Misc.sha1StrLowerCase("vendorpw1".getBytes()), SharedPreferencesUtils.getData(ctx(), "pass"));
		started(login("vendor1", "vendorpw1", true), VendermainAct.class);
		LogoMainActivity again = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		// The remembered start goes on to the vendor home by itself. A tap on login with the field
		// it filled in then signs in again.
		started(again, VendermainAct.class);
		again.findViewById(R.id.loginbtn).performClick();
		started(again, VendermainAct.class);
	}

	@Test
	public void qqLogin() throws Exception {
		// The login reads the QQ openid and token from these properties, and QQOPENID1 is owner1's
		// qq.
		System.setProperty("tencent.qq.openid", "QQOPENID1");
		System.setProperty("tencent.qq.access_token", "qqtoken12345");
		LogoMainActivity a = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		a.findViewById(R.id.qqbtn).performClick();
		home(started(a, HomeActivi.class));
		assertEquals("owner1", sessionUser());
	}

	@Test
	public void weChatLogin() throws Exception {
		System.setProperty("wechat.auth.code", "wxcode1");
		LogoMainActivity a = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		a.findViewById(R.id.weixin).performClick();
		// The WeChat entry screen is created from the Intent the launcher started, and only after
		// that does the launcher go on to the home.
		Robolectric.buildActivity(WXEntryActivity.class, started(a, WXEntryActivity.class)).setup();
		home(started(a, HomeActivi.class));
		assertEquals("owner1", sessionUser());
	}

	@Test
	public void logoutFromMePage() throws Exception {
		HomeActivi h = home(started(login("owner1", "ownerpw1", true), HomeActivi.class));
		((RadioButton) h.findViewById(R.id.radio4)).performClick();
		until(() -> ((TextView) h.findViewById(R.id.usertv)).getText().toString().equals("owner1"));
		h.findViewById(R.id.tuichu).performClick();
		// Idling the main looper runs the work the logout posted before the next started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		started(h, LogoMainActivity.class);
		assertTrue(h.isFinishing());
		// Logging out sets the remember flag back to "0".
		assertEquals("0", SharedPreferencesUtils.getData(ctx(), "remober"));
	}

	@Test
	public void emptyNameOrPasswordIsRefused() throws Exception {
		LogoMainActivity a = login("owner1", "", false);
		// The empty password is refused locally, so the toast is read without a wait and no screen
		// is started.
		assertEquals("密码或者账号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LogoMainActivity a = login("owner1", "wrongpw", false);
		// A wrong password needs the server's reply, so the toast is waited for.
		until(() -> "账号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
