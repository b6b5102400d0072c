/*
 * Lets the user pick a target group for the members passed in through EXTRA_MEMBERS, or create a
 * new group that takes them. onCreate reads the members and their count, puts a local unclassified
 * entry at the head of the list and asks the server for the account's groups. Each request stores
 * its full URL in its own field before it is sent. The handler matches a reply by comparing
 * msg.what with that field's hashCode, so it recognises a reply only while the field holds that
 * request's URL. A successful create or move sets RESULT_OK and closes the screen, while a failure
 * shows a toast and leaves it open.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.GroupAdapter;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	protected static final String TAG = null;
	/**
	 * Intent and saved-state key for the members string, which is sent unchanged as the uid
	 * parameter of the create and move requests.
	 */
	public static final String EXTRA_MEMBERS = "com.calmeto.smartclient.GroupActivity.EXTRA_MEMBERS";
	/**
	 * Intent and saved-state key for the member count, which is used only to build the title.
	 */
	public static final String EXTRA_MEMBER_COUNT = "com.calmeto.smartclient.GroupActivity.EXTRA_MEMBER_COUNT";
	private List<GroupBean> groupData = new ArrayList<GroupBean>();
	private ListView groupLv;
	private GroupAdapter groupAdapter;
	private View cancelView;
	private View newGroupView;
	private Dialog dialog;
	/**
	 * Local list entry for the unclassified choice; onItemClick treats any row with a null id as
	 * this entry and sends the remove-from-group request instead of a move.
	 */
	private GroupBean unclassifiedGroup = new GroupBean();
	private TextView titleView;
	private String title;

	/**
	 * Created on the activity's thread, so its branches may touch views; there is one branch per
	 * request type, and each rebuilds its URL key by reading the field at reply time.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == addNewGroupUrl.hashCode()) {
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String status = obj.optString("desc");
					if (status.equals("ERR_NONE")) {
						// On a failed create the name dialog stays open, so the typed name can be
						// corrected and sent again.
						if (addGroupDialog != null && addGroupDialog.isShowing()) {
							addGroupDialog.dismiss();
						}
						
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Utils.showToast(GroupActivity.this, R.string.group_add_fail_tip);
					}
					dismissDialog();
				} catch (Exception e) {
					dismissDialog();
					Log.e(TAG, "" + e.toString());
				}
			} else if (msg.what == moveToGroupUrl.hashCode()) {
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String status = obj.optString("desc");
					if (status.equals("ERR_NONE")) {
						Utils.showToast(GroupActivity.this, R.string.group_member_move_success);
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						Utils.showToast(GroupActivity.this, R.string.group_member_move_failed);
					}
					dismissDialog();
				} catch (Exception e) {
					Log.e(TAG, "group member move error:" + e.toString());
					dismissDialog();
					Utils.showToast(GroupActivity.this, R.string.group_member_move_failed);
				}
			} else if (msg.what == queryGroupUrl.hashCode()) {
				try {
					// Rebuilding from scratch keeps the unclassified entry at position 0 and drops
					// the rows of any earlier reply.
					groupData.clear();
					groupData.add(unclassifiedGroup);
					
					JSONObject obj = new JSONObject(msg.obj.toString());
					String resultStr = obj.optString("desc");
					if (resultStr.equals("ERR_NONE")) {
						// A reply without dat or group throws here, and the catch below shows what
						// was read.
						JSONObject dataJObj = obj.optJSONObject("dat");
						JSONArray groupJArr = dataJObj.optJSONArray("group");
						for (int i = 0; i < groupJArr.length(); i++) {
							JSONObject groupObj = groupJArr.optJSONObject(i);
							String id = groupObj.optString("id");
							String name = groupObj.optString("name");
							
							long memberCount = groupObj.optLong("memberCount");
							
							GroupBean group = new GroupBean();
							group.id = id;
							group.name = name;
							group.memberCount = memberCount;
							groupData.add(group);
						}
					}
					groupAdapter.notifyDataSetChanged();
					dismissDialog();
				} catch (Exception e) {
					// A reply that does not parse ends the query with the rows read so far.
					groupAdapter.notifyDataSetChanged();
					dismissDialog();
					Log.e(TAG, "queryAccountGroup error:" + e.toString());
				}
			} else if (msg.what == moveToUnclassifiedGroupUrl.hashCode()) {
				// Unlike the other branches, this one hides the progress dialog in finally, so it
				// is hidden on success, failure and a parse error alike.
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String status = obj.optString("desc");
					if (status.equals("ERR_NONE")) {
						Utils.showToast(GroupActivity.this, R.string.group_member_move_success);
						setResult(Activity.RESULT_OK);
						finish();
					}else{
						Utils.showToast(GroupActivity.this, R.string.group_member_move_failed);
					}
				} catch (Exception e) {
					Log.e(TAG, "group member move error:" + e.toString());
					Utils.showToast(GroupActivity.this, R.string.group_member_move_failed);
				}finally{
					dismissDialog();
				}
			}
		};
	};
	/**
	 * Each URL field doubles as a reply key and must be set before its request starts, as the
	 * request methods below do.
	 */
	private String addNewGroupUrl = "";
	private String moveToGroupUrl = "";
	private String queryGroupUrl = "";
	private android.app.Dialog addGroupDialog;
	private String moveToUnclassifiedGroupUrl = "";
	private String members;
	private String memberCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		Intent intent = getIntent();
		if (intent != null) {
			members = intent.getStringExtra(EXTRA_MEMBERS);
			memberCount = intent.getStringExtra(EXTRA_MEMBER_COUNT);
		}

		// Saved state overrides the intent extras, so a recreated activity keeps the values it
		// already had.
		if (savedInstanceState != null) {
			members = savedInstanceState.getString(EXTRA_MEMBERS);
			memberCount = savedInstanceState.getString(EXTRA_MEMBER_COUNT);
		}
		// Built before initView, which copies it into the title bar; for example, a count of "3"
		// gives "3 " followed by the localized label.
		title = memberCount + " " + getString(R.string.group_member_move_count);
		unclassifiedGroup.name = getString(R.string.unclassified_group);
		// Added before the adapter is created, so the unclassified row shows even before any
		// server reply and even if the query fails.
		groupData.add(unclassifiedGroup);
		initView();
		initListener();
		// initView has already shown the progress dialog, so the showDialog call inside this
		// request finds it showing and does nothing.
		queryAccountGroup();
	}

	private void initListener() {
		groupLv.setOnItemClickListener(this);
		newGroupView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	private void initView() {
		cancelView = findViewById(R.id.rl_cancel);
		newGroupView = findViewById(R.id.ll_new_group);
		groupLv = (ListView) findViewById(R.id.lv_group);
		titleView = (TextView) findViewById(R.id.tv_title);
		groupAdapter = new GroupAdapter(GroupActivity.this, groupData);
		groupLv.setAdapter(groupAdapter);
		
		titleView.setText(title);

		// The progress dialog starts visible and is closed by the handler once the group query
		// returns.
		dialog = new CustomProgressDialog(this, getResources().getString(
				R.string.wanming), R.anim.frame);
		dialog.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_MEMBERS, members);
		outState.putString(EXTRA_MEMBER_COUNT, memberCount);
	}
	
	private void showNewGroupDialog() {

		// A fresh dialog is built on each tap and kept in addGroupDialog so the create reply can
		// dismiss it.
		addGroupDialog = new Dialog(this, R.style.MessageDialog);
		View v = View.inflate(this, R.layout.dialog_group_add, null);
		Button confirmBtn = (Button) v.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) v.findViewById(R.id.btn_cancel);
		final EditText groupNameEt = (EditText) v.findViewById(R.id.et_group_name);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupNameEt != null) {
					String groupName = groupNameEt.getText().toString().trim();
					if (TextUtils.isEmpty(groupName)) {
						Utils.showToast(GroupActivity.this, R.string.group_name_not_empty_tip);
					}else{
						try {
							// The name is URL-encoded because it is placed into the query string;
							// if encoding throws, the trimmed raw name is sent instead.
							groupName = URLEncoder.encode(groupName,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						addNewGroup(groupName,members);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (addGroupDialog != null) {
					addGroupDialog.dismiss();
				}
			}
		});
		
		addGroupDialog.setContentView(v);
		addGroupDialog.show();

	}
	
	/**
	 * The members go along as uid, so one request both creates the group and places the members in
	 * it.
	 */
	private void addNewGroup(String groupName,String members) {
		String urlTemp = "&action=addAccountGroup&groupName=%s&uid=%s";
		String url = Misc.printf2Str(urlTemp, groupName,members);
		addNewGroupUrl = Utils.venderfomaturl(this, url);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, addNewGroupUrl, false, "");

	}

	private void moveToGroup(String groupId,String members) {
		String urlTemp = "&action=addAccountToGroup&id=%s&uid=%s";
		String url = Misc.printf2Str(urlTemp, groupId,members);
		moveToGroupUrl = Utils.venderfomaturl(this, url);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, moveToGroupUrl, false, "");
	}

	private void queryAccountGroup() {
		String urlTemp = "&action=queryAccountGroup";
		String url = Misc.printf2Str(urlTemp);
		queryGroupUrl = Utils.venderfomaturl(this, url);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, queryGroupUrl, false, "");
	}

	/**
	 * No group id is sent; for this screen the unclassified row maps to delAccountFromGroup with
	 * only the uid.
	 */
	private void moveToUnclassfiedGroup(String members) {
		String urlTemp = "&action=delAccountFromGroup&uid=%s";
		String url = Misc.printf2Str(urlTemp,members);
		moveToUnclassifiedGroupUrl = Utils.venderfomaturl(this, url);
		showDialog();
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, moveToUnclassifiedGroupUrl, false, "");
	}
	
	@Override
	protected void onDestroy() {
		dismissDialog();
		// Drops queued replies so that no branch calls setResult, finish or the adapter after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void showDialog() {
		// The guard lets successive requests reuse one visible dialog instead of calling show
		// again.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			// Dismiss is wrapped because it can throw once the window is gone; the error is only
			// printed.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped position on the adapter before the request is sent, whether or not
		// the move later succeeds.
		groupAdapter.checkedPostion = position;
		GroupBean groupBean = groupAdapter.getItem(position);
		if (groupBean.id == null) {
			moveToUnclassfiedGroup(members);
		}else{
			moveToGroup(groupBean.id,members);
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == cancelView) {
			finish();
		}else if (v == newGroupView) {
			showNewGroupDialog();
		}
	}
	
}
