/*
 * Tests QRcodeLoginMainActivity on the owner server. A QR key is issued straight into the server's
 * store, and the screen is started with the scanned code. The test then polls the key's state in
 * store.qrKeys, which reads as accepted: or confirmed: followed by an account number.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;
import stub.server.OwnerActions;

/** Web login by QR code, started as HomeActivi starts it after a scan (extras code and dat). */
@RunWith(RobolectricTestRunner.class)
public class QRcodeLoginMainActivityTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String state(String key) {
		// Locks on server.store while reading qrKeys, since the server writes it from its own
		// threads.
		synchronized (server.store) {
			return server.store.qrKeys.get(key);
		}
	}

	@Test
	public void webLoginIsAcceptedThenConfirmedForTheScanningAccount() throws Exception {
		String code = OwnerActions.issueQrKey(server.store);
		// The key is everything after the first key= in the code, e.g. a code ending key=abc gives
		// abc.
		final String key = code.substring(code.indexOf("key=") + 4);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QRcodeLoginMainActivity.class).putExtra("code", code)
				.putExtra("dat", SharedPreferencesUtils.getData(RuntimeEnvironment.getApplication(), "dat"));
		final QRcodeLoginMainActivity a = Robolectric.buildActivity(QRcodeLoginMainActivity.class, i).setup().get();
		// Starting the screen alone moves the key to accepted for account 1, owner1.
		OwnerCloud.until(() -> "accepted:1".equals(state(key)));
		a.findViewById(R.id.btn_login).performClick();
		// Finishing shows the confirm reply was handled, so the state can be read without another
		// wait.
		OwnerCloud.until(() -> a.isFinishing());
		assertEquals("confirmed:1", state(key));
	}

	/** A vendor's scan (isvenser) is signed with the vendor's session even when dat is not valid JSON. */
	@Test
	public void vendorScanWithoutValidDatIsSignedAsTheVendor() throws Exception {
		// The vendor session is stored under ventoken and vensecret, beside owner1's token and
		// secret.
		OwnerCloud.signIn("vendor1", "vpw", true);
		String code = OwnerActions.issueQrKey(server.store);
		final String key = code.substring(code.indexOf("key=") + 4);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QRcodeLoginMainActivity.class).putExtra("code", code)
				.putExtra("isvenser", true).putExtra("dat", "");
		Robolectric.buildActivity(QRcodeLoginMainActivity.class, i).setup();
		OwnerCloud.until(() -> state(key).startsWith("accepted:"));
		// accepted:2 names account 2, the vendor, not owner1's account 1.
		assertEquals("accepted:2", state(key));
	}
}
