/*
 * Exercises the device tab of the plant screen under Robolectric, against a local server seeded
 * through DeviceCloud. Each test starts from a fresh server and a tab that already lists the
 * plant's inverters. It then drives the tab through pick, taps and searches, and reads row text
 * back from the list adapter. Utils.nibainqidata is static and shared across tests, so it is
 * cleared before each one. The server is stopped afterwards. Several tests edit server.store and
 * then reopen the tab so that the changed data is fetched again.
 */
package com.calmeto.smartclient.ui;

import static com.calmeto.smartclient.DeviceCloud.pick;
import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AddcollectAct;
import com.calmeto.smartclient.DeviceCloud;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.Zxing.CaptureActivity;
import com.calmeto.smartclient.Zxing.CaptureActivityTest;
import com.calmeto.smartclient.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.CloudServer;
import stub.server.Store;

/** Jobs 5-11: the device tab of PlantInformationAct (default en-US locale: the replies' titles come in English). */
@RunWith(RobolectricTestRunner.class)
public class PlantdeviceviewTest {

	private CloudServer server;
	private Plantdeviceview view;
	private ListView lv;

	@Before
	public void start() throws Exception {
		// nibainqidata outlives a single test, so clearing it first keeps inverter rows left by an
		// earlier test out of this one.
		Utils.nibainqidata.clear();
		server = DeviceCloud.start();
		// deviceTab hands back the tab after its inverters have loaded, so the tests can read rows
		// without waiting first.
		view = DeviceCloud.deviceTab();
		lv = view.findViewById(R.id.lv);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** Text of view id in each data row (the list's row 0 is its header). */
	private String rows(int id) {
		StringBuilder b = new StringBuilder();
		// The loop starts at 1 because position 0 is the list header, so a list holding only its
		// header yields an empty string.
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row, so the text comes
			// from the adapter's data rather than from whatever is on screen.
			b.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	private Intent tap(int position) {
		// The id passed equals the position, and positions count the header, so tap(1) opens the
		// first data row.
		lv.performItemClick(null, position, position);
		// The result is null when the click started no activity, which the box case below checks.
		return shadowOf((Activity) view.getContext()).getNextStartedActivity();
	}

	@Test
	public void invertersWithTheirEnergyAndPower() {
		assertEquals("Alpha Beta Delta Gamma", rows(R.id.nametv));
		// Rows come in name order, so Alpha's 0.5kW is first and Delta's 0.0kW is third.
		assertEquals("0.5kW 2.5kW 0.0kW 4.0kW", rows(R.id.simplepowertv));
		assertEquals("3.0kWh 12.3kWh 0.0kWh 6.0kWh", rows(R.id.dayfdltv));
		// Beta's total of 32.3 differs from its day value of 12.3, which shows the two columns
		// read different fields.
		assertEquals("3.0kWh 32.3kWh 0.0kWh 6.0kWh", rows(R.id.totalfdltv));
		// Position 2 is the second data row, Beta, whose serial, code, name and address the next
		// check reads.
		Intent i = tap(2);
		assertEquals("com.calmeto.smartclient.NibainqiinfoAct", i.getComponent().getClassName());
		assertEquals("INV01 512 Beta 1", i.getStringExtra("devicesn") + " " + i.getStringExtra("devicecode") + " "
				+ i.getStringExtra("devicename") + " " + i.getStringExtra("deviceaddr"));
	}

	@Test
	public void eachDeviceTypeShowsItsRows() throws Exception {
		// Index 1 of deviceselect shows two collectors; the three counts per row line up as
		// online, offline and total.
		pick(view, R.id.deviceselect, 1);
		assertEquals("Roof collector Shed collector", rows(R.id.caijiqi_name));
		assertEquals("5 0", rows(R.id.ilinetv));
		assertEquals("1 1", rows(R.id.unlinetv));
		assertEquals("7 1", rows(R.id.totaltv));
		assertEquals(DeviceCloud.PN, tap(1).getStringExtra("devicepn"));

		pick(view, R.id.deviceselect, 2);
		// These readings arrive in a further reply after the type switch, so the test waits on the
		// text instead of asserting at once.
		until(() -> rows(R.id.fengsu).equals("4.00m/s"));
		assertEquals("700.00W/m²", rows(R.id.rizhao));
		assertEquals("4", tap(1).getStringExtra("deviceaddr"));

		pick(view, R.id.deviceselect, 3);
		// The meter's data loads behind a dialog, and the dialog closing marks the reply as
		// handled.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Grid meter", rows(R.id.nametv));
		assertEquals("1.20kW", rows(R.id.sumtv1));
		assertEquals("com.calmeto.smartclient.DianbiaoAct", tap(1).getComponent().getClassName());

		pick(view, R.id.deviceselect, 4);
		assertEquals("Box", rows(R.id.nametv));
		// A box row starts no activity, so tap returns null.
		assertNull(tap(1));

		pick(view, R.id.deviceselect, 5);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", rows(R.id.sumtv1));
		// Rows of this type carry the kaiguanliang string as their title.
		assertEquals(view.getContext().getString(R.string.kaiguanliang), rows(R.id.titletv));
		assertEquals("AIS01", tap(1).getStringExtra("devicesn"));
	}

	@Test
	public void invertersSortedAndFiltered() {
		// Index 1 of paixulay gives reverse name order. Index 2 then orders by power ascending:
		// Delta 0.0, Alpha 0.5, Beta 2.5, Gamma 4.0.
		pick(view, R.id.paixulay, 1);
		assertEquals("Gamma Delta Beta Alpha", rows(R.id.nametv));
		pick(view, R.id.paixulay, 2);
		assertEquals("Delta Alpha Beta Gamma", rows(R.id.nametv));
		// The two filter picks split the inverters into Alpha with Delta, and Gamma alone.
		pick(view, R.id.saixuan_lay, 1);
		assertEquals("Alpha Delta", rows(R.id.nametv));
		pick(view, R.id.saixuan_lay, 2);
		assertEquals("Gamma", rows(R.id.nametv));
		// The filter label turns red once a filter is applied.
		assertEquals(view.getResources().getColor(R.color.red), ((TextView) view.findViewById(R.id.saixuantv)).getCurrentTextColor());
	}

	@Test
	public void reopenedTabLoadsAgainWithoutDuplicates() throws Exception {
		pick(view, R.id.deviceselect, 3);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		Activity act = (Activity) view.getContext();
		// Switching to radio1 and back to radio4 reopens the device tab, which returns it to the
		// inverter list.
		act.findViewById(R.id.radio1).performClick();
		act.findViewById(R.id.radio4).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		search("el");
		// After the reopen the search runs over inverters again, not the meter list shown before.
		assertEquals("Delta", rows(R.id.nametv));
		pick(view, R.id.deviceselect, 3);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A single 1.20kW value shows that loading the meter a second time did not append to the
		// earlier rows.
		assertEquals("1.20kW", rows(R.id.sumtv1));
	}

	private void search(String name) {
		EditText ed = view.findViewById(R.id.queryplant_ed);
		ed.setText(name);
		// Calling onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's
		// search key.
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchByName() {
		// sousuo reveals the hidden search field.
		view.findViewById(R.id.sousuo).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.queryplant_ed).getVisibility());
		search("el");
		assertEquals("Delta", rows(R.id.nametv));
		// An empty search brings back all four inverters.
		search("");
		assertEquals("Alpha Beta Delta Gamma", rows(R.id.nametv));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedCollectorIsAddedToThePlant() throws Exception {
		// The test runs in native graphics mode so that the bitmaps built for the scanner hold
		// real pixels.
		PlantInformationAct act = (PlantInformationAct) view.getContext();
		view.findViewById(R.id.addcaijiqi).performClick();
		until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
		// The scan request carries the plant id 11, which ends up as the new collector's pid.
		assertEquals("11", scan.getStringExtra("id"));
		// CaptureActivity reads its camera frame from this system property. It is cleared in
		// finally so that no later test sees it.
		System.setProperty(CaptureActivity.FRAME, CaptureActivityTest.frame("W0000000099999"));
		try {
			CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
			// Handing the scanner's result back to the plant screen, as the system would, makes
			// that screen start AddcollectAct.
			shadowOf(act).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		} finally {
			System.clearProperty(CaptureActivity.FRAME);
		}
		AddcollectAct add = Robolectric.buildActivity(AddcollectAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.okbtn).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(add.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// The new collector is the last entry in the store.
		Store.Collector c = server.store.collectors.get(server.store.collectors.size() - 1);
		assertEquals("W0000000099999 11", c.pn + " " + c.pid);
	}

	@Test
	public void backClosesThePlant() throws Exception {
		view.findViewById(R.id.back_lay).performClick();
		until(() -> ((Activity) view.getContext()).isFinishing());
		// Closing the plant also empties the shared inverter data.
		assertTrue(Utils.nibainqidata.isEmpty());
	}

	/** Opens the device tab again (as a visit to another tab and back does) and waits for its inverters. */
	private void reopen() throws Exception {
		Activity act = (Activity) view.getContext();
		act.findViewById(R.id.radio1).performClick();
		act.findViewById(R.id.radio4).performClick();
		// The wait is on the tab's own dialog, because ShadowDialog's latest dialog may belong to
		// an earlier load.
		until(() -> !view.dialog.isShowing());
	}

	@Test
	public void collectorTypeOfAPlantWithoutCollectorsLoadsAndCloses() throws Exception {
		// Removing plant 11's collectors before the reopen makes the collector type load an empty
		// list.
		server.store.collectors.removeIf(c -> c.pid == 11);
		reopen();
		pick(view, R.id.deviceselect, 1);
		// The dialog opens for the load and must close even though no rows arrive, leaving just
		// the header and a count of 1.
		assertTrue(view.dialog.isShowing());
		until(() -> !view.dialog.isShowing());
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void invertersSharingANameSortByPowerOnce() throws Exception {
		// With every alias empty, all inverters share one name. Sorting by power must still list
		// each inverter once: 0.0, 0.5, 2.5, 4.0.
		for (Store.Device d : server.store.devices) d.alias = "";
		reopen();
		pick(view, R.id.paixulay, 2);
		assertEquals("0.0kW 0.5kW 2.5kW 4.0kW", rows(R.id.simplepowertv));
	}

	@Test
	public void searchFindsTheInvertersAlsoWhenTheLastOneFails() throws Exception {
		server.store.collectors.get(1).uid = 4; // Delta's collector: owner1 may not ask for its inverter
		// The reopen fetches again, so the changed collector owner takes effect for this load.
		reopen();
		search("el");
		assertEquals("Delta", rows(R.id.nametv));
	}

	@Test
	public void unreadableInverterEnergyAndAMeterWithNoRowYetEndTheirChains() throws Exception {
		// the reply to the first inverter's energy holds one field
		ReflectionHelpers.setField(view, "x", 0);
		// The dialog is shown by hand so the test can see whether the reply handler closes it.
		view.dialog.show();
		// The message's what is the hashCode of the gaikuangurl field, which is how the handler
		// recognizes this reply. x set to 0 points at the first inverter.
		view.handler2.handleMessage(Message.obtain(view.handler2, ReflectionHelpers.<String>getField(view, "gaikuangurl").hashCode(),
				"{'desc':'WS_ERR_NONE','dat':{'val':'3.0'}}"));
		// A reply whose dat holds only val must end the chain and close the dialog, not leave it
		// waiting.
		until(() -> !view.dialog.isShowing());

		pick(view, R.id.deviceselect, 3);
		until(() -> !view.dialog.isShowing());
		// the meter's reply before its first row of the day: titles, no row
		ReflectionHelpers.setField(view, "dianbiaoindex", 0);
		view.dialog.show();
		// With dianbiaoindex at 0 and an empty row array, the reply has titles and units but no
		// data row.
		view.handler.handleMessage(Message.obtain(view.handler, view.dianbiaodataurl.hashCode(),
				"{'desc':'WS_ERR_NONE','dat':{'title':['Active power'],'unit':['kW'],'row':[]}}"));
		// handleMessage ran on the test thread, so the dialog is already closed and no wait is
		// needed.
		assertFalse(view.dialog.isShowing());
	}
}
