/*
 * Starts the server from devices/plant.json and signs in through OwnerCloud, so each device test
 * begins with a stored session. deviceTab opens plant 11 on its device tab and returns that view
 * once loading ends. pick chooses an entry from the popup list a click opens.
 */
package com.calmeto.smartclient;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.Plantdeviceview;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.CloudServer;
import stub.server.StubCloud;

/** Test helper of the device screens: the stand-in server with devices/plant.json (dates @0: today, @1: yesterday), signed in. */
public final class DeviceCloud {

	public static final String PN = "W0000000011234";

	/** The server, with the app's preferences holding a session of usr (token/secret, or ventoken/vensecret for vendors). */
	public static CloudServer start(String usr, String pwd, boolean vendor) throws Exception {
		// The server must be running before signIn, which sends the login to it.
		CloudServer server = StubCloud.start(StubCloud.data("/devices/plant.json"));
		OwnerCloud.signIn(usr, pwd, vendor);
		return server;
	}

	public static CloudServer start() throws Exception {
		// Signs in as owner1, the plant owner most device tests use.
		return start("owner1", "pw1", false);
	}

	/** PlantInformationAct of plant 11 as Plantlistview starts it, on its device tab once the inverter rows are loaded. */
	public static Plantdeviceview deviceTab() throws Exception {
		PlantInformationAct act = PlantDetail.open("11", 0).get();
		act.findViewById(R.id.radio4).performClick();
		// The device tab shows a progress dialog while rows load, and its closing marks them
		// loaded.
		OwnerCloud.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return act.findViewById(R.id.Plantdeviceview);
	}

	/** Picks entry pos of the popup list that the click on view id opens. */
	public static void pick(View v, int id, int pos) {
		v.findViewById(id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, pos, pos);
	}
}
