/*
 * Opens JIngxiaoshangAct for distributor uid 3 against VendorCloud. It checks that the refresh
 * runnable posted on the activity's handler is removed when the activity is destroyed. The test
 * waits until the refresh is queued, so the final assertFalse shows a removal rather than a
 * refresh that was never posted.
 */
package com.calmeto.smartclient.vender;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.calmeto.smartclient.VendorCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.CloudServer;

/** Job 29: a browsed distributor's overview, refreshed each minute while it is open. */
@RunWith(RobolectricTestRunner.class)
public class JIngxiaoshangActTest {

	@Test
	public void refreshEndsWithTheScreen() throws Exception {
		CloudServer server = VendorCloud.start();
		try {
			ActivityController<JIngxiaoshangAct> c = Robolectric.buildActivity(JIngxiaoshangAct.class,
					new Intent(RuntimeEnvironment.getApplication(), JIngxiaoshangAct.class).putExtra("uid", 3)).setup();
			JIngxiaoshangAct a = c.get();
			until(() -> a.handler.hasCallbacks(a.refreshRun));
			// The lifecycle must pass through pause and stop before destroy, as it would on a real
			// device.
			c.pause().stop().destroy();
			assertFalse(a.handler.hasCallbacks(a.refreshRun));
		} finally {
			// The server stops in finally even when an assertion fails.
			server.stop();
		}
	}
}
