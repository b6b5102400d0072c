/*
 * Tests the plant list view hosted in a bare Activity, with initview called by hand, against the
 * OwnerCloud server whose owner has three plants. Order is read from v.data. Row text is read
 * through the wrapped adapter, because the ListView's adapter is a HeaderViewListAdapter. Some
 * tests add plants to server.store before opening the view. Others feed a reply straight to
 * v.handler, keyed by the list URL's hashCode, to check how energy, power and profit are
 * formatted.
 */
package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.OwnerCloud;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.CloudServer;
import stub.server.Store;

/** The plant list tab, hosted as HomeActivi hosts it (initview on each visit). */
@RunWith(RobolectricTestRunner.class)
public class PlantlistviewTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static String names(Plantlistview v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.data.size(); i++) b.append(i > 0 ? "," : "").append(v.data.get(i).getName());
		return b.toString();
	}

	@Test
	public void listsTheOwnersPlantsFilteredByStatusAndName() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		final Plantlistview v = new Plantlistview(a);
		a.setContentView(v);
		v.initview(a);
		OwnerCloud.until(() -> names(v).equals("Alpha Roof,Beta Farm,Gamma Shed"));
		ListView lv = (ListView) v.findViewById(R.id.lv);
		// Unwrapping the HeaderViewListAdapter makes position 0 the first plant, Alpha Roof, not
		// the header.
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals("5.0kWh", ((TextView) row.findViewById(R.id.day_sum)).getText().toString());
		assertEquals("4.0kW", ((TextView) row.findViewById(R.id.simplegv_sum)).getText().toString());
		assertEquals("$7.5", ((TextView) row.findViewById(R.id.leiji_sum)).getText().toString());

		// the status pick: warning
		v.findViewById(R.id.plant_xiala).performClick();
		ListView pick = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// Item 1 of the status popup picks the warning status, which leaves only Beta Farm.
		pick.performItemClick(null, 1, 1);
		OwnerCloud.until(() -> names(v).equals("Beta Farm"));
		// On the ListView itself, position 1 is the first plant after the header: Beta Farm, id
		// 12.
		lv.performItemClick(null, 1, 1);
		assertEquals("12", shadowOf(a).getNextStartedActivity().getStringExtra("qid"));
		// The chosen status is saved to preferences as 4.
		assertEquals(4, SharedPreferencesUtils.getsum(a, "status"));

		// the search: a part of the name, among owner1's plants only
		EditText ed = (EditText) v.findViewById(R.id.queryplant_ed);
		ed.setText("alpha");
		// Searching for "alpha" in lower case still finds "Alpha Roof", and only among owner1's
		// plants.
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		OwnerCloud.until(() -> names(v).equals("Alpha Roof"));
	}

	/** Adds a plant of owner1 named name, with profit (null: none). */
	private void plant(int pid, String name, Store.Profit profit) {
		Store.Plant p = new Store.Plant();
		p.pid = pid;
		// uid 1 is owner1, so the added plant joins this owner's list.
		p.uid = 1;
		p.name = name;
		p.profit = profit;
		server.store.plants.add(p);
	}

	private Plantlistview open() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		Plantlistview v = new Plantlistview(a);
		a.setContentView(v);
		v.initview(a);
		return v;
	}

	private static String row(Plantlistview v, int pos, int id) {
		ListView lv = (ListView) v.findViewById(R.id.lv);
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(pos, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void plantsWithoutProfitOrWithWholeFiguresAreListed() throws Exception {
		plant(31, "Delta None", null);
		plant(32, "Delta Empty", new Store.Profit());
		Plantlistview v = open();
		OwnerCloud.until(() -> v.data.size() == 5);
		// The list is sorted by name, so "Delta Empty" comes before "Delta None".
		assertEquals("Alpha Roof,Beta Farm,Delta Empty,Delta None,Gamma Shed", names(v));
		// A missing profit and an empty Profit both show as ¥0.0.
		assertEquals("¥0.0 ¥0.0", row(v, 2, R.id.leiji_sum) + " " + row(v, 3, R.id.leiji_sum));

		// a reply with a whole energy and no output power
		String url = ReflectionHelpers.getField(v, "queryPlantListUrl");
		// A message whose what is the list URL's hashCode is handled as the list reply. It puts
		// plant 33 at row 0. Energy "12" shows as "12kWh" unchanged, the empty power gives " kW",
		// and the profit is 12 × 2 = 24.0, shown as "¥24.0".
		v.handler.handleMessage(Message.obtain(v.handler, url.hashCode(),
				"{'desc':'ERR_NONE','dat':{'total':1,'plant':[{'pid':33,'name':'Whole','energy':'12','outputPower':'','profit':{'unitProfit':'2'}}]}}"));
		assertEquals("12kWh kW ¥24.0", row(v, 0, R.id.day_sum) + " " + row(v, 0, R.id.simplegv_sum) + " " + row(v, 0, R.id.leiji_sum));
	}

	@Test
	public void loadMoreKeepsTheNameSearch() throws Exception {
		Store.Profit profit = new Store.Profit();
		profit.unitProfit = "1.0";
		// Ten more Alpha plants, plus Alpha Roof, give 11 matches for the search.
		for (int i = 0; i < 10; i++) plant(40 + i, "Alpha " + i, profit);
		Plantlistview v = open();
		OwnerCloud.until(() -> v.data.size() == 10);
		EditText ed = (EditText) v.findViewById(R.id.queryplant_ed);
		ed.setText("alpha");
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// toal 11 with 10 rows loaded means the first page holds 10 and one more is left.
		OwnerCloud.until(() -> v.toal == 11 && v.data.size() == 10);
		v.onLoadMore();
		OwnerCloud.until(() -> v.data.size() > 10);
		// The next page adds Alpha Roof after Alpha 9, so loading more kept the name search
		// instead of paging the full list.
		assertEquals("Alpha 9,Alpha Roof", names(v).substring(names(v).indexOf("Alpha 9")));
	}
}
