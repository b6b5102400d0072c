/*
 * Tests PlantInformationAct on the server PlantDetail prepares, with a fresh server per test that
 * is stopped afterwards. Plants are opened through PlantDetail.open. Plant 11 waits until its name
 * has loaded. Plant 12 drains the request queue instead, then checks that nothing was shown.
 * otherApp installs a second package in the shadow package manager, so a broadcast can come from a
 * context other than this app.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.server.CloudServer;

/** The plant detail frame: the plant from plantsV2 and its map tab. */
@RunWith(RobolectricTestRunner.class)
public class PlantInformationActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = PlantDetail.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void mapTabShowsThePlantWithItsStatusMarker() throws Exception {
		// Opens plant 11 with list status 4, the alarm status.
		PlantInformationAct act = PlantDetail.open("11", 4).get();
		// radio2 selects the map tab; the map view is checked right after the click, with no wait.
		act.findViewById(R.id.radio2).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.Plantmapview).getVisibility());
		assertEquals("Lake Roof", ((TextView) act.findViewById(R.id.plantnametv)).getText().toString());
		assertEquals("1 Lake Road", ((TextView) act.findViewById(R.id.mapaddresstv)).getText().toString());
		// Advances the main looper clock by 3.1 s so work the screen posted with a delay runs
		// before the marker is read.
		ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// A tolerance of 1e-4 degrees allows for floating-point error in the coordinates.
		assertEquals(30.25, act.maker.getPosition().latitude, 1e-4);
		assertEquals(120.15, act.maker.getPosition().longitude, 1e-4);
	}

	/** A context of another installed app. */
	static Context otherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		shadowOf(PlantDetail.ctx().getPackageManager()).installPackage(other);
		// The package must be installed first, or createPackageContext cannot find it; flags 0 ask
		// for nothing extra.
		return PlantDetail.ctx().createPackageContext(other.packageName, 0);
	}

	/** Another app's broadcast of the generic action (no message) is not taken; the screen's own back still closes it. */
	@Test
	public void anotherAppsBroadcastIsNotTaken() throws Exception {
		PlantInformationAct act = PlantDetail.open("11", 0).get();
		// Sent from the other package's context, with the bare action and no extras.
		otherApp().sendBroadcast(new Intent("ACTION"));
		ShadowLooper.idleMainLooper();
		// isFinishing stays false, so the broadcast was not acted on.
		assertFalse(act.isFinishing());
		act.findViewById(R.id.ib_back).performClick();
		// The back click may finish through posted work, so until idles the looper until it has.
		until(act::isFinishing);
	}

	@Test
	public void plantOfAnotherOwnerIsNotShown() throws Exception {
		PlantInformationAct act = PlantDetail.open("12", 0).get();
		// There is no name to wait for, so drain waits until the plant request's reply has been
		// handled.
		PlantDetail.drain();
		assertEquals("", ((TextView) act.findViewById(R.id.plantnametv)).getText().toString());
		// Both the view and the name field stay empty strings, not null.
		assertEquals("", act.name);
	}
}
