/*
 * Tests UsersecurityAct on the owner server, with owner1 signed in by OwnerCloud.start. Changing
 * the password first checks the old one in a popup, then sends the new one. Binding a phone or an
 * email asks the server for a code, reads that code from the server's store, and sends it back.
 * Results are checked in the preferences and on the server, through auth or account.
 */
package com.calmeto.smartclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.CloudServer;

/** Account and security, opened from the "me" page with no extras. */
@RunWith(RobolectricTestRunner.class)
public class UsersecurityActTest {

	private CloudServer server;
	private UsersecurityAct a;

	@Before
	public void start() throws Exception {
		server = OwnerCloud.start();
		a = Robolectric.setupActivity(UsersecurityAct.class);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private String code(String to) {
		synchronized (server.store) {
			// Codes are keyed by uid and target, e.g. 1:+8613912345678 for owner1; read under the
			// store's lock.
			return server.store.codes.get("1:" + to);
		}
	}

	@Test
	public void passwordIsChangedAfterTheOldOneIsChecked() throws Exception {
		a.findViewById(R.id.xiugaimima_lay).performClick();
		// The password popup is not in the activity's views, so it is found through the
		// application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		type(pop.getContentView(), R.id.new_passedt, "pw2");
		pop.getContentView().findViewById(R.id.okbtn).performClick();
		// pw2 is not owner1's password: the toast shows at once with no request, and the
		// set-password panel stays hidden.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.setpasslay).getVisibility());

		// Typed into the same popup, which is still open after the wrong try.
		type(pop.getContentView(), R.id.new_passedt, "pw1");
		pop.getContentView().findViewById(R.id.okbtn).performClick();
		// The right old password opens the set-password panel at once, with no wait.
		assertEquals(View.VISIBLE, a.findViewById(R.id.setpasslay).getVisibility());
		type(a.getWindow().getDecorView(), R.id.passedt, "newpw1");
		// Both new-password fields carry the same value, so the change is sent.
		type(a.getWindow().getDecorView(), R.id.usernameagaintv, "newpw1");
		a.findViewById(R.id.surebtn).performClick();
		OwnerCloud.until(() -> "successful".equals(ShadowToast.getTextOfLatestToast()));
		// pass now holds the SHA-1 of the new password.
		assertEquals(Misc.sha1StrLowerCase("newpw1".getBytes()), SharedPreferencesUtils.getData(a, "pass"));
		// The server now refuses the old password and accepts the new one.
		assertEquals("WS_ERR_USER_PWD_ERROR", OwnerCloud.auth("owner1", "pw1").optString("desc"));
		assertEquals("WS_ERR_NONE", OwnerCloud.auth("owner1", "newpw1").optString("desc"));
	}

	@Test
	public void phoneIsBoundWithTheCodeTheServerSent() throws Exception {
		a.findViewById(R.id.mobile_lay).performClick();
		type(a.getWindow().getDecorView(), R.id.phone_ed, "+8613912345678");
		a.findViewById(R.id.sentphone_btn).performClick();
		// Waits for the send-code reply's toast; the code panel is visible by then.
		OwnerCloud.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.yanzhengcodelay).getVisibility());

		// The code with an extra leading x cannot match the one the server holds.
		type(a.getWindow().getDecorView(), R.id.code_ed, "x" + code("+8613912345678"));
		a.findViewById(R.id.yanzheng_btn).performClick();
		// account() returns only after earlier requests are handled, so the wrong code's reply has
		// arrived, and the mobile is still owner1's 13800000001.
		assertEquals("13800000001", OwnerCloud.account().optString("mobile"));
		// The latest toast is still the send-code one, so the failed check showed no toast.
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// The exact code from the store binds the number.
		type(a.getWindow().getDecorView(), R.id.code_ed, code("+8613912345678"));
		a.findViewById(R.id.yanzheng_btn).performClick();
		OwnerCloud.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+8613912345678", OwnerCloud.account().optString("mobile"));
	}

	@Test
	public void emailIsBoundWithTheCodeTheServerSent() throws Exception {
		a.findViewById(R.id.email_lay).performClick();
		type(a.getWindow().getDecorView(), R.id.emial_ed, "new+pv@example.com");
		a.findViewById(R.id.sentemail_btn).performClick();
		// Waits for the send reply before reading the code; read earlier, the store could give
		// null.
		OwnerCloud.until(() -> "已经发送验证码到该邮箱".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.emailyanzhengcodelay).getVisibility());
		type(a.getWindow().getDecorView(), R.id.getemailcode_ed, code("new+pv@example.com"));
		a.findViewById(R.id.emailyanzheng_btn).performClick();
		OwnerCloud.until(() -> "该邮箱绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// The bound address keeps its plus sign as the server stored it.
		assertEquals("new+pv@example.com", OwnerCloud.account().optString("email"));
	}
}
