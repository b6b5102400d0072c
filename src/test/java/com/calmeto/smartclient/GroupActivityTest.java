/*
 * Tests GroupActivity over the vendor stub cloud: moving accounts into a group, out of it, and
 * into a newly created group. The open helper passes the member uids and their count as extras and
 * waits for the two group rows. The tests then check the result and the uids the server's store
 * holds. The first test chains three screens, so each step starts from the store left by the one
 * before.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.CloudServer;

/** Jobs 24-25: accounts moved into a group, out of their group, and into a new group. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** GroupActivity for the members, with its groups loaded: "unclassified" and North. */
	private GroupActivity open(String members, String count) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
		i.putExtra(GroupActivity.EXTRA_MEMBERS, members);
		i.putExtra(GroupActivity.EXTRA_MEMBER_COUNT, count);
		GroupActivity a = Robolectric.buildActivity(GroupActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_group);
		// Two rows are expected: position 0 is unclassified and position 1 is North, which the
		// tests' click positions assume.
		until(() -> lv.getAdapter().getCount() == 2);
		return a;
	}

	private List<Integer> north() {
		// Store group 0 is North, and its uids start as [10].
		return server.store.groups.get(0).uids;
	}

	@Test
	public void moveIntoAndOutOfGroups() throws Exception {
		GroupActivity a = open("11,12", "2");
		ListView lv = (ListView) a.findViewById(R.id.lv_group);
		// Position 1 is North. Uids 11 and 12 join 10, and the screen finishes with RESULT_OK.
		lv.performItemClick(null, 1, 1);
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(List.of(10, 11, 12), north());

		// Picking position 0, unclassified, for uid 10 takes it out of North and leaves [11, 12].
		GroupActivity b = open("10", "1");
		((ListView) b.findViewById(R.id.lv_group)).performItemClick(null, 0, 0);
		until(b::isFinishing);
		assertEquals(List.of(11, 12), north());

		GroupActivity c = open("11", "1");
		// The new group lands at store index 2, after the two seeded groups, and uid 11 moves into
		// it out of North.
		c.findViewById(R.id.ll_new_group).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_group_name)).setText("West");
		d.findViewById(R.id.btn_confirm).performClick();
		until(c::isFinishing);
		assertEquals("West", server.store.groups.get(2).name);
		assertEquals(List.of(11), server.store.groups.get(2).uids);
		assertEquals(List.of(12), north());
	}

	@Test
	public void accountOfAnotherVendorIsNotMoved() throws Exception {
		// Account 20 sits in store group 1, which is not this vendor's group. The move is refused,
		// the screen stays open, and North keeps [10].
		GroupActivity a = open("20", "1");
		((ListView) a.findViewById(R.id.lv_group)).performItemClick(null, 1, 1);
		String fail = RuntimeEnvironment.getApplication().getString(R.string.group_member_move_failed);
		until(() -> ShadowToast.getTextOfLatestToast() != null && fail.equals(ShadowToast.getTextOfLatestToast().toString()));
		assertFalse(a.isFinishing());
		assertEquals(List.of(10), north());
		assertTrue(server.store.groups.get(1).uids.contains(20));
	}
}
