/*
 * Drives the vendor's account detail page and the EditSubAccountActivity it starts, against a
 * CloudServer loaded with VendorCloud's data and with vendor1 signed in. Each test builds a
 * Jingxiaoshangbean, opens the detail page with it, clicks a row, and builds the edit page from
 * the intent the detail page queued for a result. Edits go to the server, so results are checked
 * in server.store and by awaiting the toast that the reply produces. The server is started before
 * and stopped after every test.
 */
package com.calmeto.smartclient;

import static com.calmeto.smartclient.OwnerCloud.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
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

/** Jobs 19 and 28: an account's detail, its fields edited, disabled, its password reset, and its own pages opened. */
@RunWith(RobolectricTestRunner.class)
public class VenderSubAccountManageActivityTest {

	private CloudServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = VendorCloud.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private static Jingxiaoshangbean bean(int uid, String usr, int role) {
		Jingxiaoshangbean b = new Jingxiaoshangbean();
		b.setUid(uid);
		b.setUser(usr);
		b.setRole(role);
		b.setEnable(true);
		b.setTyple(usr);
		return b;
	}

	/** As the accounts page starts it. */
	private VenderSubAccountManageActivity open(Jingxiaoshangbean b) {
		Intent i = new Intent(ctx, VenderSubAccountManageActivity.class);
		i.putExtra("com.calmeto.smartclient.VenderSubAccountManageActivity.EXTRA_USER", b);
		return Robolectric.buildActivity(VenderSubAccountManageActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row's EditSubAccountActivity, started from the intent the detail page sent. */
	private EditSubAccountActivity edit(VenderSubAccountManageActivity a, int row) {
		a.findViewById(row).performClick();
		// getNextStartedActivityForResult takes the intent off Robolectric's queue, so two calls
		// in a row on one page return two different edit intents, in the order the rows were
		// clicked.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditSubAccountActivity.class, i).setup().get();
	}

	private void awaitToast(int res) throws Exception {
		String s = ctx.getString(res);
		// The latest toast is null until some toast has been shown, so that is checked before its
		// text is read; success and failure toasts follow the server reply, hence the wait.
		until(() -> ShadowToast.getTextOfLatestToast() != null && s.equals(ShadowToast.getTextOfLatestToast().toString()));
	}

	@Test
	public void disableThenShowTheServersAccount() throws Exception {
		VenderSubAccountManageActivity a = open(bean(10, "owner_b", 0));
		// For owner_b (uid 10) the data has two devices, INV-B1 and MET-B1, both on plant 101,
		// hence 2 devices and 1 plant.
		until(() -> text(a, R.id.tv_device_count).equals("2"));
		// the plant count comes in its own reply
		until(() -> text(a, R.id.tv_plant_count).equals("1"));
		// owner_b has role 0, and for it the sub-user count row stays hidden; dist1 (role 2) shows
		// it in ownerPagesThroughBrowsePermission.
		assertEquals(View.GONE, a.findViewById(R.id.ll_user_count).getVisibility());

		EditSubAccountActivity e = edit(a, R.id.rl_account_status);
		((RadioGroup) e.findViewById(R.id.rg_account_enable_status)).check(R.id.rb_disable);
		e.findViewById(R.id.btn_confirm).performClick();
		awaitToast(R.string.account_enable_disable_ok);
		assertFalse(server.store.account(10).enable);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		// Handing the result back with the same intent the page started lets Robolectric match the
		// pending request, so the page's onActivityResult runs as it would after a real return.
		shadowOf(a).receiveResult(e.getIntent(), Activity.RESULT_OK, null);
		until(() -> text(a, R.id.tv_status).equals(ctx.getString(R.string.account_disabled)));
		assertEquals("North", text(a, R.id.tv_group_name));
		assertEquals("b@x.com", text(a, R.id.tv_email));
	}

	@Test
	public void passwordReset() throws Exception {
		EditSubAccountActivity e = edit(open(bean(10, "owner_b", 0)), R.id.rl_account_pwd);
		((EditText) e.findViewById(R.id.et_pwd)).setText("newpass1");
		((EditText) e.findViewById(R.id.et_pwd_again)).setText("newpass2");
		e.findViewById(R.id.btn_confirm).performClick();
		// The mismatch toast is read at once, without waiting, so the two fields are compared on
		// the device before any request is sent.
		assertEquals(ctx.getString(R.string.regpage_pwd_inconstent_tip), ShadowToast.getTextOfLatestToast().toString());
		((EditText) e.findViewById(R.id.et_pwd_again)).setText("newpass1");
		e.findViewById(R.id.btn_confirm).performClick();
		awaitToast(R.string.reset_pwd_success);
		// The old password opw must now be refused and the new one accepted, which shows that the
		// reset reached the server's account.
		assertEquals("WS_ERR_USER_PWD_ERROR", OwnerCloud.auth("owner_b", "opw").optString("desc"));
		assertEquals("WS_ERR_NONE", OwnerCloud.auth("owner_b", "newpass1").optString("desc"));
	}

	/** An address with a plus sign and a number in international form are saved as typed. */
	@Test
	public void emailAndPhoneAreSavedAsTyped() throws Exception {
		VenderSubAccountManageActivity a = open(bean(10, "owner_b", 0));
		// Both edit pages are built before either is confirmed; the second call to edit takes the
		// next queued intent, so e edits the email and p the phone.
		EditSubAccountActivity e = edit(a, R.id.rl_account_email), p = edit(a, R.id.rl_account_phone);
		((EditText) e.findViewById(R.id.et_email)).setText("b+news@x.com");
		((EditText) p.findViewById(R.id.et_phone)).setText("+8613800000010");
		e.findViewById(R.id.btn_confirm).performClick();
		p.findViewById(R.id.btn_confirm).performClick();
		// Both values are compared exactly, so a plus sign turned into a space or dropped on the
		// way fails the test.
		until(() -> "b+news@x.com".equals(server.store.account(10).email) && "+8613800000010".equals(server.store.account(10).mobile));
	}

	/** An edit the server refuses (another vendor's account) reports failure and no change to the caller. */
	@Test
	public void refusedEditIsNoSuccess() throws Exception {
		// Account 20 (other) has vendor2 (uid 30) as its parent, so it lies outside vendor1's
		// accounts.
		EditSubAccountActivity e = edit(open(bean(20, "other", 0)), R.id.rl_account_email);
		((EditText) e.findViewById(R.id.et_email)).setText("new@x.com");
		e.findViewById(R.id.btn_confirm).performClick();
		awaitToast(R.string.sub_info_set_failed);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertEquals(null, server.store.account(20).email);
	}

	@Test
	public void ownerPagesThroughBrowsePermission() throws Exception {
		VenderSubAccountManageActivity a = open(bean(10, "owner_b", 0));
		a.findViewById(R.id.tv_plant_count).performClick();
		// The owner's page starts only after a reply, hence the wait; the distributor's page below
		// starts at once on the click.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.calmeto.smartclient.HomeActivi", i.getComponent().getClassName());
		assertEquals(10, i.getIntExtra("qid", 0));
		// The token now saved in preferences belongs to a session for uid 10, so the owner's page
		// runs as the owner rather than as vendor1.
		assertEquals(10, server.store.sessions.get(SharedPreferencesUtils.getData(ctx, "token")).acct.uid);

		VenderSubAccountManageActivity d = open(bean(3, "dist1", 2));
		// dist1 has one account under it, owner_a (uid 11), so its sub-user count is 1.
		until(() -> text(d, R.id.tv_user_count).equals("1"));
		d.findViewById(R.id.tv_plant_count).performClick();
		i = shadowOf(d).getNextStartedActivity();
		assertEquals("com.calmeto.smartclient.vender.JIngxiaoshangAct", i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("uid", 0));
	}
}
