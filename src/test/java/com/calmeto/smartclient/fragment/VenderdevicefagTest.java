/*
 * Checks the vendor device fragment end to end against a CloudServer that is started before each
 * test and stopped after it. The fragment is hosted through VendorCloud, and the test reads its
 * header counters and list rows straight from the views and the adapter. Replies arrive
 * asynchronously, so each step waits with until, and row() wraps the usual wait for a given count
 * and first row. Filters are changed by clicking a header control and then calling pick with an
 * option index. The second test also adds devices to the server store and calls onLoadMore by hand
 * to page past the first load.
 */
package com.calmeto.smartclient.fragment;

import static com.calmeto.smartclient.OwnerCloud.until;
import static com.calmeto.smartclient.VendorCloud.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.NibainqiinfoAct;
import com.calmeto.smartclient.VendorCloud;
import com.calmeto.smartclient.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.server.CloudServer;
import stub.server.Store;

/** Jobs 7-11: the vendor's devices counted by status, listed with plant and user, filtered, searched and opened. */
@RunWith(RobolectricTestRunner.class)
public class VenderdevicefagTest {

	/**
	 * A new server per test means edits to server.store stay inside the test that makes them.
	 */
	private CloudServer server;
	private FragmentActivity act;
	private View view;
	private ListView lv;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
		act = VendorCloud.host(new Venderdevicefag());
		// The root view holds the counters and the search controls, which sit outside the list
		// itself.
		view = act.findViewById(R.id.listview).getRootView();
		lv = (ListView) act.findViewById(R.id.listview);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for a list of n rows (after the header) whose first row is sn, and returns that row. */
	private View row(int n, String sn) throws Exception {
		// The count is n + 1 because adapter position 0 is a header. Requiring a non-empty plant
		// text makes the wait end only once the row has been filled in, not just when it has been
		// created.
		until(() -> lv.getAdapter().getCount() == n + 1 && lv.getAdapter().getView(1, null, lv) != null
				&& text(lv.getAdapter().getView(1, null, lv), R.id.sn).equals(sn) && text(lv.getAdapter().getView(1, null, lv), R.id.plant).length() > 0);
		return lv.getAdapter().getView(1, null, lv);
	}

	@Test
	public void countsListFilterSearchOpen() throws Exception {
		View r = row(1, "INV-B1");
		assertEquals("Beta Roof", text(r, R.id.yonghu));
		assertEquals("owner_b", text(r, R.id.plant));
		// These four counters add up to 2 + 1 + 1 + 1 = 5, and the asserted 40.0% equals 2 out of
		// those 5.
		assertEquals("2", text(view, R.id.zcsums));
		assertEquals("1", text(view, R.id.jgsums));
		assertEquals("1", text(view, R.id.gzsums));
		assertEquals("1", text(view, R.id.lxsums));
		assertEquals("40.0%", text(view, R.id.zcbi));

		view.findViewById(R.id.device_typle).performClick();
		// Picking option 1 reloads the list, so row() waits for INV-A1 instead of reading the
		// adapter at once.
		pick(1);
		r = row(1, "INV-A1");
		assertEquals("Alpha Farm", text(r, R.id.yonghu));
		assertEquals("owner_a", text(r, R.id.plant));

		view.findViewById(R.id.check_typle).performClick();
		pick(0);
		((EditText) view.findViewById(R.id.edtext)).setText("W00");
		view.findViewById(R.id.sousuo).performClick();
		row(1, "INV-A1");
		((EditText) view.findViewById(R.id.edtext)).setText("W003");
		view.findViewById(R.id.sousuo).performClick();
		// A count of 1 means the header alone, with no matching device rows.
		until(() -> lv.getAdapter().getCount() == 1);

		view.findViewById(R.id.device_typle).performClick();
		// The search text W003 is still set, so switching to device type option 2 brings up
		// INV-C1.
		pick(2);
		row(1, "INV-C1");
		// Position 1 is the first device row under the header.
		lv.performItemClick(null, 1, 1);
		// The activity may be started only after asynchronous work finishes, so the test waits
		// before it takes the intent.
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(NibainqiinfoAct.class.getName(), i.getComponent().getClassName());
		assertEquals("INV-C1", i.getStringExtra("devicesn"));
		// The pn, code and address extras carry INV-C1's record from the server, passed on as
		// strings.
		assertEquals("W003", i.getStringExtra("devicepn"));
		assertEquals("512", i.getStringExtra("devicecode"));
		assertEquals("1", i.getStringExtra("deviceaddr"));
	}

	/** Choosing the search field shows no wait; pulling for more after the last page ends the loading. */
	@Test
	public void searchFieldAndLastPage() throws Exception {
		row(1, "INV-B1");
		view.findViewById(R.id.check_typle).performClick();
		pick(1);
		// Idling runs the tasks already posted to the main looper, so a dialog shown by the pick
		// would be showing by the time of the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Ten more devices for the same plant and user are added straight to the store after the
		// first load. They only show up on the next request.
		for (int i = 3; i <= 12; i++) {
			Store.Device d = new Store.Device();
			d.pn = "W001";
			d.devcode = 512;
			d.devaddr = i;
			d.sn = "INV-B" + i;
			d.pid = 101;
			d.uid = 10;
			server.store.devices.add(d);
		}
		view.findViewById(R.id.device_typle).performClick();
		pick(0);
		// A count of 11 is the header plus a first page of ten rows. The single load that follows
		// adds one more row.
		until(() -> lv.getAdapter().getCount() == 11);
		Venderdevicefag f = (Venderdevicefag) act.getSupportFragmentManager().findFragmentByTag(Venderdevicefag.class.getName());
		// The private loading flag is reached by reflection, so the test can act out a pull-up
		// without any touch events.
		Field loading = XListView.class.getDeclaredField("loading");
		loading.setAccessible(true);
		// as XListView does when pulled up at its end: it marks itself loading and calls onLoadMore
		loading.set(lv, true);
		f.onLoadMore();
		// Advancing the looper 200 ms lets any delayed posts from the load run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The load is complete only when the extra row is in (count 12) and the fragment has
		// cleared the flag.
		until(() -> lv.getAdapter().getCount() == 12 && !loading.getBoolean(lv));
		// A second pull after the last page must still clear the loading flag, and it must leave
		// the count at 12.
		loading.set(lv, true);
		f.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(loading.getBoolean(lv));
		assertEquals(12, lv.getAdapter().getCount());
	}
}
