/*
 * Checks how the server treats the signatures the app's URL builders add. start loads two
 * accounts: an owner, and a vendor with vcodes V001 and V002. send runs NetWorkUtil.request on the
 * test thread and parses the reply left in msg.obj. The signing values come from
 * SharedPreferences, so each case changes a stored token or secret and sends again. The last test
 * runs a request on its own thread, to limit how long an error status may take to end it.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Message;

import com.calmeto.smartclient.utils.MtnosHttpConst;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.CloudServer;
import stub.server.StubCloud;

/** The server's answers to the signs the app's own URL builders make, sent through NetWorkUtil and the proxy setting; NetWorkUtil on an error status. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignTest {

	private CloudServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = StubCloud.start("{accounts:[{uid:1,usr:'owner 1',pwd:'pw1',role:0,parent:2},"
				+ "{uid:2,usr:'vendor1',pwd:'vpw',role:1,vendor:{vcode:['V001','V002']}}]}");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private JSONObject send(String url) throws Exception {
		Message msg = Message.obtain();
		// request fills msg.obj before it returns, so the reply can be parsed at once.
		NetWorkUtil.getInstance().request(ctx, url, msg);
		return new JSONObject(msg.obj.toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		assertEquals("WS_ERR_USER_PWD_ERROR", OwnerCloud.auth("owner 1", "pw2").optString("desc"));
		assertEquals("WS_ERR_NONE", OwnerCloud.auth("owner 1", "pw1").optString("desc"));
	}

	@Test
	public void sessionSignAndTokenAreChecked() throws Exception {
		JSONObject dat = OwnerCloud.auth("vendor1", "vpw").getJSONObject("dat");
		// venderfomaturl signs with ventoken and vensecret from preferences, so storing the
		// login's values lets it sign as vendor1.
		SharedPreferencesUtils.setData(ctx, "ventoken", dat.optString("token"));
		SharedPreferencesUtils.setData(ctx, "vensecret", dat.optString("secret"));
		JSONObject rsp = send(Utils.venderfomaturl(ctx, "&action=queryAccountInfo"));
		assertEquals("ERR_NONE", rsp.optString("desc"));
		assertEquals("V002", rsp.getJSONObject("dat").getJSONObject("vendor").getJSONArray("vcode").getString(1));

		// Prefixing the secret with x breaks the signature while the token stays valid, so the
		// answer is ERR_SIGN.
		SharedPreferencesUtils.setData(ctx, "vensecret", "x" + dat.optString("secret"));
		assertEquals("ERR_SIGN", send(Utils.venderfomaturl(ctx, "&action=queryAccountInfo")).optString("desc"));

		SharedPreferencesUtils.setData(ctx, "token", "unknown");
		// fomaturl builds the owner URL from the token stored just above; the server does not know
		// it and answers WS_ERR_NOT_AUTH.
		assertEquals("WS_ERR_NOT_AUTH", send(Utils.fomaturl(ctx, "&action=queryAccountInfo")).optString("desc"));
	}

	/** A carousel request that the server answers with an error status (here 404) fails at once while the network is up. */
	@Test
	public void carouselRequestEndsOnAnErrorStatus() throws Exception {
		final Message msg = Message.obtain();
		// arg1 starts as the failed code, so the final check passes only if request leaves it
		// failed.
		msg.arg1 = MtnosHttpConst.HTTP_RETURN_FAILED;
		Thread t = new Thread(() -> NetWorkUtil.getInstance().request(ctx, "https://www.solarcloud.example/plantCarousel", msg));
		// As a daemon, the thread cannot keep the JVM alive if request hangs past the join
		// timeout.
		t.setDaemon(true);
		t.start();
		t.join(10000);
		// join waits at most 10 seconds, and a live thread here means request did not return in
		// that time.
		assertFalse(t.isAlive());
		assertEquals(MtnosHttpConst.HTTP_RETURN_FAILED, msg.arg1);
	}
}
