/*
 * Starts the screen through Robolectric's full create, start and resume. It checks the version
 * text against the version string resource and that the back view finishes the activity.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About this app, opened from the "me" page with no extras. */
@RunWith(RobolectricTestRunner.class)
public class AboutthisappActTest {

	@Test
	public void showsTheVersionAndGoesBack() {
		AboutthisappAct a = Robolectric.setupActivity(AboutthisappAct.class);
		assertEquals(a.getString(R.string.version), ((TextView) a.findViewById(R.id.banbenhao)).getText().toString());
		a.findViewById(R.id.back).performClick();
		// isFinishing is true once finish has been called.
		assertTrue(a.isFinishing());
	}
}
