/*
 * Opens CaijiqiinfoAct for DeviceCloud.PN and waits until the GPRS status label has text, which
 * shows the first replies are on screen. Tests then read labels or open the device tab. Some go
 * through the settings popup to rename or delete the collector. Others feed replies straight into
 * act.handler, using the request URL's hashCode as the message what, which is how the activity
 * matches a reply to its request. field reads or writes private fields such as gprsinfourl and
 * index by reflection, so a test can reuse a URL or reset the device walk.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.NibainqiBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;
import stub.server.Store;

/** Jobs 13-16: a collector's info, its devices, renaming and deleting it (started as Plantdeviceview starts it). */
@RunWith(RobolectricTestRunner.class)
public class CaijiqiinfoActTest {

	private CloudServer server;
	/**
	 * Rebuilt in start, so every test begins from a freshly loaded screen.
	 */
	private CaijiqiinfoAct act;

	@Before
	public void start() throws Exception {
		server = DeviceCloud.start();
		act = Robolectric.buildActivity(CaijiqiinfoAct.class, new Intent().putExtra("devicepn", DeviceCloud.PN)).setup().get();
		// Waiting on this label keeps tests from reading fields before the GPRS reply has arrived.
		OwnerCloud.until(() -> text(R.id.GPRS_status_tv).length() > 0);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Clicks an entry of the settings popup. */
	private void setting(int id) {
		act.findViewById(R.id.set_lay).performClick();
		// Looked up through the application shadow, which keeps the latest popup window shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void showsCollectorAndGprsInfo() {
		assertEquals("Roof collector", text(R.id.caijiqinametv));
		assertEquals(act.getString(R.string.status_zc), text(R.id.caijiqistatus_tv));
		assertEquals("Demo Roof", text(R.id.plant_name));
		assertEquals("300s", text(R.id.caijiqishujupl_tv));
		assertEquals("V1.2", text(R.id.caijiqigujian_tv));
		assertEquals("WIFI-KIT", text(R.id.xinghaotv));
		assertEquals("Sun", text(R.id.pinpai_tv));
		assertEquals("7", text(R.id.caijiqishebeisum_tv));
		assertEquals("6", text(R.id.caijiqionlineshebei_tv));
		assertEquals("2025-01-05", text(R.id.outtime_tv));
		// FLOW 25 MB used of 25 + 75 (SURPLUSFLOW)
		assertEquals("25.0%", text(R.id.shiyonglv_tv));
		// The loading dialog must be closed once all of the first replies are shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void devicesTabListsConnectedDevicesAndOpensOne() throws Exception {
		act.findViewById(R.id.lianjieshbei).performClick();
		final ListView lv = act.findViewById(R.id.lv);
		// Item 6 is the seventh row, matching the device count of 7; once its power is set, every
		// row has been filled.
		OwnerCloud.until(() -> ((NibainqiBean) lv.getAdapter().getItem(6)).getEdpower() != null);
		TextView power = lv.getAdapter().getView(0, null, lv).findViewById(R.id.simplepowertv);
		assertEquals("2.5kW", power.getText().toString());
		lv.performItemClick(null, 0, 0);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(NibainqiinfoAct.class.getName(), started.getComponent().getClassName());
		assertEquals("INV01", started.getStringExtra("devicesn"));
		assertEquals("1", started.getStringExtra("deviceaddr"));
		assertTrue(act.isFinishing());
	}

	/** The value of act's private field name. */
	private Object field(String name, Object value) throws Exception {
		// getDeclaredField only finds fields declared on CaijiqiinfoAct itself, not inherited
		// ones.
		java.lang.reflect.Field f = CaijiqiinfoAct.class.getDeclaredField(name);
		f.setAccessible(true);
		// A null value means read only, so this helper cannot set a field to null.
		if (value != null) f.set(act, value);
		return f.get(act);
	}

	/** A reply line handled as the reply to the request whose URL is url. */
	private void reply(String url, String line) {
		// handleMessage runs directly on the test thread, so the labels change before this returns
		// and no wait is needed.
		act.handler.handleMessage(act.handler.obtainMessage(url.hashCode(), line));
	}

	/** GPRS replies with decimal flow values show their usage; one with an empty value is passed over. */
	@Test
	public void gprsReplyWithDecimalOrEmptyFlow() throws Exception {
		String gprs = "{desc:'WS_ERR_NONE',dat:{ACTIVATIONDATE:{val:'2023-01-05'},BILLINGENDDATE:{val:'2025-01-05'},"
				+ "FLOW:{val:'%s'},SURPLUSFLOW:{val:'12.5'},MACSTATUS:{val:'ok'}}}";
		// FLOW 37.5 with SURPLUSFLOW 12.5 gives 37.5 / (37.5 + 12.5) = 75.0%.
		reply((String) field("gprsinfourl", null), String.format(gprs, "37.5"));
		assertEquals("75.0%", text(R.id.shiyonglv_tv));
		// An empty FLOW leaves the earlier 75.0% in place instead of changing the label.
		reply((String) field("gprsinfourl", null), String.format(gprs, ""));
		assertEquals("75.0%", text(R.id.shiyonglv_tv));
	}

	/** A device's energy and power given as whole numbers stay whole. */
	@Test
	public void wholeNumbersOfADeviceStayWhole() throws Exception {
		act.findViewById(R.id.lianjieshbei).performClick();
		final ListView lv = act.findViewById(R.id.lv);
		OwnerCloud.until(() -> ((NibainqiBean) lv.getAdapter().getItem(6)).getEdpower() != null);
		// With index set to 0, the reply below is taken as the first device's overview.
		field("index", 0);
		// val holds day energy, total energy and power, separated by commas: 12, 345 and 30.
		reply(act.gaikuangurl, "{desc:'WS_ERR_NONE',dat:{val:'12,345,30'}}");
		NibainqiBean first = (NibainqiBean) lv.getAdapter().getItem(0);
		assertEquals("12 345 30", first.getDayfdl() + " " + first.getTotalfdl() + " " + first.getSimperpower());
		// Waits until index reaches 7, one past the last of the seven rows, so the walk is done
		// before the server stops.
		OwnerCloud.until(() -> field("index", null).equals(7));
	}

	@Test
	public void renameThroughAliasEditor() throws Exception {
		setting(R.id.xiugaimingzi_lay);
		// The editor is built from the intent CaijiqiinfoAct started for a result, so it gets the
		// same extras.
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		EditCollectorAliasAct editor = Robolectric.buildActivity(EditCollectorAliasAct.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edtext)).setText("New roof");
		editor.findViewById(R.id.surebtn).performClick();
		OwnerCloud.until(editor::isFinishing);
		assertEquals(act.getString(R.string.alias_set_success), ShadowToast.getTextOfLatestToast());
		// The result is handed back by hand, because the two activities are built separately and
		// nothing passes it between them.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("New roof", text(R.id.caijiqinametv));
		// The collector under test is the first one in the store's list.
		assertEquals("New roof", server.store.collectors.get(0).alias);
	}

	@Test
	public void emptyAliasIsRefusedAndEditorStays() throws Exception {
		setting(R.id.xiugaimingzi_lay);
		EditCollectorAliasAct editor = Robolectric.buildActivity(EditCollectorAliasAct.class,
				shadowOf(act).getNextStartedActivityForResult().intent).setup().get();
		// Clicked with edtext left empty.
		editor.findViewById(R.id.surebtn).performClick();
		OwnerCloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(act.getString(R.string.alias_set_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals("Roof collector", server.store.collectors.get(0).alias);
	}

	@Test
	public void deleteAfterConfirm() throws Exception {
		setting(R.id.delet_lay);
		// The delete request goes out only after the confirm dialog's surebtn is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
		OwnerCloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(act.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// The collector and every device under its PN must both be gone from the store.
		for (Store.Collector c : server.store.collectors) assertFalse(c.pn.equals(DeviceCloud.PN));
		for (Store.Device d : server.store.devices) assertFalse(d.pn.equals(DeviceCloud.PN));
	}
}
