/*
 * Checks the inverter detail screen against DeviceCloud's server, starting a fresh server and
 * activity before each test and stopping the server afterwards. Setup waits until the latest
 * dialog has closed, which the tests use as the sign that the screen's first load has been
 * handled; the previous-day step waits the same way. Two helpers read a text view's text, and a
 * row of the data list as a title=message string.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.server.CloudServer;

/** Job 25: an inverter's detail, started with the five extras Plantdeviceview puts. */
@RunWith(RobolectricTestRunner.class)
public class NibainqiinfoActTest {

	private CloudServer server;
	private NibainqiinfoAct act;

	@Before
	public void start() throws Exception {
		server = DeviceCloud.start();
		// The serial INV01 is what the screen shows in the pn view and what the debug page
		// receives; the address extra is 1.
		Intent i = new Intent().putExtra("devicesn", "INV01").putExtra("devicepn", DeviceCloud.PN).putExtra("devicecode", "512")
				.putExtra("devicename", "Beta").putExtra("deviceaddr", "1");
		act = Robolectric.buildActivity(NibainqiinfoAct.class, i).setup().get();
		// Relies on the screen having shown a dialog by now: with none, getLatestDialog gives null
		// and the check throws.
		OwnerCloud.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private String row(int i) {
		// The adapter's items are Databean objects; i is the adapter position, not a visible-row
		// index.
		Databean d = (Databean) ((ListView) act.findViewById(R.id.dataview)).getAdapter().getItem(i);
		return d.getTitle() + "=" + d.getMessage();
	}

	@Test
	public void showsEnergyPowerAndTheDaysRecord() throws Exception {
		assertEquals("Beta", text(R.id.nibainqinametv));
		assertEquals("INV01", text(R.id.pn));
		assertEquals("10.00kW", text(R.id.edpowertv));
		assertEquals("2.5kW", text(R.id.simpleower));
		assertEquals("12.3kWh", text(R.id.today_tv));
		assertEquals("32.3kWh", text(R.id.totalpower_tv));
		assertEquals("Active power(kW)=1.50", row(0));
		// Yesterday is now minus 86,400,000 ms (one day), formatted as yyyy-MM-dd to match the
		// screen's date text.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		act.findViewById(R.id.tolastday).performClick();
		// The previous-day click shows a dialog again; once it closes, the reply for the new date
		// has been handled.
		OwnerCloud.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(yesterday, text(R.id.time));
		assertEquals("Energy today(kWh)=20.00", row(1));
		assertEquals("Time=" + yesterday + " 18:00:00", row(2));
	}

	@Test
	public void debugOpensWithTheDevicesAddress() {
		act.findViewById(R.id.set_lay).performClick();
		// The settings click opens a PopupWindow, found through the application's shadow because
		// it is not in the activity's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.shujutiaoshi_lay).performClick();
		// The message extra joins the device PN, the address 1 and the serial with % signs, giving
		// PN%1%INV01.
		assertEquals(DeviceCloud.PN + "%1%INV01", shadowOf(act).getNextStartedActivity().getStringExtra("message"));
	}
}
