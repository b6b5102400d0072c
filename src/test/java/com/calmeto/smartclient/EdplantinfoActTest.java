/*
 * Drives the plant screen's info tab against the stub cloud. Each test taps a row, fills in the
 * editor activity that row starts and confirms it, then checks the toast, the stored plant and
 * what the tab shows. The setup and the edit helper share the server, the plant controller and the
 * info view, so edit only works after start has switched to the info tab and the first values have
 * arrived.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.Plantinfoview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Editing one field of the plant, opened from its row on the info tab. */
@RunWith(RobolectricTestRunner.class)
public class EdplantinfoActTest {

	private CloudServer server;
	private ActivityController<PlantInformationAct> plant;
	private Plantinfoview info;

	@Before
	public void start() throws Exception {
		// The server is kept so that stop can end it and the tests can read its store directly.
		server = PlantDetail.start();
		plant = PlantDetail.open("11", 0);
		// radio1 selects the info tab before the Plantinfoview is looked up and waited on.
		plant.get().findViewById(R.id.radio1).performClick();
		info = (Plantinfoview) plant.get().findViewById(R.id.Plantinfoview);
		// Waits for the stored capacity 10.0, so every edit starts from loaded data and not from
		// an empty tab.
		until(() -> ((TextView) info.findViewById(R.id.roomtv)).getText().toString().equals("10.0"));
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private EdplantinfoAct edit(int row, String value) throws Exception {
		info.findViewById(row).performClick();
		// The row's tap only records an Intent with Robolectric, so the editor is built from that
		// Intent to receive the same extras.
		EdplantinfoAct ed = Robolectric.buildActivity(EdplantinfoAct.class, shadowOf(plant.get()).getNextStartedActivity()).setup().get();
		((EditText) ed.findViewById(R.id.edtext)).setText(value);
		ed.findViewById(R.id.surebtn).performClick();
		return ed;
	}

	@Test
	public void editedFieldIsStoredAndShownOnReturn() throws Exception {
		EdplantinfoAct ed = edit(R.id.linlay2, "12.5");
		assertEquals("装机容量", ((TextView) ed.findViewById(R.id.title)).getText().toString());
		until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12.5", server.store.plants.get(0).nominalPower);
		edit(R.id.linlay8, "宁波");
		until(() -> "宁波".equals(server.store.plants.get(0).address.city));
		// Leaving the plant screen and coming back is what refreshes the tab, so 12.5 and the new
		// city have to come back from the server.
		plant.pause().stop().restart().start().resume();
		until(() -> ((TextView) info.findViewById(R.id.roomtv)).getText().toString().equals("12.5"));
		assertEquals("宁波", ((TextView) info.findViewById(R.id.citytv)).getText().toString());
	}

	@Test
	public void refusedValueShowsFailure() throws Exception {
		EdplantinfoAct ed = edit(R.id.linlay12, "two");
		until(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		// The text "two" is refused, so unitProfit keeps 2.0 and the editor stays open for another
		// try.
		assertEquals("2.0", server.store.plants.get(0).profit.unitProfit);
		assertFalse(ed.isFinishing());
	}
}
