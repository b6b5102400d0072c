/*
 * Runs CaptureActivity on a single frame read from the PNG file named by the CaptureActivity.FRAME
 * system property. frame draws a QR code from ZXing's writer, pixel by pixel, into a bitmap, which
 * native graphics mode lets it draw and compress for real. Tests set the property before starting
 * the scanner and clear it afterwards. A readable frame must end the activity with the code; no
 * frame, or a blank one, must leave it running.
 */
package com.calmeto.smartclient.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The scanner as PlantInformationAct starts it (extras class, id; request 1003), fed a camera frame file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

	@After
	public void clear() {
		// System properties outlive the test, so without this a later test would scan the previous
		// frame.
		System.clearProperty(CaptureActivity.FRAME);
	}

	/** A PNG frame showing text as a QR code, or a blank frame for null. */
	public static String frame(String text) throws Exception {
		// BitMatrix(120) is a 120 by 120 matrix with no bit set, so the blank frame is all white.
		BitMatrix m = text == null ? new BitMatrix(120) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		File f = File.createTempFile("frame", ".png");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	private Activity scan() {
		Intent i = new Intent().putExtra("class", "com.calmeto.smartclient.PlantInformationAct").putExtra("id", "11");
		return Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
	}

	@Test
	public void returnsTheDecodedCode() throws Exception {
		System.setProperty(CaptureActivity.FRAME, frame("W0000000099999"));
		Activity act = scan();
		// The frame is decoded during setup, so the activity is already finishing when it is
		// returned.
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("W0000000099999", shadowOf(act).getResultIntent().getStringExtra("code"));
	}

	@Test
	public void keepsScanningWithoutACode() throws Exception {
		// Checked first with no property at all, then with a blank frame.
		assertFalse(scan().isFinishing());
		System.setProperty(CaptureActivity.FRAME, frame(null));
		assertFalse(scan().isFinishing());
	}
}
