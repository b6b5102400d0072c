/*
 * Shows the signed-in account's stations as a paged, pull-to-refresh list, where each row has a
 * name, an online/offline/abnormal state and a user name. Every request goes through fomaturl,
 * which signs the action with the token and secret from the "dat" extra. All replies come back to
 * one Handler, which tells them apart by matching msg.what against the hashCode of the last URL
 * built for each action. Tapping a row fetches that row's user session and opens HomeActivi.
 * Swiping a row deletes it and then reloads the list from page 0. The logout area returns to
 * LogoMainActivity.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.XSwipeMenuListView;
import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电站列表界面
 */

public class DistListMainActivity extends Activity implements XSwipeMenuListView.IXListViewListener {
	private Context context;
	private XSwipeMenuListView listview;
	private ImageButton ib_add;
	RelativeLayout zuxiao;
	/**
	 * Rows shown by the adapter, in server order; only a refresh reply clears it, and every other
	 * list reply appends its page.
	 */
	private List<Dist> dists = new ArrayList<Dist>();
	private MyAdapter adapter = new MyAdapter();
	/**
	 * These three strings hold the last signed URL built for each action, and the handler
	 * recognises replies by their hashCode. Each build has a new salt, so only the most recent
	 * request of each kind is matched.
	 */
	private String distQueryCollector = "";
	/**
	 * Page number sent with the next query; onRefresh resets it to 0, and it advances after each
	 * list reply that leaves dists non-empty.
	 */
	private int pageindex = 0;
	private int pagesize = 10;
	/**
	 * Set by onRefresh so the next list reply clears dists before appending, making that reply a
	 * full reload instead of an extra page.
	 */
	private boolean isrefresh = false;
	/**
	 * Login data parsed from the "dat" extra; fomaturl reads its token and secret for every
	 * request.
	 */
	private JSONObject object;
	private String distBrowseUsr = "";
	private String distDelCollector = "";
	CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distlist_fragment);
		init();
	}

	void init() {
		context = this;
		listview = (XSwipeMenuListView) findViewById(R.id.listview);
		zuxiao = (RelativeLayout) findViewById(R.id.zuxiao);
		zuxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LogoMainActivity.class);
				// Turns the remembered login off and goes back to LogoMainActivity, finishing this
				// screen so Back does not return to it.
				SharedPreferencesUtils.setData(context, "remober", "0");
				startActivity(intent);
				finish();
			}
		});
		listview.setAdapter(adapter);
		listview.setPullRefreshEnable(true);
		// Load-more stays off until a list reply shows that more rows remain than are loaded.
		listview.setPullLoadEnable(false);
		RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.resultempty, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The empty view is added to the list's parent, so setEmptyView can show it in place of
		// the list while dists is empty.
		ViewGroup parentViewlv = (ViewGroup) listview.getParent();
		parentViewlv.addView(emptyView);
		listview.setEmptyView(emptyView);
		listview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		listview.setXListViewListener(this);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		try {
			object = new JSONObject(getIntent().getExtras().getString("dat"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// First query runs only after object is parsed, because fomaturl takes the token and
		// secret from it.
		distQueryCollector(true);
		// One red Delete button per row; its index 0 is what onMenuItemClick switches on.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(
						R.color.bgcolor_delete)));
				deleteItem.setWidth(Utils.dp2px(80, context));
				deleteItem.setTitle(getString(R.string.Delete_plant));
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);
		setlisteners();
	}

	/**
	 * Adds lang zh_CN when the device language is Chinese, otherwise en_US, then signs the
	 * request. The salt is the current time in milliseconds, and sign is sha1StrLowerCase of salt
	 * + secret + token + action. For example, salt 1000 and action "&action=x" on an English
	 * device sign "1000" + secret + token + "&action=x&lang=en_US".
	 */
	public String fomaturl(Context context, String actio) {
		String actio1 = "";
		if (Locale.getDefault().getLanguage().equals("zh")) {
			actio1 = Misc.printf2Str("%s&lang=%s", actio, "zh_CN");
		} else {
			actio1 = Misc.printf2Str("%s&lang=%s", actio, "en_US");
		}
		String token = object.optString("token");
		String salt = System.currentTimeMillis() + "";
		String source = salt + object.optString("secret") + token + actio1;
		String sign = Misc.sha1StrLowerCase(source.getBytes());
		String url = Misc.printf2Str("https://www.monitor.example/ws?sign=%s&salt=%s&token=%s%s",
				sign, salt, token, actio1);
		return url;
	}

	private void distQueryCollector(boolean isload) {
		// Asks for page pageindex with pagesize (10) rows; isload goes straight to NetWorkUtil,
		// true for the first load and false from refresh and load-more.
		String actio = Misc.printf2Str("&action=distQueryCollector&page=%s&pagesize=%s", pageindex,
				pagesize);
		distQueryCollector = fomaturl(context, actio);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,
				distQueryCollector, isload, "");
	}

	private void distBrowseUsr(Dist dist) {
		// Requests the session of the row's user, identified by its uid.
		String actio = Misc.printf2Str("&action=distBrowseUsr&uid=%s", dist.getUid());
		distBrowseUsr = fomaturl(context, actio);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, distBrowseUsr,
				true, "");
	}

	private void distDelCollector(int id) {
		// Deletes the row with this id and shows the Processing text while it runs; the reply
		// triggers onRefresh.
		String actio = Misc.printf2Str("&action=distDelCollector&id=%s", id);
		distDelCollector = fomaturl(context, actio);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,
				distDelCollector, true, getString(R.string.Processing));
	}

	void setlisteners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and dists is read at position minus one; rows whose uid is
				// 0 do nothing when tapped.
				if (position == 0 || dists.get(position - 1).getUid() == 0) {
					return;
				}
				distBrowseUsr(dists.get(position - 1));
				// The handler dismisses this dialog when the browse reply arrives.
				dialog = new CustomProgressDialog(context, getResources().getString(
						R.string.wanming), R.anim.frame);
				dialog.show();
				// Stores the tapped row's user name under username1 at tap time, before any reply.
				SharedPreferencesUtils.setData(context, "username1", dists.get(position - 1)
						.getUname());
			}
		});
		listview.setOnMenuItemClickListener(new XSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Index 0 is the only menu item, the delete button, and the row's id goes to
					// distDelCollector.
					distDelCollector(dists.get(position).getId());
					break;
				}
			}
		});
		ib_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddcollectAct.class);
				intent.putExtra("dislist", "dislist");
				// Opens AddcollectAct with request code 1999 and the dislist extra.
				startActivityForResult(intent, 1999);
			}
		});
	}

	@Override
	public void onRefresh() {
		// After 200 ms on the handler, resets to page 0 and sets isrefresh so the reply replaces
		// the list instead of extending it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageindex = 0;
				isrefresh = true;
				distQueryCollector(false);
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Asks for page pageindex, which the previous list reply already advanced.
				distQueryCollector(false);
			}
		}, 200);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dists.size();
		}

		@Override
		public Object getItem(int position) {
			return dists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contenview, ViewGroup parent) {
			ViewHold viewHold;
			if (contenview == null) {
				viewHold = new ViewHold();
				contenview = LayoutInflater.from(context).inflate(R.layout.item_distlist_view,
						null);
				contenview.setTag(viewHold);
			} else {
				viewHold = (ViewHold) contenview.getTag();
			}
			// The holder's views are looked up again on every call, recycled rows included.
			viewHold.name = (TextView) contenview.findViewById(R.id.name);
			viewHold.pls = (TextView) contenview.findViewById(R.id.pls);
			Dist dist = (Dist) dists.get(position);
			viewHold.name.setText(dist.getPname());
			// State 0 shows online, 1 shows offline and any other value shows abnormal.
			viewHold.pls.setText(dist.getState() == 0 ? getString(R.string.online) : dist
					.getState() == 1 ? getString(R.string.offline) : getString(R.string.abnormal));

			viewHold.ils = (TextView) contenview.findViewById(R.id.ils);
			viewHold.ils.setText(String.valueOf(dist.getUname()));
			return contenview;
		}

		class ViewHold {
			TextView name;
			TextView pls;
			TextView ils;

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Compares msg.what with the hashCode of each action's last URL to decide which
				// reply this is.
				if (msg.what == distQueryCollector.hashCode()) {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// This local object shadows the login-data field only inside this branch.
					JSONObject object = obj.optJSONObject("dat");
					int count = object.optInt("totalCount");
					JSONArray array = object.optJSONArray("items");
					if (isrefresh) {
						dists.clear();
						isrefresh = false;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.optJSONObject(i);
						Dist user = new Dist(o.optInt("id"), o.optInt("uid"), o.optInt("pid"),
								o.optString("pn"), o.optInt("status"), o.optString("usr"));
						dists.add(user);
					}
					// pageindex advances after any reply that leaves dists non-empty.
					if (dists.size() > 0) {
						pageindex++;
					}
					// Load-more is on only while fewer rows than totalCount are loaded. With
					// totalCount 25 and pagesize 10, 10 and then 20 rows keep it on, and 25 turns
					// it off.
					if (dists.size() == count) {
						listview.setPullLoadEnable(false);
					} else {
						listview.setPullLoadEnable(true);
					}
					listview.stopRefresh();
					listview.stopLoadMore();
					listview.setRefreshTime(Utils
							.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));    // 刷新界面当前时间的显示
					adapter.notifyDataSetChanged();
				} else if (msg.what == distBrowseUsr.hashCode()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					JSONObject obj = new JSONObject(msg.obj.toString());
					// On WS_ERR_NONE, the user's token and secret overwrite the stored ones and
					// HomeActivi opens with canback true; any other desc only closes the dialog.
					if (obj.optString("desc").equals("WS_ERR_NONE")) {
						JSONObject obj1 = obj.optJSONObject("dat");
						String secret = obj1.optString("secret");
						String token = obj1.optString("token");
						SharedPreferencesUtils.setData(context, "token", token);
						SharedPreferencesUtils.setData(context, "secret", secret);
						Intent intent = new Intent(context, HomeActivi.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("canback", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else if (msg.what == distDelCollector.hashCode()) {
					// After a delete reply, the list reloads from page 0.
					onRefresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An error or malformed reply still ends the pull-refresh and load-more states.
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		}
	};

	/**
	 * One row of the list reply: id from "id" for deleting, uid for browsing, pid from "pid",
	 * pname from "pn" as the title, state from "status" and uname from "usr".
	 */
	class Dist {
		int id;
		int uid;
		int pid;
		String pname;
		int state;
		String uname;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPid() {
			return pid;
		}

		public void setPid(int pid) {
			this.pid = pid;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getPname() {
			return pname;
		}

		public void setPname(String pname) {
			this.pname = pname;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public Dist(int id, int uid, int pid, String pname, int state, String uname) {
			super();
			this.id = id;
			this.uid = uid;
			this.pid = pid;
			this.pname = pname;
			this.state = state;
			this.uname = uname;
		}

	}
}
