/*
 * Hosts Venderalarmfag on vendor1's data and checks its warning count and list as filters are
 * stacked one on another. Of the five warnings in the data, four belong to vendor1's accounts; the
 * fifth is vendor2's. Each filter is chosen by opening its spinner and picking a row with
 * VendorCloud.pick.
 */
package com.calmeto.smartclient.fragment;

import static com.calmeto.smartclient.OwnerCloud.until;
import static com.calmeto.smartclient.VendorCloud.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.VendorCloud;
import com.calmeto.smartclient.vender.MonthAlarmAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.CloudServer;

/** The alarms tab: the warnings of the vendor's plants, newest first, filtered, searched; the month statistics opened. */
@RunWith(RobolectricTestRunner.class)
public class VenderalarmfagTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listFilterSearch() throws Exception {
		FragmentActivity act = VendorCloud.host(new Venderalarmfag());
		ListView lv = (ListView) act.findViewById(R.id.listview);
		View view = lv.getRootView();
		until(() -> text(view, R.id.jinggaosum).equals("4"));
		// The adapter counts one row more than there are warnings, so warning rows start at 1.
		assertEquals(5, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("INV-A1", text(first, R.id.nameiv));
		// The handled E01 warning at 10:00 is the newest of the four, ahead of the 09:00 and 08:00
		// warnings and last month's.
		assertEquals(VendorCloud.M + "-01 10:00:00", text(first, R.id.time));
		assertEquals("已处理", text(first, R.id.clearstatus));

		view.findViewById(R.id.chuli_typle).performClick();
		pick(1);
		// Option 1 of the handling filter keeps the three unhandled warnings.
		until(() -> text(view, R.id.jinggaosum).equals("3"));
		view.findViewById(R.id.status_typle).performClick();
		pick(2);
		// Option 2 of the status filter then leaves only E01, the level-1 warning.
		until(() -> text(view, R.id.jinggaosum).equals("1"));
		assertEquals("代码:E01", text(lv.getAdapter().getView(1, null, lv), R.id.codetv));

		view.findViewById(R.id.status_typle).performClick();
		pick(0);
		((EditText) view.findViewById(R.id.queryedt)).setText("MET");
		view.findViewById(R.id.toprightview).performClick();
		// With the status filter back on all, the search for MET finds the meter's unhandled
		// warning from last month; the handling filter still applies.
		until(() -> text(view, R.id.jinggaosum).equals("1") && lv.getAdapter().getCount() == 2
				&& text(lv.getAdapter().getView(1, null, lv), R.id.nameiv).equals("MET-B1"));
		view.findViewById(R.id.device_typle).performClick();
		pick(1);
		// Device option 1 does not match MET-B1 (devcode 1024), so nothing is left and the empty
		// tip shows.
		until(() -> text(view, R.id.jinggaosum).equals("0"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.tv_no_alarm_tip).getVisibility());

		view.findViewById(R.id.topleftview).performClick();
		assertEquals(MonthAlarmAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
