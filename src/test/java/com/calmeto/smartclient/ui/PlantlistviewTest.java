package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.OwnerCloud;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;

/** The plant list tab, hosted as HomeActivi hosts it (initview on each visit). */
@RunWith(RobolectricTestRunner.class)
public class PlantlistviewTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static String names(Plantlistview v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.data.size(); i++) b.append(i > 0 ? "," : "").append(v.data.get(i).getName());
		return b.toString();
	}

	@Test
	public void listsTheOwnersPlantsFilteredByStatusAndName() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		final Plantlistview v = new Plantlistview(a);
		a.setContentView(v);
		v.initview(a);
		OwnerCloud.until(() -> names(v).equals("Alpha Roof,Beta Farm,Gamma Shed"));
		ListView lv = (ListView) v.findViewById(R.id.lv);
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals("5.0kWh", ((TextView) row.findViewById(R.id.day_sum)).getText().toString());
		assertEquals("4.0kW", ((TextView) row.findViewById(R.id.simplegv_sum)).getText().toString());
		assertEquals("$7.5", ((TextView) row.findViewById(R.id.leiji_sum)).getText().toString());

		// the status pick: warning
		v.findViewById(R.id.plant_xiala).performClick();
		ListView pick = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		pick.performItemClick(null, 1, 1);
		OwnerCloud.until(() -> names(v).equals("Beta Farm"));
		lv.performItemClick(null, 1, 1);
		assertEquals("12", shadowOf(a).getNextStartedActivity().getStringExtra("qid"));
		assertEquals(4, SharedPreferencesUtils.getsum(a, "status"));

		// the search: a part of the name, among owner1's plants only
		EditText ed = (EditText) v.findViewById(R.id.queryplant_ed);
		ed.setText("alpha");
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		OwnerCloud.until(() -> names(v).equals("Alpha Roof"));
	}
}
