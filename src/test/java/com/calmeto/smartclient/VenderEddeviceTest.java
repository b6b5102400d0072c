/*
 * Opens VenderEddevice with an empty intent, taps its cancel control and checks the activity is
 * finishing; setup() runs create, start and resume first, so the click reaches a laid-out view.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertTrue;

import com.calmeto.aiduopv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 28: the vendor's device edit screen, started with no extras as Venderdevicefag starts it; cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class VenderEddeviceTest {

	@Test
	public void cancelCloses() {
		VenderEddevice act = Robolectric.buildActivity(VenderEddevice.class).setup().get();
		act.findViewById(R.id.cancel).performClick();
		assertTrue(act.isFinishing());
	}
}
