/*
 * Tests SubadminorAct on the owner server. The sub-account count in sumstv starts at 1. An empty
 * form is refused on the client, and a filled form is accepted. The new account can then sign in,
 * and a second screen started afterwards must show a count of 2.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Sub-accounts, opened from the "me" page with no extras. */
@RunWith(RobolectricTestRunner.class)
public class SubadminorActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static void type(SubadminorAct a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void subAccountIsAddedAndCanSignIn() throws Exception {
		final SubadminorAct a = Robolectric.setupActivity(SubadminorAct.class);
		// Waits for the list reply, which sets sumstv to the starting count of 1.
		OwnerCloud.until(() -> ((TextView) a.findViewById(R.id.sumstv)).getText().toString().equals("1"));
		a.findViewById(R.id.addbtn).performClick();
		a.findViewById(R.id.finish).performClick();
		// The empty-name toast shows right on the click, before any request.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

		type(a, R.id.name_ed, "helper1");
		type(a, R.id.pass_ed, "hpw1");
		type(a, R.id.shouji_ed, "13700000007");
		type(a, R.id.youjian_ed, "h1@example.com");
		a.findViewById(R.id.finish).performClick();
		OwnerCloud.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lay1).getVisibility());
		// auth signs in straight through NetWorkUtil, so this checks that the server now holds
		// helper1 with password hpw1.
		assertEquals("WS_ERR_NONE", OwnerCloud.auth("helper1", "hpw1").optString("desc"));

		final SubadminorAct again = Robolectric.setupActivity(SubadminorAct.class);
		// A fresh screen loads the count again from the server, so 2 reflects the server, not the
		// first screen's list.
		OwnerCloud.until(() -> ((TextView) again.findViewById(R.id.sumstv)).getText().toString().equals("2"));
	}
}
