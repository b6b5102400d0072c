/*
 * Opens plant 11 through PlantDetail against a fresh CloudServer and switches to the alarm tab
 * with radio5. The test then reads the adapter rows of Plantalarmview. The second test replaces
 * the stored token before the tab loads, so the request fails; it then checks the failure toast
 * and that the list is empty.
 */
package com.calmeto.smartclient.ui;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.PlantDetail;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** The alarm tab: today's warnings of the plant, newest first. */
@RunWith(RobolectricTestRunner.class)
public class PlantalarmviewTest {

	private CloudServer server;
	private PlantInformationAct act;

	@Before
	public void start() throws Exception {
		server = PlantDetail.start();
		// get() returns the started PlantInformationAct for plant 11, opened on tab 0.
		act = PlantDetail.open("11", 0).get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTodaysWarningsOfThePlant() throws Exception {
		// The alarm tab loads its warnings only once it has been selected.
		act.findViewById(R.id.radio5).performClick();
		Plantalarmview view = (Plantalarmview) act.findViewById(R.id.Plantalarmview);
		assertEquals(View.VISIBLE, view.getVisibility());
		until(() -> view.getAdapter().getCount() == 2);
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("INV1 A01 Grid over-voltage 逆变器 未处理", text(row, R.id.name) + " " + text(row, R.id.code) + " "
				+ text(row, R.id.info_tv) + " " + text(row, R.id.devcice_typletv) + " " + text(row, R.id.status));
		// The start time is today's date followed by the time of the warning.
		assertEquals(PlantDetail.today + " 10:15:00", text(row, R.id.starttime_tv));
		row = view.getAdapter().getView(1, null, view);
		assertEquals("MET1 M02 电表 已处理", text(row, R.id.name) + " " + text(row, R.id.code) + " "
				+ text(row, R.id.devcice_typletv) + " " + text(row, R.id.status));
	}

	@Test
	public void serverErrorShowsFailure() throws Exception {
		// The server does not accept this token, so the tab's request fails and its list stays
		// empty.
		SharedPreferencesUtils.setData(act, "token", "expired");
		act.findViewById(R.id.radio5).performClick();
		until(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((Plantalarmview) act.findViewById(R.id.Plantalarmview)).getAdapter().getCount());
	}
}
