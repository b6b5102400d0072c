/*
 * Tests the GPRS recharge screen over a stub cloud seeded in start: paging through owner1's
 * collectors, filling a cart, and turning the cart into orders. The rows, row and recharge helpers
 * reach views through the list adapter and the bar, because the rows repeat the bar's ids. Every
 * test depends on start having waited for the first page of 10 rows. An order flows from the cart
 * to the tariff popup, then to OrderConfirmActivity, then into the server's orders, and finally
 * into RechargeHistoryAct.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import stub.server.CloudServer;
import stub.server.StubCloud;

/**
 * GPRS recharge, opened as the owner's "me" page opens it (plain Intent, owner signed in): owner1 has 11 GPRS collectors
 * G01..G11 (G02 of load 2, the rest load 1), one collector without a card, and owner2 one GPRS collector.
 */
@RunWith(RobolectricTestRunner.class)
public class GPRSRechargeActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private CloudServer server;
	private GPRSRechargeActivity a;

	@Before
	public void start() throws Exception {
		// N01 has no gprs card and X01 belongs to uid 2, so neither is expected in owner1's list.
		StringBuilder c = new StringBuilder("{pn:'N01',uid:1,load:1},{pn:'X01',uid:2,load:1,gprs:{ccid:'CX01'}}");
		for (int i = 1; i <= 11; i++) {
			// For example, i=2 gives pn 'G02', load 2 and ccid 'C02'. Every other i gets load 1.
			c.append(String.format(",{pn:'G%02d',uid:1,status:0,load:%d,gprs:{ccid:'C%02d',adate:'2024-01-01',edate:'2025-01-01'}}", i, i == 2 ? 2 : 1, i));
		}
		// Three packages are seeded: two of ctype 1 (12 months at 30.00 and 6 months at 18.00) and
		// one of ctype 2. The tariff test expects only the two ctype 1 packages to be offered.
		server = StubCloud.start("{accounts:[{uid:1,usr:'owner1',pwd:'pw1',role:0},{uid:2,usr:'owner2',pwd:'pw2',role:0}],collectors:[" + c
				+ "],packages:[{number:'P12',sellPrice:'30.00',months:12,ctype:1},{number:'P6',sellPrice:'18.00',months:6,ctype:1},"
				+ "{number:'Q12',sellPrice:'50.00',months:12,ctype:2}]}");
		// The activity is opened with a plain Intent, so it has to find the signed-in owner by
		// itself.
		OwnerCloud.signIn("owner1", "pw1", false);
		a = Robolectric.buildActivity(GPRSRechargeActivity.class, new Intent(ctx, GPRSRechargeActivity.class)).setup().get();
		final Adapter rows = rows(a, R.id.xlv_gprs_collectors);
		// The first page holds 10 of the 11 collectors. The eleventh comes only after onLoadMore.
		until(() -> rows.getCount() == 10);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static Adapter rows(android.app.Activity a, int id) {
		// The ListView wraps its adapter in a HeaderViewListAdapter for its header and footer
		// rows. Unwrapping it gives positions that start at the first collector.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private View row(int i) {
		// Builds a fresh view from the adapter for position i. The tests click these views, not
		// the ones on screen.
		return rows(a, R.id.xlv_gprs_collectors).getView(i, null, null);
	}

	/** The bar's recharge button (the rows have their own tv_recharge, found first). */
	private View recharge() {
		// Searching from iv_cart's parent finds the bar's tv_recharge instead of the first row's.
		return ((View) a.findViewById(R.id.iv_cart).getParent()).findViewById(R.id.tv_recharge);
	}

	@Test
	public void listsTheOwnersGprsCollectorsPageByPage() throws Exception {
		View first = row(0);
		assertEquals("G01", text(first, R.id.tv_pn));
		assertEquals("C01", text(first, R.id.tv_ccid));
		assertEquals("2025-01-01", text(first, R.id.tv_edate));
		assertEquals("2", text(row(1), R.id.tv_load));

		a.onLoadMore();
		final Adapter rows = rows(a, R.id.xlv_gprs_collectors);
		until(() -> rows.getCount() == 11);
		assertEquals("G11", text(row(10), R.id.tv_pn));
	}

	@Test
	public void cartTakesCollectorsOfOneLoadOnly() throws Exception {
		View recharge = recharge();
		TextView count = (TextView) a.findViewById(R.id.tv_collector_count);
		// With an empty cart, the bar's recharge button stays disabled.
		assertFalse(recharge.isEnabled());

		row(0).findViewById(R.id.tv_recharge).performClick();
		assertEquals("1", count.getText().toString());
		assertTrue(recharge.isEnabled());
		// A collector already in the cart cannot be added twice, because its row button becomes
		// disabled.
		assertFalse(row(0).findViewById(R.id.tv_recharge).isEnabled());

		row(1).findViewById(R.id.tv_recharge).performClick();
		// G02 has load 2 while the cart holds G01 of load 1. It is refused with the load tip, and
		// the count stays at 1.
		assertEquals(ctx.getString(R.string.recharge_load_diff_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());

		row(2).findViewById(R.id.tv_recharge).performClick();
		assertEquals("2", count.getText().toString());

		a.findViewById(R.id.iv_cart).performClick();
		PopupWindow cart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(cart.isShowing());
		ListView cartLv = (ListView) cart.getContentView().findViewById(R.id.lv_collectors);
		// Deleting the first cart row removes G01. G03 is left at position 0, and the count reads
		// 1 on both the bar and the popup.
		cartLv.getAdapter().getView(0, null, cartLv).findViewById(R.id.iv_delete).performClick();
		assertEquals("1", count.getText().toString());
		assertEquals("G03", text(cartLv.getAdapter().getView(0, null, cartLv), R.id.tv_pn));
		assertEquals("1", text(cart.getContentView(), R.id.tv_collector_count));

		// Clearing the cart sets the count to 0, disables recharge again and closes the popup.
		cart.getContentView().findViewById(R.id.tv_delete_all).performClick();
		assertEquals("0", count.getText().toString());
		assertFalse(recharge.isEnabled());
		assertFalse(cart.isShowing());
	}

	@Test
	public void confirmedOrderShowsUnpaidInTheHistory() throws Exception {
		row(0).findViewById(R.id.tv_recharge).performClick();
		row(2).findViewById(R.id.tv_recharge).performClick();
		recharge().performClick();
		final PopupWindow[] tariff = new PopupWindow[1];
		// The one-element array lets the lambda both assign and test the latest popup, because the
		// tariff popup only shows once the packages arrive.
		until(() -> (tariff[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && tariff[0].isShowing());
		GridView gv = (GridView) tariff[0].getContentView().findViewById(R.id.gv_tariff);
		// Only the two ctype 1 packages are offered for these load 1 collectors. Cell 1 is the
		// 6-month package at 18.00.
		assertEquals(2, gv.getAdapter().getCount());
		View cell = gv.getAdapter().getView(1, null, gv);
		assertEquals("6", text(cell, R.id.tv_month));
		gv.performItemClick(cell, 1, 1);
		tariff[0].getContentView().findViewById(R.id.btn_recharge).performClick();

		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		confirm.findViewById(R.id.btn_recharge_confirm).performClick();
		// One order is made per collector in the cart, so G01 and G03 give 2.
		until(() -> server.store.orders.size() == 2);

		a.findViewById(R.id.rl_recharge_records).performClick();
		RechargeHistoryAct history = Robolectric.buildActivity(RechargeHistoryAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final Adapter orders = rows(history, R.id.xlv_recharge_history);
		until(() -> orders.getCount() == 2);
		HashSet<String> pns = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			View row = orders.getView(i, null, null);
			// Each new order is expected in the first recharge_status entry, the unpaid one.
			assertEquals(ctx.getResources().getStringArray(R.array.recharge_status)[0], text(row, R.id.tv_recharge_status));
			assertEquals("6", text(row, R.id.tv_recharge_month));
			assertEquals("18.00", text(row, R.id.tv_recharge_money));
			pns.add(text(row, R.id.tv_recharge_pn) + "/" + text(row, R.id.tv_recharge_ccid));
		}
		// The rows are compared as a set, so the history's ordering of the two orders is not
		// relied on.
		assertEquals(new HashSet<>(Arrays.asList("G01/C01", "G03/C03")), pns);
	}
}
