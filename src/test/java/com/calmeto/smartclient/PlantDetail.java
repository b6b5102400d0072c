/*
 * Prepares the plant detail tests. start fixes four dates and writes them into plant/plant.json's
 * placeholders, then starts the server and signs owner1 in. open launches PlantInformationAct as
 * the plant list does. drain puts one more request on NetWorkUtil's queue and waits for its reply,
 * to know earlier replies are handled. The date fields are static and hold the values of the
 * latest start.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stub.server.CloudServer;
import stub.server.StubCloud;

/**
 * Test helper of the plant detail screens: the stand-in server with plant/plant.json (@TODAY, @YESTERDAY, @OTHERDAY: another
 * day of this month, @LASTYEAR: a day of last year), owner1 signed in, and PlantInformationAct started as Plantlistview starts it.
 */
public final class PlantDetail {

	public static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Set by start as yyyy-MM-dd strings; null until start has run.
	 */
	public static String today, yesterday, otherday, lastyear;

	public static CloudServer start() throws Exception {
		String json = StubCloud.data("/plant/plant.json");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		today = f.format(c.getTime());
		// Keeps today's year-month prefix and picks day 01, or 02 when today ends in -01, so
		// otherday is always in this month and never today.
		otherday = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");
		// January 15 of the previous year, read from c before c is moved back a day.
		lastyear = (c.get(Calendar.YEAR) - 1) + "-01-15";
		// c moves back only after the other dates are derived, so only yesterday sees it; on the
		// 1st, yesterday falls in the previous month.
		c.add(Calendar.DAY_OF_MONTH, -1);
		yesterday = f.format(c.getTime());
		// Placeholders are replaced in the raw JSON text before the server gets it, so every
		// occurrence takes the same date.
		CloudServer server = StubCloud.start(json.replace("@YESTERDAY", yesterday).replace("@OTHERDAY", otherday)
				.replace("@LASTYEAR", lastyear).replace("@TODAY", today));
		// Only the session keys are written here, not the username, pass and dat preferences that
		// OwnerCloud.start also writes.
		OwnerCloud.signIn("owner1", "pw1", false);
		return server;
	}

	/** PlantInformationAct for plant qid of list status (0 normal, 4 alarm, 1 offline); for owner1's plant 11, once plantsV2 has answered. */
	public static ActivityController<PlantInformationAct> open(String qid, int status) throws Exception {
		// Written before setup so the value is in place when the activity is created.
		SharedPreferencesUtils.setsum(ctx(), "status", status);
		Intent intent = new Intent(ctx(), PlantInformationAct.class);
		intent.putExtra("qid", qid);
		ActivityController<PlantInformationAct> c = Robolectric.buildActivity(PlantInformationAct.class, intent).setup();
		// Only plant 11 waits for name to fill; any other qid returns right after setup, and the
		// caller must wait itself, e.g. with drain.
		if (qid.equals("11")) until(() -> !c.get().name.isEmpty());
		return c;
	}

	/** Waits until the requests queued on NetWorkUtil's one-at-a-time thread so far have been answered and handled. */
	public static void drain() throws Exception {
		final Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg;
			}
		};
		// Any URL serves as the marker request: its reply's content is ignored, and only its
		// arrival counts.
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(ctx(), h, "http://updates.example/bin/json/client_version.json", false, "");
		until(() -> got[0] != null);
	}
}
