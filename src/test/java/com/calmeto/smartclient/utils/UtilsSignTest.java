/*
 * Checks that the three URL builders in Utils each sign with the right token and secret pair from
 * preferences. assertSigned rebuilds the signature from the salt found in the URL and compares it
 * with the sign parameter.
 */
package com.calmeto.smartclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed URL builders read their pair from SharedPreferencesUtils and sign sha1(salt + secret + token + action). */
@RunWith(RobolectricTestRunner.class)
public class UtilsSignTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private static void assertSigned(String url, String host, String token, String secret) {
		// The URL is passed as the message, so a failure shows the whole URL.
		assertTrue(url, url.startsWith(host + "?sign="));
		Uri u = Uri.parse(url);
		// The action runs from "&action=" to the end, so every parameter after it is part of the
		// signed text.
		String action = url.substring(url.indexOf("&action="));
		assertEquals(token, u.getQueryParameter("token"));
		// The expected sign is the lower-case hex SHA-1 of salt + secret + token + action.
		assertEquals(Misc.sha1StrLowerCase((u.getQueryParameter("salt") + secret + token + action).getBytes()), u.getQueryParameter("sign"));
	}

	@Test
	public void eachBuilderSignsWithItsOwnPair() {
		SharedPreferencesUtils.setData(ctx, "token", "otok");
		SharedPreferencesUtils.setData(ctx, "secret", "osec");
		SharedPreferencesUtils.setData(ctx, "ventoken", "vtok");
		SharedPreferencesUtils.setData(ctx, "vensecret", "vsec");
		String action = "&action=queryPlantInfo&plantid=7";
		assertSigned(Utils.fomaturl(ctx, action), "https://www.solarcloud.example/ws", "otok", "osec");
		// ownervenderfomaturl pairs the public host with the owner's token and secret, not the
		// vendor's.
		assertSigned(Utils.ownervenderfomaturl(ctx, action), "https://api.solarcloud.example/public/", "otok", "osec");
		assertSigned(Utils.venderfomaturl(ctx, action), "https://api.solarcloud.example/public/", "vtok", "vsec");
	}

	@Test
	public void missingPairSignsWithEmptyStrings() {
		// Robolectric gives each test fresh preferences, so nothing set in the other test remains
		// here.
		assertEquals("", SharedPreferencesUtils.get(ctx, "token"));
		assertSigned(Utils.fomaturl(ctx, "&action=x"), "https://www.solarcloud.example/ws", "", "");
	}
}
