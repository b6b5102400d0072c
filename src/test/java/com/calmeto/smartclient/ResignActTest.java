/*
 * Tests the registration screen on the server LogoMainActivityTest starts. register fills the six
 * fields in order (name, email, password, its repeat, phone, PN) and presses the register button.
 * A valid PN creates the account under its vendor, binds the collector and signs the new owner in,
 * landing on HomeActivi. A password mismatch is stopped on the client, and a PN with the wrong
 * tail is refused by the server.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;
import stub.server.Store;

/** Registering an owner with the PN of a collector in the vendor's stock, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class ResignActTest {

	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = LogoMainActivityTest.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private ResignAct register(String pass, String again, String pn) {
		ResignAct a = Robolectric.buildActivity(ResignAct.class).setup().get();
		// ids and values pair up by index, so both arrays must keep the same length and order.
		int[] ids = {R.id.entername_edt, R.id.enter_emill_edt, R.id.enter_pass_edt, R.id.sure_pass_edt, R.id.enter_number_edt, R.id.enter_pn_edt};
		String[] values = {"newowner", "new@example.com", pass, again, "+8613700000000", pn};
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
		// Returns right after the click; callers wait for whatever follows.
		a.findViewById(R.id.redign_btn).performClick();
		return a;
	}

	@Test
	public void registerAndLogIn() throws Exception {
		ResignAct a = register("secret1", "secret1", "W000000002BBBB");
		// Waits until the automatic login has started HomeActivi.
		LogoMainActivityTest.started(a, HomeActivi.class);
		Store.Account o = server.store.account("newowner");
		// The new account's parent is 2, the vendor whose stock holds the collector the PN names.
		assertEquals(2, o.parent);
		assertEquals("+8613700000000", o.mobile);
		// The store's second collector now carries the new owner's uid.
		assertEquals(o.uid, server.store.collectors.get(1).uid);
		// Takes only the first session, so the store must hold exactly one, the automatic login's.
		assertEquals("newowner", server.store.sessions.values().iterator().next().acct.usr);
		// The saved pass is the SHA-1 of the password, as a normal login stores it.
		assertEquals(Misc.sha1StrLowerCase("secret1".getBytes()), SharedPreferencesUtils.getData(a, "pass"));
	}

	@Test
	public void passwordsThatDiffer() throws Exception {
		register("secret1", "secret2", "W000000002BBBB");
		// Checked with no wait: the mismatch toast shows on the click, before any request.
		assertEquals(LogoMainActivityTest.ctx().getString(R.string.regpage_pwd_inconstent_tip), ShadowToast.getTextOfLatestToast());
	}

	/** A PN whose 10-char sn names a collector but whose tail is not that collector's: the server finds the sign wrong. */
	@Test
	public void pnThatDoesNotExist() throws Exception {
		// W000000002 is the 10-char sn of a collector; the tail XXXX is not that collector's.
		register("secret1", "secret1", "W000000002XXXX");
		until(() -> LogoMainActivityTest.ctx().getString(R.string.pn_error).equals(ShadowToast.getTextOfLatestToast()));
		// Afterwards no account named newowner exists in the store.
		assertFalse(server.store.accounts.stream().anyMatch(x -> x.usr.equals("newowner")));
	}
}
