/*
 * Runs HttpReq against a stub cloud started fresh for each test with two accounts: testuser with
 * vendor code V002, and nodate whose gts is blank. One test runs HttpReq.main in its own class
 * loader and reads the account it prints. The others sign in through the shared static HttpReq and
 * pump HttpReq.loop, which dispatches queued requests and delivers their answers.
 */
package com.calmeto.dis.net;

import static org.junit.Assert.assertEquals;

import com.calmeto.dis.rsp.usr.RspQueryAccountInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

import stub.server.CloudServer;
import stub.server.StubCloud;

public class HttpReqTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = StubCloud.start("{accounts:[{uid:4,usr:'testuser',pwd:'YOUR_PASSWORD',companyKey:'YOUR_COMPANY_KEY',role:1,vendor:{vcode:['V002']}},"
				+ "{uid:5,usr:'nodate',pwd:'YOUR_PASSWORD',companyKey:'YOUR_COMPANY_KEY',role:1,gts:''}]}");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/** main signs in with auth, then prints the account queryAccountInfo brings back. */
	@Test
	public void mainSignsInAndPrintsTheAccount() throws Exception {
		// a fresh class loader, so Misc prints to the stream set here and HttpReq starts with no state
		URLClassLoader cl = new URLClassLoader(new URL[] {HttpReq.class.getProtectionDomain().getCodeSource().getLocation(),
				Gson.class.getProtectionDomain().getCodeSource().getLocation()}, ClassLoader.getPlatformClassLoader());
		// System.out is swapped for a buffer and restored in finally, even when main or the wait
		// fails.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bos, true));
		JsonObject acct = null;
		try {
			cl.loadClass(HttpReq.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			// Polls for up to 10 s. While the printed JSON is still incomplete the parse throws,
			// and the next round tries again.
			for (int i = 0; i < 100 && acct == null; i++) {
				Thread.sleep(100);
				String s = bos.toString("UTF-8");
				try {
					// 9 is the length of "account: ", so parsing starts at the JSON that follows
					// it.
					if (s.contains("account: ")) acct = JsonParser.parseString(s.substring(s.indexOf("account: ") + 9)).getAsJsonObject();
				} catch (RuntimeException e) {
				}
			}
		} finally {
			System.setOut(out);
		}
		assertEquals("testuser", acct.get("usr").getAsString());
		assertEquals("V002", acct.getAsJsonObject("vendor").getAsJsonArray("vcode").get(0).getAsString());
	}

	private static void login(String usr) throws InterruptedException {
		// Cleared first, so the wait below sees this sign-in and not an earlier one's auth.
		HttpReq.auth = null;
		HttpReq.Login(usr);
		// Waits up to 5 s (100 rounds of 50 ms), driving the loop itself because nothing else runs
		// it.
		for (int i = 0; i < 100 && HttpReq.auth == null; i++) {
			HttpReq.loop();
			Thread.sleep(50);
		}
	}

	/** Queues n queryAccountInfo requests and runs the dispatch loop till n answers pass, 5 s at most; the answers that passed. */
	private static int queryAccountInfo(int n, final BiPredicate<RspQueryAccountInfo, Integer> pass) throws InterruptedException {
		final AtomicInteger count = new AtomicInteger();
		for (int i = 0; i < n; i++) {
			HttpReq.get("queryAccountInfo", new RspCallBack<RspQueryAccountInfo>() {
				@Override public void rsp(RspQueryAccountInfo t, int ret) {
					// Only answers the predicate accepts are counted. The loop below stops early
					// once all n have passed.
					if (pass.test(t, ret)) count.incrementAndGet();
				}
			});
		}
		for (int i = 0; i < 100 && count.get() < n; i++) {
			HttpReq.loop();
			Thread.sleep(50);
		}
		return count.get();
	}

	/** Requests queued while every worker is busy still get sent. */
	@Test
	public void everyQueuedRequestCompletes() throws Exception {
		login("testuser");
		// All 8 must come back with ret 0 and the signed-in user.
		assertEquals(8, queryAccountInfo(8, (t, ret) -> ret == 0 && t.usr.equals("testuser")));
	}

	/** A reply the client cannot read (an account with a blank gts date) fails its request; more such requests than workers all get their answer. */
	@Test
	public void unreadableReplyFailsItsRequest() throws Exception {
		login("nodate");
		// Here passing means ret != 0, so all 5 must fail rather than go unanswered.
		assertEquals(5, queryAccountInfo(5, (t, ret) -> ret != 0));
	}
}
