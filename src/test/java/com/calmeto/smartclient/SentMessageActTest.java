/*
 * Tests SentMessageAct on the owner server. An email receiver is entered in its panel and sent,
 * then a phone receiver. After each, the server's receivers list is read back as uid:mobile/email
 * entries joined by spaces. Both values contain plus signs, which must reach the server unchanged.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.CloudServer;
import stub.server.Store;

/** Alarm receivers (an address and a number with plus signs), opened from the "me" page with no extras. */
@RunWith(RobolectricTestRunner.class)
public class SentMessageActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String receivers() {
		StringBuilder b = new StringBuilder();
		synchronized (server.store) {
			for (Store.Receiver r : server.store.receivers) b.append(r.uid).append(':').append(r.mobile).append('/').append(r.email).append(' ');
		}
		// trim drops the space after the last entry; an empty list gives an empty string.
		return b.toString().trim();
	}

	@Test
	public void emailAndPhoneReceiversAreAddedFromTheirPanels() throws Exception {
		SentMessageAct a = Robolectric.setupActivity(SentMessageAct.class);
		a.findViewById(R.id.email_lay).performClick();
		((EditText) a.findViewById(R.id.email_ed)).setText("alarm+pv@example.com");
		a.findViewById(R.id.emailok).performClick();
		// Waits first for the server's store, then for the screen: lay1 is visible again once the
		// reply has been handled.
		OwnerCloud.until(() -> receivers().equals("1:/alarm+pv@example.com"));
		OwnerCloud.until(() -> a.findViewById(R.id.lay1).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.duanxin_lay).performClick();
		((EditText) a.findViewById(R.id.duanxin_ed)).setText("+8613911112222");
		a.findViewById(R.id.duanxinok).performClick();
		// The phone receiver follows the email one in the list, also under uid 1.
		OwnerCloud.until(() -> receivers().equals("1:/alarm+pv@example.com 1:+8613911112222/"));
		OwnerCloud.until(() -> a.findViewById(R.id.lay1).getVisibility() == View.VISIBLE);
	}
}
