package com.calmeto.smartclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.Plantdeviceview;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import stub.server.CloudServer;
import stub.server.StubCloud;

/** Test helper of the device screens: the stand-in server with devices/plant.json (dates @0: today, @1: yesterday), signed in. */
public final class DeviceCloud {

	public static final String PN = "W0000000011234";

	/** The server, with the app's preferences holding a session of usr (token/secret, or ventoken/vensecret for vendors). */
	public static CloudServer start(String usr, String pwd, boolean vendor) throws Exception {
		String json;
		try (InputStream in = DeviceCloud.class.getResourceAsStream("/devices/plant.json")) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		json = json.replace("@1", f.format(new Date(System.currentTimeMillis() - 86400000L))).replace("@0", f.format(new Date()));
		CloudServer server = StubCloud.start(json);
		Context ctx = RuntimeEnvironment.getApplication();
		String salt = System.currentTimeMillis() + "", action = "&action=authV2&user=" + usr;
		String sign = Misc.sha1StrLowerCase((salt + Misc.sha1StrLowerCase(pwd.getBytes()) + action).getBytes());
		Message msg = Message.obtain();
		NetWorkUtil.getInstance().request(ctx, "http://www.monitor.example/ws?sign=" + sign + "&salt=" + salt + action, msg);
		JSONObject dat = new JSONObject(msg.obj.toString()).getJSONObject("dat");
		SharedPreferencesUtils.setData(ctx, vendor ? "ventoken" : "token", dat.getString("token"));
		SharedPreferencesUtils.setData(ctx, vendor ? "vensecret" : "secret", dat.getString("secret"));
		return server;
	}

	public static CloudServer start() throws Exception {
		return start("owner1", "pw1", false);
	}

	/** PlantInformationAct of plant 11 as Plantlistview starts it, on its device tab once the inverter rows are loaded. */
	public static Plantdeviceview deviceTab() throws Exception {
		PlantInformationAct act = PlantDetail.open("11", 0).get();
		act.findViewById(R.id.radio4).performClick();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return act.findViewById(R.id.Plantdeviceview);
	}

	/** Picks entry pos of the popup list that the click on view id opens. */
	public static void pick(View v, int id, int pos) {
		v.findViewById(id).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, pos, pos);
	}

	/** Idles the main looper until done holds (replies come on NetWorkUtil's threads), at most 10 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
