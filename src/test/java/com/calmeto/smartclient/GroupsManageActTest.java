/*
 * Tests the vendor's group list on GroupsManageAct against the stub cloud. Each change goes
 * through a name or confirm dialog, then waits for the list to reload from the server. The name,
 * enter and toast helpers read a row, fill in the latest dialog, and read the latest toast. The
 * tests cover adding, renaming and deleting. They check that a dialog opened while a reload is
 * pending still acts on its own group. They also check that duplicate and blank names are refused.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Job 23: the vendor's groups added, renamed and deleted on GroupsManageAct, and the names it refuses. */
@RunWith(RobolectricTestRunner.class)
public class GroupsManageActTest {

	private CloudServer server;
	private GroupsManageAct act;
	private ListView lv;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
		act = Robolectric.buildActivity(GroupsManageAct.class).setup().get();
		lv = (ListView) act.findViewById(R.id.lv_group);
		// Only North is listed at first, although the store also holds a group at index 1. New
		// groups therefore land at store index 2.
		until(() -> lv.getAdapter().getCount() == 1);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String name(int row) {
		// Reads the name from a freshly built view for the row, not from the one on screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_group_name)).getText().toString();
	}

	/** Types a name into the latest dialog and confirms it. */
	private void enter(String name, int confirm) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_group_name)).setText(name);
		d.findViewById(confirm).performClick();
	}

	private String toast() {
		// getTextOfLatestToast is null before any toast, so null is passed through instead of
		// calling toString on it.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void addRenameDelete() throws Exception {
		act.findViewById(R.id.ll_new_group).performClick();
		// The name is expected back unchanged, ampersand and spaces included.
		enter("South & West", R.id.btn_confirm);
		until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("South & West", name(1));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_edit).performClick();
		enter("East", R.id.btn_confirm);
		until(() -> name(1).equals("East"));
		// The renamed group is the one added above, which sits at store index 2.
		assertEquals("East", server.store.groups.get(2).name);

		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		until(() -> lv.getAdapter().getCount() == 1);
		// The delete asks for confirmation first. After btn_ok the row goes away, and North is
		// left at row 0.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_delete_success), toast());
		assertEquals("North", name(0));
	}

	/** A rename or delete dialog opened while a reload is pending acts on its row's group once the reload has come. */
	@Test
	public void dialogsOpenedBeforeAReloadKeepTheirGroup() throws Exception {
		act.findViewById(R.id.ll_new_group).performClick();
		enter("South", R.id.btn_confirm);
		until(() -> lv.getAdapter().getCount() == 2);
		// South's delete is confirmed, and the rename dialog is opened on row 0 while both rows
		// still show, before the reload has come.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_edit).performClick();
		until(() -> lv.getAdapter().getCount() == 1);
		// The name is entered after the reload has replaced the rows, and the dialog must still
		// rename North.
		enter("East", R.id.btn_confirm);
		until(() -> name(0).equals("East"));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_edit).performClick();
		enter("West", R.id.btn_confirm);
		// The delete dialog is opened before the rename's reload arrives, so its confirmation must
		// still delete the group now named West.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
		until(() -> name(0).equals("West"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The only group is deleted, which leaves an empty list.
		until(() -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void duplicateOrEmptyNameIsRefused() throws Exception {
		act.findViewById(R.id.ll_new_group).performClick();
		// A name equal to an existing group is refused with group_add_fail_tip, and the dialog
		// stays open for another name.
		enter("North", R.id.btn_confirm);
		String fail = RuntimeEnvironment.getApplication().getString(R.string.group_add_fail_tip);
		until(() -> fail.equals(toast()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		enter("  ", R.id.btn_confirm);
		// A blank name gets group_name_not_empty_tip at once, without a wait.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.group_name_not_empty_tip), toast());

		act.findViewById(R.id.ll_new_group).performClick();
		enter("South", R.id.btn_confirm);
		until(() -> lv.getAdapter().getCount() == 2);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_edit).performClick();
		// Renaming to an existing name fails with sub_info_set_failed. The store keeps South and
		// stays at three groups.
		enter("North", R.id.btn_confirm);
		String editFail = RuntimeEnvironment.getApplication().getString(R.string.sub_info_set_failed);
		until(() -> editFail.equals(toast()));
		assertEquals("South", server.store.groups.get(2).name);
		assertEquals(3, server.store.groups.size());
	}
}
