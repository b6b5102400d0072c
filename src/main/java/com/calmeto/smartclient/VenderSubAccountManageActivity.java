/*
 * Shows one account from the parcelable extra and then sends its count requests. Replies are
 * matched by the hash codes of the stored URLs, and any reply whose desc is not ERR_NONE is
 * dropped. When an edit screen returns RESULT_OK, queryAccountInfo is sent, its reply is written
 * into data, and show redraws every field. Tapping the plant count opens a distributor's (role 2)
 * overview directly. For any other account it first asks applyBrowsePermission, then stores the
 * returned session and opens the home screen.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.JIngxiaoshangAct;

import org.json.JSONObject;

/**
 * One account under the vendor (extra EXTRA_USER): its plant, device and (for a distributor) owner
 * counts, and its fields, each row opening EditSubAccountActivity (or GroupActivity for the group).
 * The plant count opens the account's own pages: an owner's through applyBrowsePermission, a
 * distributor's overview with its uid.
 */
public class VenderSubAccountManageActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_USER = "com.calmeto.smartclient.VenderSubAccountManageActivity.EXTRA_USER";
	private static final int REQUEST_EDIT = 1;
	/**
	 * The position in ROWS sets the edit screen's EXTRA_STATUS as index + 1: password 1, email 2,
	 * description 3, phone 4, status 5.
	 */
	private static final int[] ROWS = { R.id.rl_account_pwd, R.id.rl_account_email, R.id.rl_account_desc,
			R.id.rl_account_phone, R.id.rl_account_status };
	/**
	 * The account shown. It is changed in place by the queryAccountInfo reply and passed on to the
	 * edit screens.
	 */
	private Jingxiaoshangbean data;
	private TextView plantCountTv, deviceCountTv, userCountTv;
	/**
	 * The URL of the latest request of each kind, which the handler compares with msg.what.
	 */
	String queryPlantCounturl = "", queryDeviceCounturl = "", queryPlantOwnerCounturl = "", queryAccountInfourl = "",
			applyBrowsePermissionurl = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				// Failed replies are ignored without any message, so the count or field keeps its
				// previous text.
				if (!object.optString("desc").equals("ERR_NONE")) {
					return;
				}
				JSONObject dat = object.optJSONObject("dat");
				if (msg.what == queryPlantCounturl.hashCode()) {
					// optInt gives 0 when "count" is missing or is not a number.
					plantCountTv.setText(dat.optInt("count") + "");
				} else if (msg.what == queryDeviceCounturl.hashCode()) {
					deviceCountTv.setText(dat.optInt("count") + "");
				} else if (msg.what == queryPlantOwnerCounturl.hashCode()) {
					userCountTv.setText(dat.optInt("count") + "");
				} else if (msg.what == queryAccountInfourl.hashCode()) {
					// Overwrites the account with the server's values and then redraws every field
					// from them.
					data.setEnable(dat.optBoolean("enable"));
					data.setGroupName(dat.optString("group"));
					data.setMobile(dat.optString("mobile"));
					data.setEmail(dat.optString("email"));
					data.setDesc(dat.optString("desc"));
					show();
				} else if (msg.what == applyBrowsePermissionurl.hashCode()) {
					// as the plant list does: the owner's session, then the owner's home with a way back
					SharedPreferencesUtils.setData(VenderSubAccountManageActivity.this, "token", dat.optString("token"));
					SharedPreferencesUtils.setData(VenderSubAccountManageActivity.this, "secret", dat.optString("secret"));
					SharedPreferencesUtils.setData(VenderSubAccountManageActivity.this, "dat", dat.toString());
					Intent intent = new Intent(VenderSubAccountManageActivity.this, HomeActivi.class);
					intent.putExtra("canback", true);
					// The home screen receives the browsed account's uid as qid.
					intent.putExtra("qid", data.getUid());
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venderadmininfo_main);
		data = getIntent().getParcelableExtra(EXTRA_USER);
		plantCountTv = (TextView) findViewById(R.id.tv_plant_count);
		deviceCountTv = (TextView) findViewById(R.id.tv_device_count);
		userCountTv = (TextView) findViewById(R.id.tv_user_count);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.rl_account_group).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		plantCountTv.setOnClickListener(this);
		// Only a distributor (role 2) has an owner count, so that row and its divider are shown
		// only then.
		boolean dist = data.getRole() == 2;
		findViewById(R.id.ll_user_count).setVisibility(dist ? View.VISIBLE : View.GONE);
		findViewById(R.id.view_split_line).setVisibility(dist ? View.VISIBLE : View.GONE);
		// Fields are drawn from the extra at once, before any reply arrives.
		show();
		// These requests are not chained, so replies can come in any order; the hash matching
		// sorts them out.
		queryPlantCounturl = send("&action=queryPlantCount&browseuid=%s");
		queryDeviceCounturl = send("&action=queryDeviceCount&browseuid=%s");
		if (dist) {
			queryPlantOwnerCounturl = send("&action=queryPlantOwnerCount&browseuid=%s");
		}
	}

	/**
	 * Puts this account's uid into the action's single %s. With uid 42,
	 * "&action=queryPlantCount&browseuid=%s" becomes "&action=queryPlantCount&browseuid=42".
	 */
	private String send(String action) {
		String url = Utils.venderfomaturl(this, Misc.printf2Str(action, data.getUid()));
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, url, false, "");
		return url;
	}

	private void show() {
		String status = getString(data.isEnable() ? R.string.account_enabled : R.string.account_disabled);
		// A null or empty group shows the unclassified label.
		String group = data.getGroupName() == null || data.getGroupName().length() == 0
				? getString(R.string.unclassified_group) : data.getGroupName();
		setText(R.id.tv_user_name_top, data.getUser());
		setText(R.id.tv_name, data.getUser());
		setText(R.id.tv_user_role_top, data.getTyple());
		setText(R.id.tv_role, data.getTyple());
		setText(R.id.tv_user_id_top, data.getUid() + "");
		setText(R.id.tv_id, data.getUid() + "");
		setText(R.id.tv_user_status_top, status);
		setText(R.id.tv_status, status);
		setText(R.id.tv_desc, data.getDesc());
		setText(R.id.tv_group_name, group);
		setText(R.id.tv_phone, data.getMobile());
		setText(R.id.tv_email, data.getEmail());
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_back) {
			finish();
		} else if (id == R.id.rl_account_group) {
			Intent intent = new Intent(this, GroupActivity.class);
			// The group screen gets only this one uid, and the member count "1".
			intent.putExtra(GroupActivity.EXTRA_MEMBERS, data.getUid() + "");
			intent.putExtra(GroupActivity.EXTRA_MEMBER_COUNT, "1");
			// Uses REQUEST_EDIT too, so a group change also makes onActivityResult reload the
			// account.
			startActivityForResult(intent, REQUEST_EDIT);
		} else if (id == R.id.tv_plant_count) {
			if (data.getRole() == 2) {
				startActivity(new Intent(this, JIngxiaoshangAct.class)
						.putExtra("uid", data.getUid()));
			} else {
				applyBrowsePermissionurl = send("&action=applyBrowsePermission&uid=%s");
			}
		} else {
			// Finds which field row was tapped; its index picks the field to edit.
			for (int i = 0; i < ROWS.length; i++) {
				if (id == ROWS[i]) {
					Intent intent = new Intent(this, EditSubAccountActivity.class);
					intent.putExtra(EditSubAccountActivity.EXTRA_DATA, data);
					intent.putExtra(EditSubAccountActivity.EXTRA_STATUS, i + 1);
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// an edit was stored: show the account as the server now has it
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			queryAccountInfourl = send("&action=queryAccountInfo&uid=%s");
		}
	}
}
