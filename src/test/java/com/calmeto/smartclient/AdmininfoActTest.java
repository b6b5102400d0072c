/*
 * Checks the profile picture flow of AdmininfoAct and the failure path of NetWorkUtil.uploadFile.
 * The first test answers both picker steps by hand. It takes the GET_CONTENT intent the activity
 * started and returns a content Uri. It then answers the crop request (code 103) with a 150 by 150
 * bitmap in the "data" extra. The second test calls uploadFile directly with a missing file and a
 * main-looper handler, then reads the message that handler gets. Native graphics mode gives the
 * bitmap real pixels and dimensions.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.MtnosHttpConst;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.server.CloudServer;

/** The profile page, opened with no extras: a picture picked and cropped is shown and uploaded (img). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdmininfoActTest {

	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private int images() {
		// Read under the store's lock because the server writes this list while the test polls it.
		synchronized (server.store) {
			return server.store.images.size();
		}
	}

	@Test
	public void pictureIsCroppedShownAndUploaded() throws Exception {
		AdmininfoAct a = Robolectric.setupActivity(AdmininfoAct.class);
		a.findViewById(R.id.admin_imv).performClick();
		a.findViewById(R.id.select_tuku).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked Uri is only passed on; the activity answers by starting the crop request read
		// next.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(103, crop.requestCode);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// A shown width of 150 matches the bitmap handed back, so the cropped picture is what the
		// view displays.
		assertEquals(150, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.admin_imv)).getDrawable()).getBitmap().getWidth());
		// The upload finishes asynchronously, so the test polls until the store holds 2 images.
		OwnerCloud.until(() -> images() == 2);
	}

	/** An upload whose file is gone tells its handler that it failed. */
	@Test
	public void failedUploadIsReported() throws Exception {
		final Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		String url = Utils.fomaturl(RuntimeEnvironment.getApplication(), "&action=img&thumbnail=1");
		NetWorkUtil.getInstance().uploadFile(RuntimeEnvironment.getApplication(), url, h, "/no/such/touxiang.jpg", true, "");
		OwnerCloud.until(() -> got[0] != null);
		// what carries the URL's hashCode, so a handler serving several requests can tell which
		// one replied.
		assertEquals(url.hashCode(), got[0].what);
		assertEquals(MtnosHttpConst.HTTP_RETURN_FAILED, got[0].arg1);
	}
}
