/*
 * Tests password recovery from start to finish against the stub cloud, with owner1 already logged
 * in once by the setup. The checkCode helper runs the first screen: it asks for a code for
 * owner1's phone, reads that code out of the server's store, and returns the reset screen that the
 * confirm opens. The tests then enter the new password twice. A match must reach the home screen
 * with the new sha1 stored on both sides. A mismatch must be stopped locally.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/** Password recovery: a code sent to the account's phone, checked, then the new password set and logged in with (RestpassAct). */
@RunWith(RobolectricTestRunner.class)
public class ForgetpassActTest {

	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = LogoMainActivityTest.start();
		// the login screen the user comes from has logged owner1 in before
		LogoMainActivityTest.started(LogoMainActivityTest.login("owner1", "ownerpw1", false), HomeActivi.class);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Picks the phone method, requests a code, and waits for the sent toast. It then types the
	 * code the stub stored under "1:" plus the number, confirms, and builds RestpassAct from the
	 * Intent that the confirm started.
	 */
	private RestpassAct checkCode() throws Exception {
		ForgetpassAct f = Robolectric.buildActivity(ForgetpassAct.class).setup().get();
		f.findViewById(R.id.by_phone).performClick();
		type(f, R.id.number_edt, "13900000001");
		f.findViewById(R.id.getcodebtn).performClick();
		// Waiting for this toast means the request has been answered before the code is read from
		// the store.
		until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(f, R.id.code_edt, server.store.codes.get("1:13900000001"));
		f.findViewById(R.id.okbtn).performClick();
		return Robolectric.buildActivity(RestpassAct.class, LogoMainActivityTest.started(f, RestpassAct.class)).setup().get();
	}

	@Test
	public void resetByCodeAndLogIn() throws Exception {
		RestpassAct r = checkCode();
		type(r, R.id.pass_edt, "newpass9");
		type(r, R.id.pass_edt1, "newpass9");
		r.findViewById(R.id.okbtn).performClick();
		LogoMainActivityTest.started(r, HomeActivi.class);
		// The server account and the local "pass" preference both hold the lowercase sha1 of the
		// new password, not the plain text.
		assertEquals(Misc.sha1StrLowerCase("newpass9".getBytes()), server.store.account("owner1").sha1());
		assertEquals(Misc.sha1StrLowerCase("newpass9".getBytes()), SharedPreferencesUtils.getData(r, "pass"));
	}

	@Test
	public void passwordsThatDiffer() throws Exception {
		RestpassAct r = checkCode();
		type(r, R.id.pass_edt, "newpass9");
		type(r, R.id.pass_edt1, "newpass8");
		r.findViewById(R.id.okbtn).performClick();
		// The mismatch is caught on the device. The toast is there without a wait, and no screen
		// is started.
		assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}
}
