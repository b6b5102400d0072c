/*
 * Drives the info tab of PlantInformationAct, opened for plant 11 on a server started by
 * PlantDetail. Setup selects the tab and waits for the plant name, so every test begins with the
 * record loaded. Native graphics mode lets the picture test create and measure real bitmaps. The
 * controller is kept so that one test can cycle the activity's lifecycle and see the tab load
 * again.
 */
package com.calmeto.smartclient.ui;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.EdplantinfoAct;
import com.calmeto.smartclient.PlantDetail;
import com.calmeto.smartclient.PlantInformationAct;
import com.calmeto.smartclient.VideoPlayMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** The info tab: the plant's record and weather, its edit rows, its picture, video and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlantinfoviewTest {

	private CloudServer server;
	private ActivityController<PlantInformationAct> controller;
	private PlantInformationAct act;
	private Plantinfoview view;

	@Before
	public void start() throws Exception {
		server = PlantDetail.start();
		controller = PlantDetail.open("11", 0);
		act = controller.get();
		view = (Plantinfoview) act.findViewById(R.id.Plantinfoview);
		// radio1 selects this tab. Waiting for the name below confirms the record reply has been
		// shown.
		act.findViewById(R.id.radio1).performClick();
		until(() -> text(R.id.plant_nametv).equals("Lake Roof"));
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPlantRecordAndWeather() throws Exception {
		// The fields are joined with '|' so that one assertion reports every mismatching field
		// together.
		assertEquals("10.0|Sun Co|2023-01-05|中国|浙江|杭州市|8|1 Lake Road|2.0|0.4|0.997|0.03",
				String.join("|", text(R.id.roomtv), text(R.id.maker_tv), text(R.id.timetv), text(R.id.counter_tv), text(R.id.shenfentv),
						text(R.id.citytv), text(R.id.timezonetv), text(R.id.addresstv), text(R.id.moneyshouyitv), text(R.id.jieyuemeitv),
						text(R.id.co2tv), text(R.id.so2tv)));
		// The weather comes from a separate reply that can land after the record, so this value is
		// awaited.
		until(() -> text(R.id.temptv).equals("12℃~25℃"));
	}

	@Test
	public void rowsOpenTheEditorForTheirField() throws Exception {
		view.findViewById(R.id.linlay14).performClick();
		// linlay10 is clicked after linlay14. If it started anything, the second
		// getNextStartedActivity below would not be null.
		view.findViewById(R.id.linlay10).performClick(); // the timezone has no editor
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(EdplantinfoAct.class.getName(), next.getComponent().getClassName());
		// The editor reads its field number from the extra "typle"; the linlay14 row sends 10.
		assertEquals(10, next.getIntExtra("typle", -1));
		assertEquals("11", next.getStringExtra("qid"));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void pictureIsUploadedAndServedBack() throws Exception {
		view.findViewById(R.id.plantiv).performClick();
		// selecttv in the picture dialog starts the gallery pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.selecttv).performClick();
		until(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returning a gallery result makes the screen request a crop with code 103.
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(103, crop.requestCode);
		// The height of 120 is checked again after the reload, which tells the served picture
		// apart from any placeholder.
		Bitmap photo = Bitmap.createBitmap(150, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload counts as stored once picBig holds an http address; picSmall then ends in
		// "s".
		until(() -> server.store.plants.get(0).picBig.startsWith("http://"));
		assertTrue(server.store.plants.get(0).picSmall.endsWith("s"));

		// Cycling through stop and restart makes the tab load the record again and fetch the new
		// picture.
		controller.pause().stop().restart().start().resume();
		ImageView plantiv = (ImageView) view.findViewById(R.id.plantiv);
		until(() -> plantiv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) plantiv.getDrawable()).getBitmap().getHeight() == 120);
		// The upload's success toast is still the latest one.
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoSaysThereIsNoSource() throws Exception {
		view.findViewById(R.id.video_lay).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals("11", next.getStringExtra("pid"));
		Activity video = Robolectric.buildActivity(VideoPlayMainActivity.class, next).setup().get();
		// With no video source the player shows this text in its video view.
		assertEquals("没有视频源", ((TextView) video.findViewById(R.id.video)).getText().toString());
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		view.findViewById(R.id.back_lay).performClick();
		until(() -> act.isFinishing());
	}

	@Test
	public void anErrorReplyClosesTheLoadingDialog() throws Exception {
		// Plant 12 belongs to another owner, so the query fails with a permission error.
		view.initview("12", act); // another owner's plant: the query answers ERR_NO_PERMISSION
		assertTrue(view.dialog.isShowing());
		// drain runs the pending replies, so the error is handled before the check.
		PlantDetail.drain();
		assertFalse(view.dialog.isShowing());
	}
}
