/*
 * Manages accounts in bulk. reload clears the list and the ticks, then query fetches pages of 10
 * into datas until a page comes back short. Ticks live in VenderUserAdminAdapter.isSelected, a
 * static map keyed by list position that the adapter also reads. The action buttons turn the
 * ticked rows into a comma list of uids with members(). Enable, disable and remove send a single
 * request; move goes through GroupActivity. Every successful change runs changed(true), which sets
 * RESULT_OK and reloads.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.VenderUserAdminAdapter;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bulk management of the accounts of one list of the accounts page (EXTRA_TYPE 1 ungrouped owners,
 * 2 ungrouped distributors, 3 the members of group EXTRA_GROUP_ID): the ticked accounts are
 * enabled, disabled, moved to a group with GroupActivity or taken out of the group. Any change
 * sets RESULT_OK and reloads the list.
 */
public class VenderedadminAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String EXTRA_TYPE = "com.calmeto.smartclient.VenderedadminAct.EXTRA_TYPE";
	public static final String EXTRA_GROUP_ID = "com.calmeto.smartclient.VenderedadminAct.EXTRA_GROUP_ID";
	private static final int REQUEST_MOVE = 1;
	/**
	 * Defaults to 1 when the extra is missing.
	 */
	private int type;
	private String groupId;
	/**
	 * The zero-based page that query asks for next.
	 */
	private int page;
	private List<Jingxiaoshangbean> datas = new ArrayList<Jingxiaoshangbean>();
	private VenderUserAdminAdapter adapter;
	private CheckBox checkAll;
	private CustomProgressDialog dialog;
	/**
	 * URLs of the latest list, enable and remove requests, matched against msg.what.
	 */
	String queryurl = "", enableurl = "", removeurl = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				boolean ok = object.optString("desc").equals("ERR_NONE");
				if (msg.what == queryurl.hashCode()) {
					// A failed reply counts as an empty page, which ends the paging and shows what
					// has been loaded so far.
					JSONArray array = ok ? object.optJSONObject("dat").optJSONArray("account") : new JSONArray();
					for (int i = 0; i < array.length(); i++) {
						datas.add(newInstance(array.optJSONObject(i)));
					}
					// pages of 10 until a short one
					if (array.length() == 10) {
						// Example with 23 accounts: pages 0 and 1 bring 10 each and page 2 brings
						// 3, so paging stops with 23 rows. With exactly 20 accounts, one extra
						// request returns 0 rows.
						page++;
						query();
					} else {
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				} else if (msg.what == enableurl.hashCode()) {
					// The toast shows either way; only success reloads.
					Utils.showToast(VenderedadminAct.this, ok ? R.string.account_enable_disable_ok : R.string.account_enable_disable_tip);
					changed(ok);
				} else if (msg.what == removeurl.hashCode()) {
					Utils.showToast(VenderedadminAct.this, ok ? R.string.group_member_move_success : R.string.group_member_move_failed);
					changed(ok);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Closes the progress dialog on a bad reply, so the screen is not left blocked.
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venderedadmin_main);
		type = getIntent().getIntExtra(EXTRA_TYPE, 1);
		// groupId is used only for type 3. Any type other than 1 or 2 gets the group list title.
		groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
		((TextView) findViewById(R.id.tv_title)).setText(type == 1 ? R.string.group_unclassified_plant_owner
				: type == 2 ? R.string.group_unclassified_dist : R.string.group_list);
		checkAll = (CheckBox) findViewById(R.id.check_all);
		ListView lv = (ListView) findViewById(R.id.lv_vender_admin);
		adapter = new VenderUserAdminAdapter(datas, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		for (int id : new int[] { R.id.rl_cancel, R.id.rl_select_all, R.id.ll_on, R.id.ll_off, R.id.ll_moveto, R.id.ll_delete }) {
			findViewById(id).setOnClickListener(this);
		}
		// Taking accounts out of a group only makes sense for the members list.
		findViewById(R.id.ll_delete).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		dialog = new CustomProgressDialog(this, getString(R.string.wanming), R.anim.frame);
		reload();
	}

	private void reload() {
		datas.clear();
		// The map is static, so without this the ticks of the previous load would stay on the same
		// positions.
		VenderUserAdminAdapter.isSelected.clear();
		checkAll.setChecked(false);
		adapter.notifyDataSetChanged();
		// Paging starts again from the first page.
		page = 0;
		dialog.show();
		query();
	}

	private void query() {
		// Type 3 lists the group's members by name. The other types list ungrouped accounts with
		// role 2 for distributors and role 0 otherwise.
		String action = type == 3
				? Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=ascAccountName&page=%d&pagesize=10", groupId, page)
				: Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=%d", page, type == 2 ? 2 : 0);
		queryurl = send(action);
	}

	private String send(String action) {
		String url = Utils.venderfomaturl(this, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this, handler, url, false, "");
		return url;
	}

	private void changed(boolean ok) {
		// RESULT_OK tells the page that opened this screen that accounts changed. A failure only
		// closes the dialog and keeps the list and ticks as they are.
		if (ok) {
			setResult(RESULT_OK);
			reload();
		} else {
			dialog.dismiss();
		}
	}

	/** As the accounts page reads an account entry. */
	private Jingxiaoshangbean newInstance(JSONObject obj) {
		Jingxiaoshangbean bean = new Jingxiaoshangbean();
		bean.setUid(obj.optInt("uid"));
		bean.setUser(obj.optString("usr"));
		bean.setEnable(obj.optBoolean("enable"));
		bean.setRole(obj.optInt("role"));
		bean.setGroupName(obj.optString("group"));
		// Role 2 is labelled distributor; every other role is labelled plant owner.
		bean.setTyple(getString(obj.optInt("role") == 2 ? R.string.jinxiaos : R.string.dianzhanyezhu));
		return bean;
	}

	/** The ticked accounts' uids, "3,5,8"; "" when none. */
	private String members() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < datas.size(); i++) {
			if (VenderUserAdminAdapter.isSelected.get(i)) {
				// Puts a comma only before the second and later uids, so uids 3 and 8 give "3,8".
				b.append(b.length() == 0 ? "" : ",").append(datas.get(i).getUid());
			}
		}
		return b.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Keys are list positions, the same indexes that members() and select-all use.
		VenderUserAdminAdapter.isSelected.put(position, !VenderUserAdminAdapter.isSelected.get(position));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Worked out before the branch. An empty result blocks every action except cancel and
		// select-all.
		String members = members();
		if (id == R.id.rl_cancel) {
			finish();
		} else if (id == R.id.rl_select_all) {
			// Flips the box and copies its state to every row, so a second tap unticks everything.
			checkAll.setChecked(!checkAll.isChecked());
			for (int i = 0; i < datas.size(); i++) {
				VenderUserAdminAdapter.isSelected.put(i, checkAll.isChecked());
			}
			adapter.notifyDataSetChanged();
		} else if (members.length() == 0) {
			Utils.showToast(this, R.string.no_account_selected);
		} else if (id == R.id.ll_on || id == R.id.ll_off) {
			dialog.show();
			// The boolean is printed as "true" for the on button and "false" for off.
			enableurl = send(Misc.printf2Str("&action=disableOrEnableAccount&uid=%s&enable=%s", members, id == R.id.ll_on));
		} else if (id == R.id.ll_delete) {
			dialog.show();
			removeurl = send(Misc.printf2Str("&action=delAccountFromGroup&uid=%s", members));
		} else if (id == R.id.ll_moveto) {
			Intent intent = new Intent(this, GroupActivity.class);
			intent.putExtra(GroupActivity.EXTRA_MEMBERS, members);
			// Counts the uids by splitting on commas: "3,5,8" gives "3".
			intent.putExtra(GroupActivity.EXTRA_MEMBER_COUNT, members.split(",").length + "");
			startActivityForResult(intent, REQUEST_MOVE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
			// A confirmed move counts as a change, just like a successful enable or remove.
			changed(true);
		}
	}
}
