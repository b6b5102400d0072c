/*
 * Opens UsermanagementAct without a server and clicks through its controls. yponghuzztv hides the
 * scroll view and shows linear1. Each period button turns green when chosen and returns the
 * previous choice to text_color.
 */
package com.calmeto.smartclient.vender;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the user statistics page, its two panels and its period buttons. */
@RunWith(RobolectricTestRunner.class)
public class UsermanagementActTest {

	@Test
	public void panelsAndPeriods() {
		UsermanagementAct a = Robolectric.buildActivity(UsermanagementAct.class).setup().get();
		a.findViewById(R.id.yponghuzztv).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear1).getVisibility());
		a.findViewById(R.id.onemonth).performClick();
		int green = a.getResources().getColor(R.color.green);
		assertEquals(green, ((TextView) a.findViewById(R.id.onemonth)).getCurrentTextColor());
		a.findViewById(R.id.year).performClick();
		assertEquals(green, ((TextView) a.findViewById(R.id.year)).getCurrentTextColor());
		// Choosing year returns onemonth to the normal colour, so only one period is marked at a
		// time.
		assertEquals(a.getResources().getColor(R.color.text_color), ((TextView) a.findViewById(R.id.onemonth)).getCurrentTextColor());
	}
}
