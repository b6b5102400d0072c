/*
 * Reads one picture from a file whose path comes from a system property, shows it in the preview
 * and tries to read a barcode from it. All the work happens once, in onCreate: a found code ends
 * the screen with a result, and every failure returns early, leaving the screen open.
 */
package com.calmeto.smartclient.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.calmeto.aiduopv.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * QR code scanner. Callers start it for a result and read the decoded text from the extra "code".
 * The camera is a device: its frame is the picture file named by the system property
 * "camera.frame". A frame holding a code ends the scan with RESULT_OK; otherwise the screen stays
 * until the user goes back (RESULT_CANCELED).
 */
public class CaptureActivity extends Activity {

	/**
	 * Key of the system property whose value is the path of the frame file.
	 */
	public static final String FRAME = "camera.frame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capturemain);
		Bitmap frame;
		try {
			// A missing property makes Paths.get throw, so it ends in the same silent return as an
			// unreadable file.
			byte[] b = Files.readAllBytes(Paths.get(System.getProperty(FRAME)));
			frame = BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			return;
		}
		// BitmapFactory gives null for bytes it cannot read as an image; returning here sets no
		// result.
		if (frame == null) {
			return;
		}
		((ImageView) findViewById(R.id.preview_view)).setImageBitmap(frame);
		String code = decode(frame);
		// Only a found code sets a result and finishes; a frame without one stays on screen.
		if (code != null) {
			setResult(RESULT_OK, new Intent().putExtra("code", code));
			finish();
		}
	}

	/** The text of the code in the frame, or null when none is found. */
	private static String decode(Bitmap frame) {
		// The ARGB pixels are copied row by row, with stride w, into one array of w*h ints, the
		// form RGBLuminanceSource takes.
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// HybridBinarizer turns the luminance into black and white, and MultiFormatReader
			// tries each format it supports, throwing when none matches.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (Exception e) {
			// Any decode failure, a picture with no code included, maps to null.
			return null;
		}
	}
}
