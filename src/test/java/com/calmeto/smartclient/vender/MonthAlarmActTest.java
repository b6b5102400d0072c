/*
 * Runs MonthAlarmAct against VendorCloud's stored warnings and reads its counts, percentages, top
 * device and plant names from TextViews. rankAskedOnce swaps the server's rank action for a
 * counting wrapper and restores it in finally, since the action map is static.
 */
package com.calmeto.smartclient.vender;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.VendorCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Action;
import stub.server.CloudServer;

/** Job 30: this month's warnings of the vendor's plants, uncleared against cleared, the top devices and the per-day counts. */
@RunWith(RobolectricTestRunner.class)
public class MonthAlarmActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static String text(MonthAlarmAct a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void monthCounts() throws Exception {
		MonthAlarmAct a = Robolectric.buildActivity(MonthAlarmAct.class).setup().get();
		// Waiting for both the sum and the second plant name makes sure every reply, the rank
		// lookup included, has been shown.
		until(() -> text(a, R.id.sums).equals("1") && text(a, R.id.plant2).length() > 0);
		assertEquals("2", text(a, R.id.unclearsum));
		assertEquals("1", text(a, R.id.clearsum));
		// Two of three warnings give 66% and one gives 33%, so the percentages are cut off, not
		// rounded.
		assertEquals("66%", text(a, R.id.unclearbi));
		assertEquals("33%", text(a, R.id.clearbi));
		assertEquals("INV-A1", text(a, R.id.name1));
		assertEquals("W002", text(a, R.id.pn1));
		assertEquals("2", text(a, R.id.times));
		assertEquals("Alpha Farm", text(a, R.id.plant1));
		assertEquals("Beta Roof", text(a, R.id.plant2));

		// cuowubtn switches the sum to a different count, which is 2 here.
		a.findViewById(R.id.cuowubtn).performClick();
		until(() -> text(a, R.id.sums).equals("2"));
	}

	/** The top devices are asked for once, after both counts (they were asked after each count). */
	@Test
	@SuppressWarnings("unchecked")
	public void rankAskedOnce() throws Exception {
		// SESSION is a private static map from action names to handlers, read through reflection
		// to keep the rank handler for later.
		Field f = CloudServer.class.getDeclaredField("SESSION");
		f.setAccessible(true);
		String name = "public:queryPlantsWarningCountRank";
		Action rank = ((Map<String, Action>) f.get(null)).get(name);
		AtomicInteger asked = new AtomicInteger();
		// The wrapper counts each rank request and then answers it with the original handler.
		CloudServer.session(name, r -> {
			asked.incrementAndGet();
			return rank.run(r);
		});
		try {
			MonthAlarmAct a = Robolectric.buildActivity(MonthAlarmAct.class).setup().get();
			until(() -> text(a, R.id.sums).equals("1") && text(a, R.id.plant2).length() > 0);
			assertEquals(1, asked.get());
		} finally {
			// The original handler goes back in finally, because the static map would otherwise
			// carry the counter into later tests.
			CloudServer.session(name, rank);
		}
	}

	/** With no warnings this month the chart still loads (it used to wait on a plant lookup that is never sent). */
	@Test
	public void emptyMonth() throws Exception {
		server.store.warnings.clear();
		MonthAlarmAct a = Robolectric.buildActivity(MonthAlarmAct.class).setup().get();
		// The closed dialog shows that loading finished even though there are no warnings.
		until(() -> text(a, R.id.sums).equals("0") && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", text(a, R.id.unclearsum));
	}
}
