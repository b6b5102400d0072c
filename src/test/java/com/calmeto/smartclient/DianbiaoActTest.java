/*
 * Opens DianbiaoAct, or its subclass FanggudaoAct, with the extras a device row passes, then pages
 * through one day's records and moves between days. open and click both wait for the progress
 * dialog to close, the sign that a data reply is shown. rows flattens the list into "title=value"
 * pairs for comparison. datatimetv shows the page index, counted from 0, over the page count. The
 * settings test renames the device through EditDeviceAliasAct and deletes it through the confirm
 * dialog, checking the store after each step.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Databean;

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

/** Jobs 19-22 and 26: a meter's (and an anti-islanding device's) data records by day and page, renaming and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DianbiaoActTest {

	private CloudServer server;
	private DianbiaoAct act;

	@Before
	public void start() throws Exception {
		server = DeviceCloud.start();
		// Every test starts on meter MET01; the anti-islanding test replaces act with a
		// FanggudaoAct.
		act = open(DianbiaoAct.class, "MET01", "1024", "Grid meter", "5");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** Started with the extras Plantdeviceview puts; returns once the first data reply is shown. */
	private <T extends DianbiaoAct> T open(Class<T> c, String sn, String code, String name, String addr) throws Exception {
		Intent i = new Intent().putExtra("devicesn", sn).putExtra("devicepn", DeviceCloud.PN).putExtra("devicecode", code)
				.putExtra("devicename", name).putExtra("deviceaddr", addr);
		T a = Robolectric.buildActivity(c, i).setup().get();
		// The progress dialog closes when the reply is shown, so its being hidden marks the screen
		// ready.
		OwnerCloud.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The rows shown, "title=value" each. */
	private String rows() {
		ListView lv = act.findViewById(R.id.lv);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Databean d = (Databean) lv.getAdapter().getItem(i);
			b.append(d.getTitle()).append('=').append(d.getMessage()).append(' ');
		}
		// trim drops the trailing space, and an empty list gives an empty string.
		return b.toString().trim();
	}

	/** A click that shows a new progress dialog, and its reply. */
	private void click(int id) throws Exception {
		act.findViewById(id).performClick();
		// Works only if the click shows a new dialog; otherwise the old, already hidden one would
		// end the wait at once.
		OwnerCloud.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showsTheDaysRecordsPageByPage() throws Exception {
		assertEquals("Grid meter", text(R.id.nibainqinametv));
		assertEquals("Active power(kW)=1.20 Voltage(V)=230.10", rows());
		// Page index 0 of 2 pages, so "1/2" is the day's last page.
		assertEquals("0/2", text(R.id.datatimetv));
		act.findViewById(R.id.next).performClick();
		OwnerCloud.until(() -> text(R.id.datatimetv).equals("1/2"));
		assertEquals("Active power(kW)=2.40 Voltage(V)=231.00", rows());
		// the day's last page is the last one
		act.findViewById(R.id.next).performClick();
		// No dialog follows this click, so the check runs after PlantDetail.drain instead of a
		// dialog wait.
		PlantDetail.drain();
		assertEquals("1/2", text(R.id.datatimetv));
		assertEquals("Active power(kW)=2.40 Voltage(V)=231.00", rows());
		// another day starts at its first page
		click(R.id.leftview);
		assertEquals("0/1", text(R.id.datatimetv));
		// An empty value keeps its row, with nothing after the equals sign.
		assertEquals("Active power(kW)=0.70 Voltage(V)=", rows());
	}

	@Test
	public void otherDaysAndNoData() throws Exception {
		click(R.id.leftview);
		assertEquals("Active power(kW)=0.70 Voltage(V)=", rows());
		assertEquals("0/1", text(R.id.datatimetv));
		// Two steps right from the earlier day reach a day with no records.
		click(R.id.right);
		click(R.id.right);
		assertEquals("", rows());
		// The nodata view is shown in place of the empty list.
		assertEquals(View.VISIBLE, act.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void renameAndDeleteFromSettings() throws Exception {
		act.findViewById(R.id.set_lay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.xiugaimingzi_lay).performClick();
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		EditDeviceAliasAct editor = Robolectric.buildActivity(EditDeviceAliasAct.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edtext)).setText("Main meter");
		editor.findViewById(R.id.surebtn).performClick();
		OwnerCloud.until(editor::isFinishing);
		// The result is passed back by hand, because the two activities are built separately.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Main meter", text(R.id.nibainqinametv));
		// MET01 is the fifth device in the store's list.
		assertEquals("Main meter", server.store.devices.get(4).alias);

		act.findViewById(R.id.set_lay).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delet_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
		// Waits for the success text itself, because an earlier toast may still be the latest.
		OwnerCloud.until(() -> act.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
		for (Store.Device d : server.store.devices) assertFalse(d.sn.equals("MET01"));
	}

	/** Job 18: the data control screen opens from the popup and goes back. */
	@Test
	public void dataControlScreen() {
		act.findViewById(R.id.set_lay).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shujukongzhi_lay).performClick();
		// Built from the intent the popup entry started.
		DataCoturlAct control = Robolectric.buildActivity(DataCoturlAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		control.findViewById(R.id.back_lay).performClick();
		assertTrue(control.isFinishing());
	}

	@Test
	public void antiIslandingDeviceShowsItsRecords() throws Exception {
		// Replaces the meter opened in start, so text and rows now read this activity.
		act = open(FanggudaoAct.class, "AIS01", "2560", "Guard", "7");
		assertEquals(act.getString(R.string.fanggudao), ((TextView) act.findViewById(R.id.dianbiao_title)).getText().toString());
		assertEquals("Switch state=1 Voltage(V)=230.00", rows());
	}
}
