/*
 * Sends debug commands through DatatiaoshiAct to devices and reads the reply that fills ed2. The
 * message extra gives collector PN, device address and serial. With an empty address ("pn%%"), the
 * address must be typed into et_dev_addr. send waits until ed2 has text, so it relies on each
 * reply writing something there: either the device's values or a status string.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Job 17: a debug command sent to a device (message "pn%addr%sn" as DianbiaoAct builds it, "pn%%" from CaijiqiinfoAct). */
@RunWith(RobolectricTestRunner.class)
public class DatatiaoshiActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = DeviceCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private DatatiaoshiAct open(String message) {
		return Robolectric.buildActivity(DatatiaoshiAct.class, new Intent().putExtra("message", message)).setup().get();
	}

	/** Sends cmd and returns what ed2 shows once the reply is in. */
	private String send(DatatiaoshiAct act, String cmd) throws Exception {
		final EditText ed2 = act.findViewById(R.id.ed2);
		((EditText) act.findViewById(R.id.ed1)).setText(cmd);
		act.findViewById(R.id.sent_btn).performClick();
		// ed2 starts empty, which is what lets this wait detect the reply.
		OwnerCloud.until(() -> ed2.getText().length() > 0);
		return ed2.getText().toString();
	}

	@Test
	public void deviceAnswersFromItsReadings() throws Exception {
		DatatiaoshiAct act = open(DeviceCloud.PN + "%5%MET01");
		// Two comma-separated names come back as name=value pairs joined by a semicolon.
		assertEquals("CURRENT_POWER=2.4;VOLTAGE=231", send(act, "CURRENT_POWER,VOLTAGE"));
		assertEquals(act.getString(R.string.cmd_ret_null), send(act, "NO_SUCH_PAR"));
	}

	@Test
	public void offlineDeviceOrCollectorOrErrorIsReported() throws Exception {
		// Three failures follow: INV02 at address 2 is offline, collector H0000000020001 is
		// offline, and address 9 with sn X gets cmd_set_failed.
		DatatiaoshiAct act = open(DeviceCloud.PN + "%2%INV02");
		assertEquals(act.getString(R.string.dev_offline), send(act, "CURRENT_POWER"));
		act = open("H0000000020001%%");
		((EditText) act.findViewById(R.id.et_dev_addr)).setText("1");
		assertEquals(act.getString(R.string.collector_offline), send(act, "CURRENT_POWER"));
		assertEquals(act.getString(R.string.cmd_set_failed), send(open(DeviceCloud.PN + "%9%X"), "CURRENT_POWER"));
	}

	@Test
	public void emptyAddressOrCommandIsRefused() {
		DatatiaoshiAct act = open(DeviceCloud.PN + "%%");
		((EditText) act.findViewById(R.id.ed1)).setText("VOLTAGE");
		act.findViewById(R.id.sent_btn).performClick();
		// Both refusals toast straight away on the click, with no wait for a reply.
		assertEquals(act.getString(R.string.dev_addr_null), ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.et_dev_addr)).setText("5");
		((EditText) act.findViewById(R.id.ed1)).setText("");
		act.findViewById(R.id.sent_btn).performClick();
		assertEquals(act.getString(R.string.no_null), ShadowToast.getTextOfLatestToast());
	}
}
