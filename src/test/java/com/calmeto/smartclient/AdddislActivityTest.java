/*
 * Adds accounts through AdddislActivity as the signed-in vendor and then checks the store. Each
 * test gets a fresh VendorCloud server, and Utils.vcode is set before any activity is built. The
 * add helper fills all five fields with matching passwords, so only the name decides the outcome.
 * A successful add finishes the activity, which is what the tests wait on; a refused one leaves it
 * open with the defailt toast.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.CloudServer;
import stub.server.Store;

/** Job 26: a plant owner and a distributor added under the vendor, who can then log in; a taken name is refused. */
@RunWith(RobolectricTestRunner.class)
public class AdddislActivityTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
		// Set before any activity is built; with this value the new distributor is stored with the
		// single vcode V001, as ownerAndDistributorAdded checks.
		Utils.vcode = "V001,";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** As the accounts page starts it (usertyple true on the distributor tab), filled in and confirmed. */
	private AdddislActivity add(boolean dist, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdddislActivity.class).putExtra("usertyple", dist);
		AdddislActivity a = Robolectric.buildActivity(AdddislActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.nameed)).setText(name);
		((EditText) a.findViewById(R.id.passed)).setText("secret1");
		((EditText) a.findViewById(R.id.makesure_pass)).setText("secret1");
		((EditText) a.findViewById(R.id.emailed)).setText("n@x.com");
		((EditText) a.findViewById(R.id.phoneed)).setText("13900000000");
		// The reply arrives later, so callers wait with until before they check anything.
		a.findViewById(R.id.sure).performClick();
		return a;
	}

	@Test
	public void ownerAndDistributorAdded() throws Exception {
		AdddislActivity a = add(false, "new owner");
		until(a::isFinishing);
		Store.Account o = server.store.account("new owner");
		assertEquals(0, o.role);
		// Role 0 with parent 2 is what the store records for a plant owner added under this
		// vendor.
		assertEquals(2, o.parent);
		// Signing in with the typed password proves it was stored as entered.
		assertEquals("WS_ERR_NONE", OwnerCloud.auth("new owner", "secret1").optString("desc"));

		AdddislActivity d = add(true, "dist2");
		until(d::isFinishing);
		assertEquals(List.of("V001"), server.store.account("dist2").dist.vcode);
		assertEquals(2, server.store.account("dist2").role);
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		AdddislActivity a = add(false, "owner_b");
		String fail = RuntimeEnvironment.getApplication().getString(R.string.defailt);
		until(() -> ShadowToast.getTextOfLatestToast() != null && fail.equals(ShadowToast.getTextOfLatestToast().toString()));
		assertFalse(a.isFinishing());
		// The store still holds 7 accounts, so the refused name added nothing.
		assertEquals(7, server.store.accounts.size());
	}
}
