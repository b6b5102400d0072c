/*
 * Opens AlarmAct with Utils.plantdatas preset to plants 11, 12 and 13, then follows the count
 * label and list as the time range changes. The default range shows one warning, A01. The popup's
 * btn_total widens it to two, A01 then F02. A date range of yesterday to yesterday narrows it to
 * F02. Each step waits with until, because the list fills only after the server replies.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.bean.Venderplant;
import com.calmeto.smartclient.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stub.server.CloudServer;

/** The owner's alarms, opened as Mainfar's alarm button opens them (no extras), after HomeActivi has loaded the plants. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
		// plantdatas is static and outlives a test, so it is cleared before the three plant ids
		// are added.
		Utils.plantdatas.clear();
		for (int pid : new int[] {11, 12, 13}) {
			Venderplant p = new Venderplant();
			p.setPid(pid);
			Utils.plantdatas.add(p);
		}
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void listsTheWarningsOfTheOwnersPlantsInTheRange() throws Exception {
		final AlarmAct a = Robolectric.setupActivity(AlarmAct.class);
		final TextView count = (TextView) a.findViewById(R.id.alarm_tv);
		OwnerCloud.until(() -> count.getText().toString().equals("告警: 1"));
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals("A01", ((DeviceWarningBean) lv.getAdapter().getItem(0)).code);

		a.findViewById(R.id.timelay).performClick();
		// The popup is found through the application shadow, which keeps track of the latest popup
		// window shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_total).performClick();
		OwnerCloud.until(() -> count.getText().toString().equals("告警: 2"));
		assertEquals("A01", ((DeviceWarningBean) lv.getAdapter().getItem(0)).code);
		assertEquals("F02", ((DeviceWarningBean) lv.getAdapter().getItem(1)).code);

		// two dates picked: yesterday to yesterday
		a.findViewById(R.id.timelay).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_date_range).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Computed at run time; on the first of a month, add rolls back to the previous month's
		// last day.
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_MONTH, -1);
		// Both pickers get the same day, so the range covers exactly one day.
		for (int id : new int[] {R.id.dp_start, R.id.dp_end}) {
			((DatePicker) d.findViewById(id)).updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
		}
		d.findViewById(R.id.btn_confirm).performClick();
		// Only F02 falls on that day, so a single row remains.
		OwnerCloud.until(() -> lv.getAdapter().getCount() == 1 && ((DeviceWarningBean) lv.getAdapter().getItem(0)).code.equals("F02"));
	}
}
