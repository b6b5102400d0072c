/*
 * Tests VenderedadminAct, the bulk page for a list of accounts, opened the way the accounts page
 * opens it: by list type and, for a group, by the group's id. Each test waits for the list to load
 * from the CloudServer, selects rows and runs an action. It then checks the server's store, the
 * list and the result code given back to the caller.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Job 21: accounts of a list disabled in bulk, taken out of their group, or sent to GroupActivity. */
@RunWith(RobolectricTestRunner.class)
public class VenderedadminActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** As the accounts page starts it for a result, with its list loaded. */
	private VenderedadminAct open(int type, String group, int rows) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VenderedadminAct.class);
		i.putExtra("com.calmeto.smartclient.VenderedadminAct.EXTRA_TYPE", type);
		// The group id is added only when one is given; type 1 runs without it.
		if (group != null) i.putExtra("com.calmeto.smartclient.VenderedadminAct.EXTRA_GROUP_ID", group);
		VenderedadminAct a = Robolectric.buildActivity(VenderedadminAct.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_vender_admin);
		// Rows arrive with the server reply, so the list is awaited until it reaches the expected
		// size before the page is returned.
		until(() -> lv.getAdapter().getCount() == rows);
		return a;
	}

	private static String name(VenderedadminAct a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.lv_vender_admin);
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void ungroupedOwnersDisabledTogether() throws Exception {
		// Type 1 lists vendor1's ungrouped owners: owner_a (11, under dist1) and owner_c (12).
		// owner_b is in North and is left out, so there are 2 rows.
		VenderedadminAct a = open(1, null, 2);
		assertEquals("owner_a", name(a, 0));
		a.findViewById(R.id.ll_off).performClick();
		// With nothing selected the toast appears at once, before any request is sent.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_account_selected), ShadowToast.getTextOfLatestToast().toString());
		a.findViewById(R.id.rl_select_all).performClick();
		a.findViewById(R.id.ll_off).performClick();
		// owner_c starts out disabled in the data; the result code is part of the wait because it
		// is not set until the page has finished.
		until(() -> !server.store.account(11).enable && !server.store.account(12).enable && shadowOf(a).getResultCode() == Activity.RESULT_OK);
		assertTrue(server.store.account(10).enable);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void groupMemberRemovedOrMoved() throws Exception {
		// Type 3 with id 1 lists group North, whose only member is owner_b.
		VenderedadminAct a = open(3, "1", 1);
		assertEquals("owner_b", name(a, 0));
		((ListView) a.findViewById(R.id.lv_vender_admin)).performItemClick(null, 0, 0);
		a.findViewById(R.id.ll_moveto).performClick();
		Intent move = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(GroupActivity.class.getName(), move.getComponent().getClassName());
		// Both values go as strings: the selected uid and how many accounts were chosen.
		assertEquals("10", move.getStringExtra(GroupActivity.EXTRA_MEMBERS));
		assertEquals("1", move.getStringExtra(GroupActivity.EXTRA_MEMBER_COUNT));

		a.findViewById(R.id.ll_delete).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_vender_admin);
		// North is the first entry in the data's groups list, hence get(0).
		until(() -> server.store.groups.get(0).uids.isEmpty() && lv.getAdapter().getCount() == 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
