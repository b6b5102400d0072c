/*
 * Lists today's warnings for one plant. initview builds the request url for queryWarnPlantsV2 and
 * sends it through NetWorkUtil with the handler. The handler parses the reply and refills the list
 * the adapter was built on. The url field ties the two together, so only the reply for the latest
 * url is handled.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.adapter.OwnerAlarmAdapter;
import com.calmeto.smartclient.bean.DeviceWarningBean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The alarm tab of the plant detail: today's warnings of the plant (queryWarnPlantsV2 over the
 * same 06:00 to 21:00 window HomeActivi asks for), one OwnerAlarmAdapter row each.
 */
public class Plantalarmview extends ListView {

	private Context context;
	private List<DeviceWarningBean> data = new ArrayList<DeviceWarningBean>();
	private String url = "";

	public Plantalarmview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initview(Context context, String qid) {
		this.context = context;
		// The adapter is made once and keeps the data list, so a second initview reuses it.
		if (getAdapter() == null) {
			setAdapter(new OwnerAlarmAdapter(data, context));
		}
		try {
			// The dates are URL-encoded because they contain a space and colons.
			String sdate = URLEncoder.encode(Utils.DateFormat("yyyy-MM-dd 06:00:00", new Date()), "UTF-8");
			String edate = URLEncoder.encode(Utils.DateFormat("yyyy-MM-dd 21:00:00", new Date()), "UTF-8");
			String action = Misc.printf2Str(
					"&action=queryWarnPlantsV2&pid=%s&lang=zh_CN&sdate=%s&edate=%s&page=0&pagesize=0", qid, sdate, edate);
			url = Utils.fomaturl(context, action);
			NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, url, false, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the thread that builds the view, so replies are handled on that thread and can
	 * update the adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message whose what is not the hash of the current url is dropped, so a reply to
			// any other request is ignored.
			if (msg.what != url.hashCode()) {
				return;
			}
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				if (object.optString("desc").equals("WS_ERR_NONE")) {
					List<DeviceWarningBean> msgs = Misc.json2type(object.getJSONObject("dat").getJSONArray("msgs").toString(),
							new TypeToken<List<DeviceWarningBean>>() {
							}.getType());
					// Cleared and refilled in place, because the adapter holds this same list.
					data.clear();
					data.addAll(msgs);
					((OwnerAlarmAdapter) getAdapter()).notifyDataSetChanged();
				} else {
					// Any other desc shows the failure string and keeps the old rows. A parse
					// error only prints its trace.
					Toast.makeText(context, context.getResources().getString(R.string.defailt), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
