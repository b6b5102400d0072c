/*
 * Checks the vendor plant fragment against a CloudServer that is started before each test and
 * stopped after it. Each test hosts the fragment itself, so the second one can change server.store
 * first and the very first load already sees those changes. The first test follows the header
 * counters, the list rows, a status filter, a sort choice and the opening of a plant. The last
 * assertion reads the server session under the stored token. The second test covers plants with
 * missing data and an open that the server refuses.
 */
package com.calmeto.smartclient.fragment;

import static com.calmeto.smartclient.OwnerCloud.until;
import static com.calmeto.smartclient.VendorCloud.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.VendorCloud;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.CloudServer;

/** Jobs 2-6: the vendor's plants counted by status, listed, filtered, sorted and opened as their owner. */
@RunWith(RobolectricTestRunner.class)
public class VenderplantfagTest {

	private CloudServer server;
	private ListView lv;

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

	/** The name on list row i (after the header). */
	private String name(int i) {
		// Adapter position 0 is the header, so plant rows start at 1.
		return text(lv.getAdapter().getView(i, null, lv), R.id.plantname);
	}

	@Test
	public void countsListFilterSortOpen() throws Exception {
		FragmentActivity act = VendorCloud.host(new Venderplantfag());
		lv = (ListView) act.findViewById(R.id.listview);
		View view = lv.getRootView();
		// The test waits for both the total counter and the list size: 4 is the header plus three
		// plants.
		until(() -> text(view, R.id.allplantsums).equals("3") && lv.getAdapter().getCount() == 4);
		assertEquals("1", text(view, R.id.gzplantsums));
		// 33.3% is one plant out of the three, shown with one decimal.
		assertEquals("33.3%", text(view, R.id.lx_plant_percent));
		assertEquals("Alpha Farm", name(1));
		assertEquals("Gamma Shed", name(3));
		View row = lv.getAdapter().getView(2, null, lv);
		// Energy carries a kWh suffix and profit a ¥ prefix, each with one decimal.
		assertEquals("12.5kWh", text(row, R.id.today_fdl));
		assertEquals("¥5.0", text(row, R.id.today_sy));

		view.findViewById(R.id.status_lay).performClick();
		// Status option 2 leaves one plant, so the count is header plus one.
		pick(2);
		until(() -> lv.getAdapter().getCount() == 2 && name(1).equals("Alpha Farm"));
		view.findViewById(R.id.status_lay).performClick();
		// Option 0 brings all three plants back before the sort is tried.
		pick(0);
		until(() -> lv.getAdapter().getCount() == 4);
		view.findViewById(R.id.paixu_lay).performClick();
		// Sort option 3 puts Beta Roof first and Alpha Farm last.
		pick(3);
		until(() -> lv.getAdapter().getCount() == 4 && name(1).equals("Beta Roof") && name(3).equals("Alpha Farm"));

		// After the sort, row 1 is Beta Roof, whose qid is 101.
		lv.performItemClick(null, 1, 1);
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(PlantInformationAct.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("qid"));
		// The session behind the stored token now belongs to uid 10, so opening a plant has
		// switched the account to that plant's owner.
		assertEquals(10, server.store.sessions.get(SharedPreferencesUtils.getData(act, "token")).acct.uid);
	}

	/** Plants without a profit, a unit profit or an install date are listed; a refused open closes the wait. */
	@Test
	public void plantsLackingDataAndARefusedOpen() throws Exception {
		// These changes are made before hosting: plant 0 loses its profit object, plant 1 gets an
		// empty unit profit, and plant 2 gets no install date.
		server.store.plants.get(0).profit = null;
		server.store.plants.get(0).uid = 2; // Beta Roof is the vendor's own: it cannot be opened as its owner
		server.store.plants.get(1).profit.unitProfit = "";
		server.store.plants.get(2).install = null;
		FragmentActivity act = VendorCloud.host(new Venderplantfag());
		lv = (ListView) act.findViewById(R.id.listview);
		until(() -> lv.getAdapter().getCount() == 4 && !ShadowDialog.getLatestDialog().isShowing());
		// A missing profit and an empty unit profit both display as ¥0.0.
		assertEquals("¥0.0", text(lv.getAdapter().getView(1, null, lv), R.id.today_sy));
		assertEquals("¥0.0", text(lv.getAdapter().getView(2, null, lv), R.id.today_sy));
		assertEquals("", text(lv.getAdapter().getView(3, null, lv), R.id.install_time));

		// In the default order, row 2 is Beta Roof, the plant now owned by uid 2.
		lv.performItemClick(null, 2, 2);
		// The wait dialog shows as soon as the click happens. It closes when the refusal arrives,
		// and no activity is started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
