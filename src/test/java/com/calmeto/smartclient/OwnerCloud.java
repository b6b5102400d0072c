/*
 * Gives the owner-screen tests their shared setup. start loads owner/owner.json into a new server
 * and leaves the preferences a real login leaves. auth and signIn talk to that server through the
 * app's own NetWorkUtil. until polls a condition while running main-looper work. Every request
 * goes to the running server, so start (or StubCloud.start) must come before the other helpers.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stub.server.CloudServer;
import stub.server.StubCloud;

/** Test helper of the owner screens: the stand-in server with owner/owner.json (@0, @1: today, yesterday), owner1 signed in. */
public final class OwnerCloud {

	/** The server, with the preferences an owner's login leaves (LogoMainActivity): username(1), pass (its sha1), token, secret, dat. */
	public static CloudServer start() throws Exception {
		CloudServer server = StubCloud.start(StubCloud.data("/owner/owner.json"));
		Context ctx = RuntimeEnvironment.getApplication();
		// Signs in before writing the preferences, so the stored dat belongs to the same session
		// as the token and secret signIn just saved.
		JSONObject dat = signIn("owner1", "pw1", false);
		// pass holds the lower-case SHA-1 hex of the password, not the password; both username
		// keys hold owner1.
		for (String[] kv : new String[][] {{"username", "owner1"}, {"username1", "owner1"}, {"pass", Misc.sha1StrLowerCase("pw1".getBytes())}, {"dat", dat.toString()}}) {
			SharedPreferencesUtils.setData(ctx, kv[0], kv[1]);
		}
		return server;
	}

	/** The authV2 reply to usr and pwd, signed as LogoMainActivity signs it. */
	public static JSONObject auth(String usr, String pwd) throws Exception {
		// The salt is the current time in milliseconds as text; action carries the URL-encoded
		// user name.
		String salt = System.currentTimeMillis() + "", action = "&action=authV2&user=" + URLEncoder.encode(usr, "UTF-8");
		// sign = sha1(salt + sha1(pwd) + action) in lower-case hex, e.g. for owner1 the hashed
		// text is the salt, then the hash of pw1, then &action=authV2&user=owner1.
		String sign = Misc.sha1StrLowerCase((salt + Misc.sha1StrLowerCase(pwd.getBytes()) + action).getBytes());
		Message msg = Message.obtain();
		// msg.obj is read right after request returns, so this relies on request finishing on the
		// calling thread.
		NetWorkUtil.getInstance().request(RuntimeEnvironment.getApplication(), "https://www.monitor.example/ws?sign=" + sign + "&salt=" + salt + action, msg);
		return new JSONObject(msg.obj.toString());
	}

	/** Signs usr in: the app's preferences hold the session (token/secret, or ventoken/vensecret for vendors); returns the reply's dat. */
	public static JSONObject signIn(String usr, String pwd, boolean vendor) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// getJSONObject throws when the reply has no dat object, e.g. after a wrong password, so a
		// failed sign-in ends the test.
		JSONObject dat = auth(usr, pwd).getJSONObject("dat");
		// The vendor flag picks the key pair, so a vendor sign-in leaves the owner's token and
		// secret as they were.
		SharedPreferencesUtils.setData(ctx, vendor ? "ventoken" : "token", dat.getString("token"));
		SharedPreferencesUtils.setData(ctx, vendor ? "vensecret" : "secret", dat.getString("secret"));
		return dat;
	}

	/** The signed-in account (queryAccountInfo), asked behind the app's requests: those are answered and handled when it returns. */
	public static JSONObject account() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous Handler pass the reply out, since captured locals
		// must be effectively final.
		final Object[] got = new Object[1];
		// The handler is bound to the main looper, so it only runs while until idles that looper.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.obj;
			}
		};
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(ctx, h, Utils.fomaturl(ctx, "&action=queryAccountInfo"), false, "");
		until(() -> got[0] != null);
		// A reply without dat throws JSONException here.
		return new JSONObject(got[0].toString()).getJSONObject("dat");
	}

	/** Idles the main looper until done holds (replies come on NetWorkUtil's threads), at most 60 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		// The 60 s deadline is fixed once; each round idles first and then checks, so a condition
		// already true returns after a single idle.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			// Fails with "timed out" once the deadline passes while done is still false; an
			// exception thrown by done ends the wait at once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeps 20 ms so background threads can deliver replies between idles instead of the
			// loop spinning.
			Thread.sleep(20);
		}
	}
}
