/*
 * Tests the environment monitor screen, reached the way a user reaches it. The setup picks entry 2
 * on the device tab, waits for the monitor rows, taps row 1, and builds JianceyiAct from the
 * Intent the tap recorded. The tests read the current values, the day chart series x1, y1 and y2,
 * and the collector counts. They step back a day, feed a reply with an empty hour straight to the
 * handler, and rename the device through EditDeviceAliasAct.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.Plantdeviceview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import stub.server.CloudServer;

/** Jobs 23-24 and 21 for monitors: an environment monitor opened from the device tab's monitor rows. */
@RunWith(RobolectricTestRunner.class)
public class JianceyiActTest {

	private CloudServer server;
	private JianceyiAct act;

	@Before
	public void start() throws Exception {
		server = DeviceCloud.start();
		Plantdeviceview view = DeviceCloud.deviceTab();
		// Selects entry 2 of the deviceselect picker, which fills the list waited on next.
		DeviceCloud.pick(view, R.id.deviceselect, 2);
		final ListView lv = view.findViewById(R.id.lv);
		// Row 1's wind speed reading 4.00m/s shows the monitor rows have loaded before row 1 is
		// tapped.
		until(() -> ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.fengsu)).getText().toString().equals("4.00m/s"));
		lv.performItemClick(null, 1, 1);
		// The tap only records an Intent, so the monitor screen is built from it to receive the
		// same extras.
		Intent intent = shadowOf((Activity) view.getContext()).getNextStartedActivity();
		act = Robolectric.buildActivity(JianceyiAct.class, intent).setup().get();
		// Waits until the latest dialog has closed before the tests read the screen.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCurrentValuesDayChartAndCollectorCounts() {
		assertEquals("Weather ENV01", text(R.id.nibainqinametv) + " " + text(R.id.pn));
		assertEquals("4.00m/s 700.00W/m² 21.50℃ 35.00℃", text(R.id.pinpai_tv) + " " + text(R.id.xinghaotv) + " "
				+ text(R.id.huangjintv) + " " + text(R.id.beibantv));
		// The collector's counts are 6 online and 1 offline, which make a total of 7.
		assertEquals(DeviceCloud.PN + " 6 1 7", text(R.id.cajiqipn) + " " + text(R.id.ilinetv) + " " + text(R.id.unlinetv) + " "
				+ text(R.id.totaltv));
		// The day's series covers hours 09 and 10. y1 holds the wind speeds and y2 the W/m²
		// values.
		assertEquals(Arrays.asList("09", "10"), act.x1);
		assertEquals(Arrays.asList(3.2f, 4.0f), act.y1);
		assertEquals(Arrays.asList(650f, 700f), act.y2);
	}

	@Test
	public void previousDayChart() throws Exception {
		act.findViewById(R.id.left_view).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The date shown is yesterday's, computed as now minus 86400000 ms (24 hours) and
		// formatted as timetv shows it.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)), text(R.id.timetv));
		// Yesterday's series holds a single hour, 10, with the value 1.0.
		assertEquals(Arrays.asList("10"), act.x1);
		assertEquals(Arrays.asList(1.0f), act.y1);
	}

	/** A series reply with an hour whose value is empty is passed over, and the screen stays. */
	@Test
	public void seriesWithAnEmptyHour() throws Exception {
		// The reply is fed straight to the handler with jianceyidata's hashCode as the message's
		// what. Its only hour, 09, has an empty val.
		act.handler.handleMessage(act.handler.obtainMessage(act.jianceyidata.hashCode(), "{desc:'WS_ERR_NONE',dat:[{key:'2024-01-01 09:00:00',val:''}]}"));
		PlantDetail.drain();
		// The empty hour leaves the day's series as it was, and the collector total still shows 7.
		assertEquals(Arrays.asList("09", "10"), act.x1);
		assertEquals("7", text(R.id.totaltv));
	}

	@Test
	public void renameThroughAliasEditor() throws Exception {
		act.findViewById(R.id.set_lay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.xiugaimingzi_lay).performClick();
		// The editor is started for a result, so its Intent is taken from the for-result record.
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		EditDeviceAliasAct editor = Robolectric.buildActivity(EditDeviceAliasAct.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.edtext)).setText("Station");
		editor.findViewById(R.id.surebtn).performClick();
		until(editor::isFinishing);
		// Robolectric does not pass the editor's result back by itself, so the test hands it to
		// the monitor screen explicitly.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Station", text(R.id.nibainqinametv));
		// Store device 3 is the monitor, and it now carries the new alias on the server as well as
		// on screen.
		assertEquals("Station", server.store.devices.get(3).alias);
	}
}
