/*
 * Checks that Venderdeviceadapter resets the status view's background when a row is reused. Status
 * 2 gives the guzhangyuandian drawable, which is read back through its shadow. The same row bound
 * to status 3 must then have no background at all.
 */
package com.calmeto.smartclient.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.VenderdeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Device rows of the vendor's devices tab: the status dot follows the device bound to a recycled row. */
@RunWith(RobolectricTestRunner.class)
public class VenderdeviceadapterTest {

	@Test
	public void recycledRowTakesTheNewStatus() {
		List<VenderdeviceBean> data = new ArrayList<>();
		// Only status is set; the order matters, because the first row must carry a background for
		// the second bind to clear it.
		for (int status : new int[] {2, 3}) {
			VenderdeviceBean b = new VenderdeviceBean();
			b.setStatus(status);
			data.add(b);
		}
		Venderdeviceadapter adapter = new Venderdeviceadapter(RuntimeEnvironment.getApplication(), data);
		View row = adapter.getView(0, null, null);
		assertEquals(R.drawable.guzhangyuandian, shadowOf(row.findViewById(R.id.status).getBackground()).getCreatedFromResId());
		row = adapter.getView(1, row, null);
		assertNull(row.findViewById(R.id.status).getBackground());
	}
}
