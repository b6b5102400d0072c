/*
 * Runs the launcher screen against a local server loaded with the sample data, then saves a PNG of
 * what the screen draws. The server starts before the activity so the activity's startup requests
 * get answers. The main looper is then idled so that work posted during setup has run. Only after
 * that is the decor view drawn into a bitmap of its own laid-out size.
 */
package com.calmeto.smartclient;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.CloudServer;
import stub.server.StubCloud;

/**
 * The program's start (README "Start"; not part of the test suite, its name matches no test pattern): the stand-in
 * server with stubs/server/sample-data.json, the launcher LogoMainActivity in Robolectric, and a picture of its screen
 * saved to target/start/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoMainStart {

	@Test
	public void start() throws Exception {
		CloudServer server = StubCloud.start(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
		LogoMainActivity activity = Robolectric.buildActivity(LogoMainActivity.class).setup().get();
		// Runs the tasks posted to the main thread during setup, so the picture shows the screen
		// after them rather than its first frame.
		shadowOf(Looper.getMainLooper()).idle();
		View v = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's measured width and height; the NATIVE graphics mode on
		// the class makes draw render real pixels into it.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File png = new File("target/start/login.png");
		// Creates target/start on a first run; without it the FileOutputStream could not open the
		// file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value 100 has no effect for PNG, which is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The printed port is the one the server bound when it started, read from the running
		// server.
		System.out.println("login screen (stand-in server on 127.0.0.1:" + server.port() + "): " + png.getAbsolutePath());
		server.stop();
	}
}
