/*
 * Hosts Venderadminfag in a plain activity with the vendor data and walks its controls in order:
 * the distributor and owner tabs, the add-account and manage controls, then the group tab with its
 * add dialog and manage page. Each control is pressed through tap, which first fails if the view
 * is hidden, has no width, or runs past either side of the screen.
 */
package com.calmeto.smartclient.fragment;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.GroupsManageAct;
import com.calmeto.smartclient.VendorCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.CloudServer;

/** Jobs 14-15, 20-22: the accounts tab, its tabs, manage and add controls reached by tapping on the screen. */
@RunWith(RobolectricTestRunner.class)
public class VenderadminfagTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** Taps v after checking that it lies wholly on the screen, as a user must see it to tap it. */
	private static void tap(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		int screen = v.getResources().getDisplayMetrics().widthPixels;
		// Only the horizontal bounds are checked; the message gives the view's id name, its left
		// edge and its width, and getResourceEntryName needs v to have an id.
		assertTrue(v.getResources().getResourceEntryName(v.getId()) + " at " + at[0] + "+" + v.getWidth(),
				v.isShown() && v.getWidth() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= screen);
		v.performClick();
	}

	private static int rows(ListView lv) {
		// getCount includes header and footer views, so they are subtracted to count only data
		// rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void tabsAndControlsOnScreen() throws Exception {
		FragmentActivity a = VendorCloud.host(new Venderadminfag());
		ListView owners = a.findViewById(R.id.yezhulistview), dists = a.findViewById(R.id.jingxiaolistview);
		until(() -> rows(owners) > 0 && rows(dists) > 0);
		// Running the main looper's queued work lets posted work such as layout finish, so the
		// views have sizes before tap measures them.
		shadowOf(Looper.getMainLooper()).idle();

		tap(a.findViewById(R.id.jingxiaos));
		assertEquals(View.VISIBLE, dists.getVisibility());
		tap(a.findViewById(R.id.topright_view));
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("usertyple", false));
		tap(a.findViewById(R.id.dianzhanyezhu));
		assertEquals(View.VISIBLE, owners.getVisibility());
		tap(a.findViewById(R.id.guanlitv));
		// Manage on the owner tab asks for VenderedadminAct with type 1, the ungrouped-owner list.
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("com.calmeto.smartclient.VenderedadminAct.EXTRA_TYPE", 0));

		tap(a.findViewById(R.id.tv_group));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.pull_refresh_expandable_list).getVisibility());
		tap(a.findViewById(R.id.iv_add_group));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog is dismissed so that it is not left open over the next tap.
		ShadowDialog.getLatestDialog().dismiss();
		tap(a.findViewById(R.id.iv_manage));
		assertEquals(GroupsManageAct.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
