/*
 * Checks that NibianqiAdapter sets the visibility of the pieChart1 ring on every bind. An inverter
 * without rated power is bound first, so its row hides the ring. That row is then reused for an
 * inverter with rated power, and the ring must be visible again.
 */
package com.calmeto.smartclient.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.NibainqiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Inverter rows: the power ring shows for an inverter with rated power, also on a row that hid it for one without. */
@RunWith(RobolectricTestRunner.class)
public class NibianqiAdapterTest {

	private static NibainqiBean bean(String sn, String rated) {
		NibainqiBean b = new NibainqiBean();
		b.setSn(sn);
		b.setSimperpower("2.5");
		b.setEdpower(rated);
		return b;
	}

	@Test
	public void ringShowsAgainOnARecycledRow() {
		List<NibainqiBean> data = new ArrayList<>();
		// setEdpower(null) is the case without rated power.
		data.add(bean("INV-B1", null));
		data.add(bean("INV-A1", "10"));
		NibianqiAdapter adapter = new NibianqiAdapter(data, RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, null);
		assertEquals(View.GONE, row.findViewById(R.id.pieChart1).getVisibility());
		row = adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.pieChart1).getVisibility());
	}
}
