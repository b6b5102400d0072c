/*
 * Feeds two CaijiqiBean rows to CaijiqiAdapter and reads the caijiqi_item views it returns. The
 * first row checks that each field is copied. The second passes the first row back as the convert
 * view, with an empty name, so the PN must replace the name the first row left there.
 */
package com.calmeto.smartclient.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.CaijiqiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Collector rows from beans into caijiqi_item: the name falls back to the PN. */
@RunWith(RobolectricTestRunner.class)
public class CaijiqiAdapterTest {

	private static CaijiqiBean bean(String pn, String name) {
		CaijiqiBean b = new CaijiqiBean();
		b.setPn(pn);
		b.setName(name);
		// The counts 2, 1 and 3 differ, so each one is shown to reach its own TextView.
		b.setInline("2");
		b.setUnline("1");
		b.setTotal("3");
		return b;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowNameOrPnAndCounts() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<CaijiqiBean> data = new ArrayList<>();
		data.add(bean("W0012345678901", "roof"));
		// An empty name, not null, is the case that must fall back to the PN.
		data.add(bean("W0099999999999", ""));
		CaijiqiAdapter adapter = new CaijiqiAdapter(data, ctx);
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, null);
		assertEquals("roof", text(first, R.id.caijiqi_name));
		assertEquals("W0012345678901", text(first, R.id.pn));
		assertEquals("2", text(first, R.id.ilinetv));
		assertEquals("1", text(first, R.id.unlinetv));
		assertEquals("3", text(first, R.id.totaltv));
		View second = adapter.getView(1, first, null);
		assertEquals("W0099999999999", text(second, R.id.caijiqi_name));
	}
}
