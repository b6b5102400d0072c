/*
 * Runs the link tool activity against a CollectorServer on a local port, with a Robolectric WiFi
 * connection to the collector's network. setUp points ModbusTCPService at that server through
 * system properties, and tearDown clears them. Socket replies come on real threads, so the tests
 * mix real sleeps (waitReal) with idling the main looper. Looper time is advanced with idleFor to
 * fire the page's timers. Results are read from the collector's stored parameters and reboot
 * count, from the latest dialog's message text, and from toasts.
 */
package com.calmeto.smartclient.link.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.service.ModbusTCPService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stub.collector.CollectorServer;

/** The link tool against the stand-in collector on a local port. */
@RunWith(RobolectricTestRunner.class)
public class LinkMainActivityTest {
	private CollectorServer collector;
	private ActivityController<LinkMainActivity> controller;
	private LinkMainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back with getPort().
		collector = new CollectorServer(0, 300);
		collector.start();
		// These properties are set before the activity is built, so the service connects to the
		// local collector.
		System.setProperty(ModbusTCPService.PROP_HOST, "localhost");
		System.setProperty(ModbusTCPService.PROP_PORT, String.valueOf(collector.getPort()));
		// The phone is on the collector's WiFi.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("WK-collector");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(LinkMainActivity.class, new Intent(app, LinkMainActivity.class)).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// One test destroys the activity itself, and destroying it twice would fail.
		if (!activity.isDestroyed()) {
			controller.destroy();
		}
		collector.stop();
		System.clearProperty(ModbusTCPService.PROP_HOST);
		System.clearProperty(ModbusTCPService.PROP_PORT);
	}

	private View page(int tab) {
		activity.selectTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		// The page is taken as the content frame's child at the tab's index, which relies on the
		// children being kept in tab order.
		return ((ViewGroup) activity.findViewById(R.id.fl_main_content)).getChildAt(tab);
	}

	private void submit(View router, String ssid, String pwd) {
		((EditText) router.findViewById(R.id.et_ssid)).setText(ssid);
		((EditText) router.findViewById(R.id.et_password)).setText(pwd);
		router.findViewById(R.id.tv_action).performClick();
	}

	/** Lets socket replies arrive (real time) and runs what they post on the main looper. */
	private void waitReal(long millis) throws InterruptedException {
		// Sleeping gives the socket threads real time to deliver. Idling after each sleep runs the
		// callbacks they posted to the main looper.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text of the message dialog shown last, or null. */
	private String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This returns null when no dialog has been shown, or when the last one lacks the message
		// text view.
		TextView msg = dialog == null ? null : (TextView) dialog.findViewById(R.id.fragment_dialog_message_textview_msg);
		return msg == null ? null : msg.getText().toString();
	}

	@Test
	public void routerJobSetsSsidAndPasswordThenCollectorRebootsAndIsBack() throws Exception {
		// The scan also lists a network whose name is part of the collector's: the page rejoins the collector's alone.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("WK-collector", "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("WK", "02:00:00:00:00:02", "[WPA2-PSK]", -50, 2437)));
		submit(page(1), "HomeNet", "secret123");
		// The loop waits at most 100 × 50 ms, about 5 s of real time, for the collector to count a
		// reboot.
		for (int i = 0; i < 100 && collector.getReboots() == 0; i++) {
			waitReal(50);
		}
		String success = activity.getString(R.string.network_set_resp_tip_success);
		// The router page waits 15 s for the reboot, then checks each second whether the collector is back.
		for (int i = 0; i < 40 && !success.equals(latestDialogText()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			waitReal(150);
		}
		assertEquals("HomeNet", collector.get(CollectorServer.PAR_SSID));
		assertEquals("secret123", collector.get(CollectorServer.PAR_PASSWORD));
		assertEquals(1, collector.getReboots());
		assertEquals(success, latestDialogText());
		// Only one network is configured, the collector's. Its SSID is stored in quotes.
		assertEquals(1, wm.getConfiguredNetworks().size());
		assertEquals("\"WK-collector\"", wm.getConfiguredNetworks().get(0).SSID);
	}

	/** The user leaves the tool while a save waits for its reply: the 10 s reply timer then ends without the page. */
	@Test
	public void saveTimerEndsQuietlyAfterTheToolIsLeft() throws Exception {
		collector.setMute(true);
		submit(page(1), "HomeNet", "secret123");
		// The activity is taken down to destroy before the reply timer is due. Idling 10 s then
		// fires the timer, which must show no dialog.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertNull(latestDialogText());
	}

	@Test
	public void collectorPageReadsItsSettings() throws Exception {
		TextView params = (TextView) page(2).findViewById(R.id.tv_collector_params);
		// The test waits until at least four lines have been filled in.
		for (int i = 0; i < 100 && params.getText().toString().split("\n").length < 4; i++) {
			waitReal(50);
		}
		// The router SSID shows "-" because the collector has no SSID stored yet.
		assertEquals("Serial number: WK000000000001\nROM version: V1.0.3\nCollect frequency: 5\nRouter SSID: -\n",
				params.getText().toString());
	}

	@Test
	public void badInputIsToldAndNothingSent() throws Exception {
		View router = page(1);
		// This SSID is 31 characters long, so it is rejected as too long.
		submit(router, "0123456789012345678901234567890", "secret123");
		assertEquals(activity.getString(R.string.network_ssid_set_tip_length_long_illegal), ShadowToast.getTextOfLatestToast());
		submit(router, "HomeNet", " short ");
		assertEquals(activity.getString(R.string.network_password_set_tip_length_short_illegal),
				ShadowToast.getTextOfLatestToast());
		waitReal(200);
		// The collector's SSID is still empty after 200 ms of real time, so neither rejected
		// submit reached it.
		assertEquals("", collector.get(CollectorServer.PAR_SSID));
	}

	@Test
	public void refusedSetAndMissingReplyAreTold() throws Exception {
		View router = page(1);
		collector.refuse(CollectorServer.PAR_PASSWORD);
		submit(router, "HomeNet", "secret123");
		for (int i = 0; i < 100 && latestDialogText() == null; i++) {
			waitReal(50);
		}
		assertEquals(activity.getString(R.string.network_set_resp_tip_failed), latestDialogText());
		assertEquals(0, collector.getReboots());
		assertTrue(router.findViewById(R.id.tv_action).isEnabled());

		// The failure dialog is dismissed first, so the next message the test reads comes from the
		// second attempt.
		ShadowDialog.getLatestDialog().findViewById(R.id.fragment_dialog_message_button_ok).performClick();
		collector.setMute(true);
		submit(router, "HomeNet", "secret123");
		waitReal(200);
		// Advancing the looper by REPLY_TIMEOUT fires the reply timer, and the timeout message
		// then shows.
		shadowOf(Looper.getMainLooper()).idleFor(ModbusTCPService.REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(R.string.collector_result_tip_timeout), latestDialogText());
		assertTrue(router.findViewById(R.id.tv_action).isEnabled());
	}
}
