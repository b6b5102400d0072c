/*
 * Drives AddPlantAct under Robolectric against a stub cloud from PlantDetail.start, whose store
 * already holds two plants. Place search reads a text file of places written in setup; each line
 * holds a title, province, city, district, street, latitude and longitude. The current location is
 * set to Lake Park's coordinates, so a new plant starts there. Tests move through the three steps
 * by clicking buttons, wait for asynchronous results with until, and check both the toasts and
 * what the stub stored.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.server.CloudServer;
import stub.server.Store;

/** Adding a plant in three steps (place, figures, name and picture), and editing a plant's place from its detail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPlantActTest {

	/**
	 * Restarted for every test, so each test starts from the same two plants.
	 */
	private CloudServer server;

	@Before
	public void start() throws Exception {
		server = PlantDetail.start();
		File places = File.createTempFile("places", ".txt");
		places.deleteOnExit();
		Files.write(places.toPath(), ("Lake Park|浙江|杭州|西湖区|1 Lake Road|30.25|120.15\nRiver Farm|江苏|南京|玄武区|9 River Street|32.06|118.79\n")
				.getBytes(StandardCharsets.UTF_8));
		// Both properties are cleared in stop, so no other test sees them.
		System.setProperty("amap.places", places.getPath());
		System.setProperty("amap.location", "30.25,120.15");
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("amap.places");
		System.clearProperty("amap.location");
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Searches the place search for word and picks its first result. */
	private static void pick(Activity a, String word) throws Exception {
		type(a, R.id.plantaddress_etv, word);
		((EditText) a.findViewById(R.id.plantaddress_etv)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) a.findViewById(R.id.lv_search_result);
		// Only River Farm contains the word, so exactly one result is expected.
		until(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("River Farm", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// Clicking the row makes that place the plant's address.
		list.performItemClick(row, 0, 0);
	}

	/** The new plant's figures and name; returns the screen after finish was pressed. */
	private static AddPlantAct fill(AddPlantAct a) throws Exception {
		// okbtn accepts the place and opens step 2.
		a.findViewById(R.id.okbtn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.coot2).getVisibility());
		// Next with no capacity stays on step 2 and shows the capacity prompt.
		a.findViewById(R.id.next1).performClick();
		assertEquals("请输入装机容量", ShadowToast.getTextOfLatestToast());
		type(a, R.id.room_edv, "8.0");
		type(a, R.id.money_edt, "1.5");
		a.findViewById(R.id.next1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.coot3).getVisibility());
		// Finish with no name shows the name prompt. The second click, once the name is set, sends
		// the plant.
		a.findViewById(R.id.finish).performClick();
		assertEquals("请输入电站名称", ShadowToast.getTextOfLatestToast());
		type(a, R.id.plantname_edt, "River Roof");
		a.findViewById(R.id.finish).performClick();
		return a;
	}

	@Test
	public void addsAPlantAtThePickedPlace() throws Exception {
		// Started with an intent that has no extras, so the screen adds a plant rather than
		// editing one.
		AddPlantAct a = Robolectric.buildActivity(AddPlantAct.class, new Intent(PlantDetail.ctx(), AddPlantAct.class)).setup().get();
		// The start location resolves to Lake Park before the search moves it to River Farm.
		until(() -> text(a, R.id.address_tv).equals("浙江杭州西湖区1 Lake Road"));
		pick(a, "River");
		assertEquals("江苏南京玄武区9 River Street", text(a, R.id.address_tv));
		fill(a);
		until(() -> a.isFinishing());
		assertEquals("电站创建成功", ShadowToast.getTextOfLatestToast());
		// Index 2 is the new plant, after the two already stored.
		Store.Plant p = server.store.plants.get(2);
		// Capacity 8.0 and price 1.5 come from fill, the address and coordinates from River Farm,
		// and the install date from PlantDetail.today.
		assertEquals("River Roof|8.0|acmesolar|江苏南京玄武区9 River Street|32.06|118.79|中国|28800|1.5|￥|" + PlantDetail.today + "|1",
				String.join("|", p.name, p.nominalPower, p.designCompany, p.address.address, p.address.lat, p.address.lon, p.address.country,
						p.address.timezone + "", p.profit.unitProfit, p.profit.currency, p.install, p.uid + ""));
	}

	@Test
	public void plantPictureIsUploadedWithTheNewPlant() throws Exception {
		AddPlantAct a = Robolectric.buildActivity(AddPlantAct.class).setup().get();
		a.findViewById(R.id.selset).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selecttv).performClick();
		until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult pickImage = shadowOf(a).getNextStartedActivityForResult();
		// The gallery result carries a content uri, and the screen then starts a crop for it.
		shadowOf(a).receiveResult(pickImage.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(150, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The crop returns a 150 by 120 bitmap in the data extra.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		until(() -> "电站图片设置成功".equals(ShadowToast.getTextOfLatestToast()));
		fill(a);
		until(() -> a.isFinishing());
		Store.Plant p = server.store.plants.get(2);
		try (InputStream in = new URL(p.picSmall).openStream()) {
			Bitmap thumb = BitmapFactory.decodeStream(in);
			// The small picture is scaled to width 100 with the ratio kept: 120 × 100 / 150 = 80.
			assertEquals(100, thumb.getWidth());
			assertEquals(80, thumb.getHeight());
		}
		try (InputStream in = new URL(p.picBig).openStream()) {
			// The big picture keeps the cropped width.
			assertEquals(150, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void sameNameIsNotAddedTwice() throws Exception {
		AddPlantAct a = Robolectric.buildActivity(AddPlantAct.class).setup().get();
		// Finish with only the name Lake Roof must leave the screen open and the store at two
		// plants.
		type(a, R.id.plantname_edt, "Lake Roof");
		a.findViewById(R.id.finish).performClick();
		PlantDetail.drain();
		assertFalse(a.isFinishing());
		assertEquals(2, server.store.plants.size());
	}

	@Test
	public void plantPlaceIsEditedFromTheDetailScreen() throws Exception {
		PlantInformationAct plant = PlantDetail.open("11", 0).get();
		plant.findViewById(R.id.xiugai_lay).performClick();
		IntentForResult edit = shadowOf(plant).getNextStartedActivityForResult();
		// The detail screen starts the edit for a result under request code 2.
		assertEquals(2, edit.requestCode);
		AddPlantAct a = Robolectric.buildActivity(AddPlantAct.class, edit.intent).setup().get();
		// The intent from the detail screen opens edit mode, which has its own title.
		assertEquals("修改电站地址", text(a, R.id.tv_page_title));
		pick(a, "River");
		a.findViewById(R.id.okbtn).performClick();
		until(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Robolectric does not pass results between activities by itself, so the edit's result
		// intent is handed back here.
		shadowOf(plant).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("江苏南京玄武区9 River Street", text(plant, R.id.mapaddresstv));
		// la is the detail screen's latitude, updated from the result.
		assertEquals(32.06, plant.la, 1e-9);
		Store.Address s = server.store.plants.get(0).address;
		// The stored address now carries River Farm's street, longitude and latitude.
		assertEquals("江苏南京玄武区9 River Street|118.79|32.06", s.address + "|" + s.lon + "|" + s.lat);
	}

	@Test
	public void refusedPlaceEditShowsFailure() throws Exception {
		// OP_MODIFY with pid 12 opens edit mode directly, without going through the detail screen.
		Intent intent = new Intent(PlantDetail.ctx(), AddPlantAct.class).putExtra(AddPlantAct.EXTRA_OP_PLANT, AddPlantAct.OP_MODIFY)
				.putExtra(AddPlantAct.EXTRA_PID, "12");
		AddPlantAct a = Robolectric.buildActivity(AddPlantAct.class, intent).setup().get();
		// Waits for the plant's current address to load before saving.
		until(() -> !text(a, R.id.address_tv).isEmpty());
		a.findViewById(R.id.okbtn).performClick();
		until(() -> "电站地址修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed edit leaves the screen open.
		assertFalse(a.isFinishing());
	}
}
