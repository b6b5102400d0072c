/*
 * Drives AddcollectAct against the server DeviceCloud starts and checks what each ok click leaves
 * in the server's store. Each test starts its own server, and stop shuts down the one that test
 * opened. Each call to ok is followed by a wait for a toast, so every returned text is the reply
 * to that click. A second ok with the same PN must give pn_exit, which shows the server refuses a
 * duplicate collector.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;
import stub.server.Store;

/** Jobs 11-12: a collector added to a plant (PN from the scanner, as PlantInformationAct starts it) or to a distributor's stock. */
@RunWith(RobolectricTestRunner.class)
public class AddcollectActTest {

	/**
	 * Assigned inside each test rather than in a Before method, because the distributor test signs
	 * in with a different account.
	 */
	private CloudServer server;

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** Clicks ok and returns the toast the reply gives. */
	private String ok(AddcollectAct act) throws Exception {
		// Without the reset, an earlier toast would end the wait at once and this click's reply
		// would be missed.
		ShadowToast.reset();
		act.findViewById(R.id.okbtn).performClick();
		OwnerCloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownerAddsScannedCollectorToPlantOnce() throws Exception {
		server = DeviceCloud.start();
		Intent i = new Intent().putExtra("code", "W0000000099999").putExtra("id", "11");
		AddcollectAct act = Robolectric.buildActivity(AddcollectAct.class, i).setup().get();
		assertEquals("W0000000099999", ((EditText) act.findViewById(R.id.pn_edt)).getText().toString());
		((EditText) act.findViewById(R.id.name_edt)).setText("Roof B");
		assertEquals(act.getString(R.string.success), ok(act));
		// The newest collector is the last in the store's list, here tied to plant 11 and uid 1 of
		// the signed-in owner.
		Store.Collector c = server.store.collectors.get(server.store.collectors.size() - 1);
		assertEquals("W0000000099999 Roof B 11 1", c.pn + " " + c.alias + " " + c.pid + " " + c.uid);
		assertEquals(act.getString(R.string.pn_exit), ok(act));
	}

	@Test
	public void ownerCannotAddToAnotherOwnersPlant() throws Exception {
		server = DeviceCloud.start();
		Intent i = new Intent().putExtra("code", "W0000000099999").putExtra("id", "12");
		AddcollectAct act = Robolectric.buildActivity(AddcollectAct.class, i).setup().get();
		assertEquals(act.getString(R.string.defailt), ok(act));
	}

	@Test
	public void distributorAddsTypedCollectorToStockOnce() throws Exception {
		server = DeviceCloud.start("dist1", "dpw", true);
		AddcollectAct act = Robolectric.buildActivity(AddcollectAct.class, new Intent().putExtra("dislist", "dislist")).setup().get();
		// The first click, made with pn_edt still empty, gets the activity's empty-PN toast text.
		assertEquals("PN号不能为空", ok(act));
		((EditText) act.findViewById(R.id.pn_edt)).setText("H0000000077777");
		assertEquals(act.getString(R.string.success), ok(act));
		Store.Collector c = server.store.collectors.get(server.store.collectors.size() - 1);
		// A stock collector is stored with pid 0, meaning no plant, and uid 3, the account that
		// was signed in.
		assertEquals("H0000000077777 3 0", c.pn + " " + c.uid + " " + c.pid);
		assertEquals(act.getString(R.string.pn_exit), ok(act));
	}
}
