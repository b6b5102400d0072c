/*
 * Opens plant 11 through PlantDetail, where the data tab is shown first, and reads the texts of
 * Plantdataview. The day, month, year and total buttons each request new figures. Reading private
 * lists by reflection shows the curve points and the bars. The arrow buttons step the shown period
 * back and forth. The last test injects replies through the view's handlers; each message's what
 * is the hashCode of the URL that the view last requested.
 */
package com.calmeto.smartclient.ui;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.PlantDetail;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.bean.Kv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stub.server.CloudServer;

/** The data tab (default tab of PlantInformationAct): figures from the readings of the plant's two inverters. */
@RunWith(RobolectricTestRunner.class)
public class PlantdataviewTest {

	private CloudServer server;
	private PlantInformationAct act;
	private Plantdataview view;

	@Before
	public void start() throws Exception {
		server = PlantDetail.start();
		act = PlantDetail.open("11", 0).get();
		view = (Plantdataview) act.findViewById(R.id.Plantdataview);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		view.findViewById(id).performClick();
	}

	private List<Kv> bars(String field) {
		// The bar lists are private fields of the view, so they are read by name.
		return ReflectionHelpers.getField(view, field);
	}

	@Test
	public void todayPowerEnergyAndCurve() throws Exception {
		until(() -> text(R.id.simplepower_tv).equals("3.2") && text(R.id.daysum).equals("5.5"));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("Lake Roof", text(R.id.top_plantname));
		assertEquals("10.0", text(R.id.edpower_tv));
		// The day's profit 11.0 is twice the 5.5 kWh, the same ratio that later turns 12 into
		// 24.0.
		assertEquals("11.0", text(R.id.dayshouyi));
		assertEquals(PlantDetail.today, text(R.id.timetv));
		// The curve is filled by a later reply, so the test waits for its two points.
		until(() -> ReflectionHelpers.<List<Float>>getField(view, "ylist").size() == 2);
		assertEquals(Arrays.asList(2.75f, 2.0f), ReflectionHelpers.getField(view, "ylist"));
		assertEquals(Arrays.asList("10:00", "10:05"), ReflectionHelpers.getField(view, "xlist"));
	}

	@Test
	public void monthYearAndTotalTabs() throws Exception {
		until(() -> text(R.id.daysum).equals("5.5"));
		click(R.id.mounthbtn);
		// There is one bar per day. Waiting for more than 27 bars makes sure the list is complete,
		// since even the shortest month has 28 days.
		until(() -> text(R.id.daysum).equals("15.5") && bars("mounthdata").size() > 27);
		assertEquals("31.0", text(R.id.dayshouyi));
		assertEquals(PlantDetail.today.substring(0, 7), text(R.id.timetv));
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), bars("mounthdata").size());
		// Bar index is the day of the month minus one, and bar values are shown with two decimals.
		assertEquals("10.00", bars("mounthdata").get(Integer.parseInt(PlantDetail.otherday.substring(8)) - 1).getVal());

		click(R.id.yearbtn);
		until(() -> text(R.id.daysum).equals("15.5") && bars("yeardata").size() == 12);
		// The year has twelve bars, one per month, indexed by month minus one.
		assertEquals("15.50", bars("yeardata").get(Integer.parseInt(PlantDetail.today.substring(5, 7)) - 1).getVal());

		click(R.id.totalbtn);
		// 35.5 is last year's 20.0 plus this year's 15.5, and the profit 71.0 is twice that total.
		until(() -> text(R.id.daysum).equals("35.5") && bars("totaldata").size() == 2);
		assertEquals("71.0", text(R.id.dayshouyi));
		assertEquals("20.00", bars("totaldata").get(0).getVal());
	}

	@Test
	public void previousAndNextPeriod() throws Exception {
		until(() -> text(R.id.daysum).equals("5.5"));
		click(R.id.mounthbtn);
		until(() -> text(R.id.daysum).equals("15.5"));
		click(R.id.laftview);
		// no energy reading last month: ERR_NO_RECORD shows 0.0
		until(() -> text(R.id.daysum).equals("0.0") && text(R.id.dayshouyi).equals("0.0"));
		click(R.id.right);
		until(() -> text(R.id.daysum).equals("15.5"));
		assertEquals(PlantDetail.today.substring(0, 7), text(R.id.timetv));

		click(R.id.yearbtn);
		until(() -> text(R.id.daysum).equals("15.5"));
		click(R.id.left);
		// Stepping back a year shows last year's 20.0, with the whole amount in the first bar.
		until(() -> text(R.id.daysum).equals("20.0") && bars("yeardata").size() == 12 && bars("yeardata").get(0).getVal().equals("20.00"));
		assertEquals(PlantDetail.lastyear.substring(0, 4), text(R.id.timetv));
	}

	@Test
	public void backClosesThePlant() throws Exception {
		click(R.id.ib_back);
		// The back button finishes the activity.
		until(() -> act.isFinishing());
	}

	/** Hands the view a reply, through handler, to its last request of the URL in field. */
	private void reply(Handler handler, String field, String json) {
		String url = ReflectionHelpers.getField(view, field);
		// The URL's hashCode becomes the message's what, so the handler treats the reply as the
		// answer to that request.
		handler.handleMessage(Message.obtain(handler, url.hashCode(), json));
	}

	@Test
	public void wholePowerAndEnergyKeepTheirDigits() throws Exception {
		until(() -> text(R.id.simplepower_tv).equals("3.2") && text(R.id.daysum).equals("5.5"));
		// handler3 handles the power reply. A whole value of 250 is shown as it is, without an
		// added decimal.
		reply(view.handler3, "getpowerurl", "{'desc':'WS_ERR_NONE','dat':[{'par':'CURRENT_POWER','val':'250'}]}");
		assertEquals("250", text(R.id.simplepower_tv));
		reply(view.handler, "queryDayEnergyUrl", "{'desc':'ERR_NONE','dat':{'energy':'12'}}");
		assertEquals("12", text(R.id.daysum));
		// Day energy goes to handler, and setting it also recomputes the profit: 12 × 2 = 24.0.
		assertEquals("24.0", text(R.id.dayshouyi));
	}
}
