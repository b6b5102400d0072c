/*
 * Hosts the Mainfar dashboard view in a plain Activity, against a CloudServer started by
 * OwnerCloud. initview starts a chain of requests whose last step fills the day's energy, so the
 * tests wait on daysum before they read other figures. The second test injects replies straight
 * into view.handler: the message's what is the hashCode of the URL that the view last requested
 * for that field. This lets it feed replies that are empty, contain no figures, or carry whole
 * numbers.
 */
package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AlarmAct;
import com.calmeto.smartclient.OwnerCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.server.CloudServer;

/** The dashboard tab, hosted as HomeActivi hosts it (intpar at start, initview once the plants are in). */
@RunWith(RobolectricTestRunner.class)
public class MainfarTest {

	private CloudServer server;
	private Mainfar view;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** owner1 now: 4.0 + 6.0 kW of 35 kW; today 5 + 10 kWh; 100 kWh in 2020; profit 1.5 and 1.0 a kWh, CO2 0.5 and 1.0 kg a kWh. */
	@Test
	public void dashboardShowsTheOwnersFiguresAndOpensAlarms() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		view = new Mainfar(a);
		a.setContentView(view);
		// intpar is called before initview, in the same order the host uses.
		view.intpar(a);
		view.initview(a, 0, false);
		// daysum is 5 + 10 = 15.0 kWh, and allrepowertv is 4.0 + 6.0 = 10.0 kW.
		OwnerCloud.until(() -> text(R.id.daysum).equals("15.0"));
		assertEquals("owner1", text(R.id.title));
		assertEquals("10.0", text(R.id.allrepowertv));
		assertEquals("35.0", text(R.id.allzhuangjirltv));
		// 115.0 is the 100 kWh from 2020 plus today's 15. The totals 167.5 and 62.5 match 105 kWh
		// at 1.5 and 0.5 for the first plant plus 10 kWh at 1.0 for the second.
		assertEquals("115.0", text(R.id.leijifdsum));
		assertEquals("167.5", text(R.id.leijisy));
		assertEquals("62.5", text(R.id.so2));
		// Today's profit is 5 × 1.5 + 10 × 1.0 = 17.5, and today's CO2 is 5 × 0.5 + 10 × 1.0 =
		// 12.5.
		assertEquals("17.5", text(R.id.dayshouyi));
		assertEquals("12.5", text(R.id.co2));
		view.findViewById(R.id.yuebtn).performClick();
		// The month button changes the label beside the value, but the value stays 15.0. The label
		// and the value share one parent view.
		assertEquals("15.0", text(R.id.daysum));
		assertEquals(a.getString(R.string.mounthfdl), text(R.id.daytv));
		assertSame(view.findViewById(R.id.daysum).getParent(), view.findViewById(R.id.daytv).getParent());

		view.findViewById(R.id.top_rightview).performClick();
		assertEquals(AlarmAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Hands the dashboard a reply to its last request of the URL in field. */
	private void reply(String field, String json) {
		String url = ReflectionHelpers.getField(view, field);
		// The URL's hashCode is used as the message's what, so the reply reaches the handler
		// branch for that request.
		view.handler.handleMessage(Message.obtain(view.handler, url.hashCode(), json));
	}

	/** Waits for a whole chain from the reply given to the end, where the day's energy is shown again. */
	private void chain(String field, String json) throws Exception {
		((TextView) view.findViewById(R.id.leijifdsum)).setText("");
		((TextView) view.findViewById(R.id.daysum)).setText("");
		reply(field, json);
		OwnerCloud.until(() -> text(R.id.leijifdsum).equals("115.0") && text(R.id.daysum).equals("15.0"));
	}

	@Test
	public void wholeEmptyOrUnreadableFiguresKeepTheDashboardGoing() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		view = new Mainfar(a);
		a.setContentView(view);
		view.initview(a, 0, false);
		OwnerCloud.until(() -> text(R.id.daysum).equals("15.0"));
		// A reply with no dat still lets the chain run on to its end.
		chain("queryPlantsActiveOuputPowerCurrentUrl", "{'desc':'ERR_NONE'}");
		chain("QuerytotalRoomurl", "{'desc':'ERR_NONE'}");
		chain("QuerytotalRoomurl", "{'desc':'ERR_NONE','dat':{'nominalPower':''}}");
		// An empty nominalPower displays as 0.0.
		assertEquals("0.0", text(R.id.allzhuangjirltv));

		reply("queryPlantsActiveOuputPowerCurrentUrl", "{'desc':'ERR_NONE','dat':{'outputPower':'1500'}}");
		reply("QuerytotalRoomurl", "{'desc':'ERR_NONE','dat':{'nominalPower':'2000'}}");
		reply("queryPlantsProfitStatisticurl", "{'desc':'ERR_NONE','dat':{'energy':'115','profit':'167','co2':'62'}}");
		// Whole-number figures keep their digits and get no ".0" added, as in 1500 rather than
		// 1500.0.
		assertEquals("1500 2000 115 167 62", text(R.id.allrepowertv) + " " + text(R.id.allzhuangjirltv) + " " + text(R.id.leijifdsum) + " "
				+ text(R.id.leijisy) + " " + text(R.id.so2));
	}
}
