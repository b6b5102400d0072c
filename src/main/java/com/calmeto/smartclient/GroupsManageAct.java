/*
 * Lists the account's groups, with edit and delete buttons on each row and a button to add a
 * group; every change is a server request. As in the group picker, each request stores its URL in
 * a field, and the handler picks the reply branch by comparing msg.what with that field's
 * hashCode. A successful add, rename or delete sets RESULT_OK and reloads the list instead of
 * closing, so one visit can make several changes. The row whose button was tapped is held in
 * selectedGroupBean. Each reload clears it, so the edit and delete dialogs keep their own copy and
 * restore it before sending.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.EditGroupAdapter;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.eneity.GroupRsp;
import com.calmeto.smartclient.eneity.Rsp;
import com.calmeto.smartclient.ui.MessageDialog;
import com.calmeto.smartclient.ui.SingleInputDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupsManageAct extends Activity implements View.OnClickListener {
	protected static final String TAG = "com.calmeto.smartclient.GroupsManageAct";
	private List<GroupBean> groupData = new ArrayList<GroupBean>();
	private TextView titleTv;
	private View cancelRl;
	private View newGroupLl;
	private ListView groupLv;
	private EditGroupAdapter groupAdapter;
	private Dialog addGroupDialog;
	/**
	 * Set by a row button tap and cleared by each successful reload; delAccountGroup and
	 * editGroupName read its id.
	 */
	private GroupBean selectedGroupBean;
	private SingleInputDialog editGroupDialog;
	private MessageDialog deleteMsgDialog;
	private String addNewGroupUrl = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One catch covers every branch: a reply that fails to parse is only logged, with no
			// toast and with any open dialog left as it is.
			try {
				if (msg.what == queryGroupUrl.hashCode()) {
					Rsp<GroupRsp> rsp = (Rsp<GroupRsp>) Misc.json2type(msg.obj.toString(),
							new TypeToken<Rsp<GroupRsp>>() {
							}.getType());
					// Without dat or its group array the current rows are kept.
					if (rsp.dat != null && rsp.dat.group != null) {
						// Cleared because positions in the old list no longer match the new rows.
						selectedGroupBean = null;
						groupData.clear();
						groupData.addAll(rsp.dat.group);
						groupAdapter.notifyDataSetChanged();
						
					} else {
						Utils.showToast(GroupsManageAct.this, R.string.group_no_data);
					}
				} else if (msg.what == addNewGroupUrl.hashCode()) {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String status = obj.optString("desc");
					if (status.equals("ERR_NONE")) {
						// The add dialog closes only on success; after a failure it stays open
						// with the typed name.
						if (addGroupDialog != null && addGroupDialog.isShowing()) {
							addGroupDialog.dismiss();
						}
						setResult(Activity.RESULT_OK);
						// Reloads so the new group shows up; the screen stays open.
						queryGroup();
					} else {
						Utils.showToast(GroupsManageAct.this, R.string.group_add_fail_tip);
					}
				} else if (msg.what == editAccountGroupUrl.hashCode()) {
					Rsp<String> rsp = (Rsp<String>) Misc.json2type(msg.obj.toString(),
							new TypeToken<Rsp<String>>() {
							}.getType());
					if ("ERR_NONE".equals(rsp.desc)) {
						// The rename dialog is closed here rather than by its button, so after a
						// failed rename it stays open for another try.
						dismissDialogSilently(editGroupDialog);
						Utils.showToast(GroupsManageAct.this, R.string.sub_info_set_success);
						setResult(Activity.RESULT_OK);
						queryGroup();
					} else {
						Utils.showToast(GroupsManageAct.this, R.string.sub_info_set_failed);
					}
				} else if (msg.what == delAccountGroupUrl.hashCode()) {
					Rsp<String> rsp = (Rsp<String>) Misc.json2type(msg.obj.toString(),
							new TypeToken<Rsp<String>>() {
							}.getType());
					if ("ERR_NONE".equals(rsp.desc)) {
						setResult(Activity.RESULT_OK);
						Utils.showToast(GroupsManageAct.this, R.string.group_delete_success);
						queryGroup();
					} else {
						Utils.showToast(GroupsManageAct.this, R.string.group_delete_failed);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		};
	};
	/**
	 * Like addNewGroupUrl, these fields must hold the last URL sent so the handler can route the
	 * reply.
	 */
	private String queryGroupUrl = "";
	private String delAccountGroupUrl = "";
	private String editAccountGroupUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the group picker's layout, including its new-group and cancel views.
		setContentView(R.layout.activity_group);
		initView();
		initData();
		queryGroup();
	}

	private void initData() {
		titleTv.setText(getString(R.string.group_list));
		newGroupLl.setOnClickListener(this);
		cancelRl.setOnClickListener(this);
		groupAdapter = newGroupAdapter();
		groupLv.setAdapter(groupAdapter);
	}

	private EditGroupAdapter newGroupAdapter() {
		// Returns the existing adapter when there is one, so repeated calls keep a single adapter
		// over groupData; the row callback reads the tapped group straight from groupData by
		// position.
		return groupAdapter != null ? groupAdapter
				: new EditGroupAdapter(GroupsManageAct.this, groupData,
						new EditGroupAdapter.OnItemBtnClickListener() {

							@Override
							public void onItemBtnClick(int position, View v) {
								selectedGroupBean = groupData.get(position);
								if (v.getId() == R.id.tv_delete) {
									showDeleteDialog();
								} else if (v.getId() == R.id.tv_edit) {
									showEditGroupDialog();
								}
							}
						});
	}

	protected void showDeleteDialog() {
		// a reload while the dialog is open clears selectedGroupBean, so the dialog keeps its group
		final GroupBean group = selectedGroupBean;
		deleteMsgDialog = new MessageDialog(this);
		deleteMsgDialog.setCanceledOnTouchOutside(true);
		deleteMsgDialog.setOnBtnClickListener(new MessageDialog.OnDialogButtonClickListener() {

			@Override
			public void onPositiveBtnClicked(View v) {
				selectedGroupBean = group;
				delAccountGroup();
				// The request is sent before the dialog closes and uses the group copied when the
				// dialog opened.
				dismissDialogSilently(deleteMsgDialog);

			}

			@Override
			public void onNegativeBtnClicked(View v) {
				dismissDialogSilently(deleteMsgDialog);
			}
		});
		deleteMsgDialog.show();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		cancelRl = findViewById(R.id.rl_cancel);
		newGroupLl = findViewById(R.id.ll_new_group);
		groupLv = (ListView) findViewById(R.id.lv_group);
	}

	@Override
	public void onClick(View v) {
		if (v == newGroupLl) {
			showNewGroupDialog();
		} else if (v == cancelRl) {
			finish();
		}
	}

	/**
	 * Unlike the picker, this add sends no uid and shows no progress dialog.
	 */
	private void addNewGroup(String groupName) {
		String urlTemp = "&action=addAccountGroup&groupName=%s";
		String url = Misc.printf2Str(urlTemp, groupName);
		addNewGroupUrl = Utils.venderfomaturl(this, url);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, addNewGroupUrl, false, "");
	}

	private void showEditGroupDialog() {
		final GroupBean group = selectedGroupBean;
		try {
			editGroupDialog = new SingleInputDialog(this, R.string.group_name_edit);
			editGroupDialog.setCanceledOnTouchOutside(true);
			editGroupDialog.setCancelable(true);
			editGroupDialog.setOnBtnClickListener(new SingleInputDialog.OnDialogButtonClickListener() {

				@Override
				public void onPositiveBtnClicked(View v) {
					String newGroupName = editGroupDialog.getInputText();
					selectedGroupBean = group;
					editGroupName(newGroupName);
				}

				@Override
				public void onNegativeBtnClicked(View v) {
					dismissDialogSilently(editGroupDialog);
				}
			});
			editGroupDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Accepts any Dialog; a failing dismiss, including one on a null argument, ends in the catch
	 * and is only printed.
	 */
	private void dismissDialogSilently(Dialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No progress dialog is shown; the list simply refreshes when the reply arrives.
	 */
	private void queryGroup() {
		String urlTemp = "&action=queryAccountGroup";
		String url = Misc.printf2Str(urlTemp);
		queryGroupUrl = Utils.venderfomaturl(this, url);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, queryGroupUrl, false, "");
	}

	private void delAccountGroup() {
		String urlTemp = "&action=delAccountGroup&id=%s";
		// The dialog that calls this sets selectedGroupBean back to its row's group, which a
		// reload clears.
		String url = Misc.printf2Str(urlTemp, selectedGroupBean.id);
		delAccountGroupUrl = Utils.venderfomaturl(this, url);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, delAccountGroupUrl, false, "");
	}

	/**
	 * The arguments come in name, id order but the template needs the id first, so they are
	 * swapped when formatted.
	 */
	private void editGroup(String name, String groupId) {
		String urlTemp = "&action=editAccountGroup&id=%s&name=%s";
		String url = Misc.printf2Str(urlTemp, groupId, name);
		editAccountGroupUrl = Utils.venderfomaturl(this, url);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(this,
				handler, editAccountGroupUrl, false, "");

	}

	private void editGroupName(String groupName) {
		// A name of only spaces is rejected with a toast and the dialog stays open. Otherwise the
		// untrimmed name is URL-encoded, so leading and trailing spaces are sent in encoded form.
		if (TextUtils.isEmpty(groupName.trim())) {
			Utils.showToast(GroupsManageAct.this, R.string.group_name_not_empty_tip);
		} else {
			try {
				groupName = URLEncoder.encode(groupName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			editGroup(groupName, selectedGroupBean.id);
		}
	}

	private void showNewGroupDialog() {
		// Rebuilt on each tap; the add reply dismisses whichever dialog was stored last.
		addGroupDialog = new Dialog(this, R.style.MessageDialog);
		addGroupDialog.setCanceledOnTouchOutside(true);
		addGroupDialog.setCancelable(true);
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
						Utils.showToast(GroupsManageAct.this, R.string.group_name_not_empty_tip);
					} else {
						try {
							groupName = URLEncoder.encode(groupName, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						addNewGroup(groupName);
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialogSilently(addGroupDialog);
			}
		});

		addGroupDialog.setContentView(v);
		addGroupDialog.show();
	}
}
