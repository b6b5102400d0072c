/*
 * Needs initview called with a context before any click, because onClick and the handler use the
 * context it stores. initview shows the plant count from Utils.plantdatas and starts the
 * queryAccountInfo request. The reply reaches handler, which fills in the name and ID and saves
 * them to shared preferences. Each row either opens an activity or sends a HomeActaction broadcast
 * with a message for the home screen.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AboutthisappAct;
import com.calmeto.smartclient.AdmininfoAct;
import com.calmeto.smartclient.GPRSRechargeActivity;
import com.calmeto.smartclient.LogoMainActivity;
import com.calmeto.smartclient.SentMessageAct;
import com.calmeto.smartclient.SubadminorAct;
import com.calmeto.smartclient.UsersecurityAct;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import org.json.JSONObject;

/**
 * The owner's "me" page of HomeActivi: the account (queryAccountInfo) and the rows that open the
 * owner's account screens, QR web login (through HomeActivi's scanner) and logout.
 */
public class Aboutmeview extends LinearLayout implements View.OnClickListener {
	private Context context;
	private TextView usertv, idtv;
	/**
	 * Also the key for matching replies: handler accepts only messages whose what equals this
	 * URL's hashCode.
	 */
	private String queryAccountInfourl = "";

	public Aboutmeview(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.aboutme_lay, this);
		usertv = (TextView) findViewById(R.id.usertv);
		idtv = (TextView) findViewById(R.id.idtv);
		// Every row listed here reaches onClick; a row left out gets no click handling.
		int[] rows = { R.id.toplay, R.id.linlay1, R.id.linlay2, R.id.linlay3, R.id.ll_recharge, R.id.linlay5, R.id.linlay6, R.id.tuichu };
		for (int id : rows)
			findViewById(id).setOnClickListener(this);
	}

	public void initview(Context context) {
		this.context = context;
		((TextView) findViewById(R.id.plantsum_tv)).setText(Utils.plantdatas.size() + "");
		queryAccountInfourl = Utils.ownervenderfomaturl(context, "&action=queryAccountInfo");
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, queryAccountInfourl, false, "");
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A parse error or a missing dat object ends in the catch and leaves the old texts
				// in place.
				JSONObject object = new JSONObject(msg.obj.toString());
				if (msg.what == queryAccountInfourl.hashCode() && object.optString("desc").equals("ERR_NONE")) {
					JSONObject dat = object.optJSONObject("dat");
					usertv.setText(dat.optString("usr"));
					// The ID text is kept as shown, so uid 42 gives "ID:42", and the toplay and
					// linlay1 rows save this string, prefix included, as userid.
					idtv.setText("ID:" + dat.optInt("uid"));
					SharedPreferencesUtils.setData(context, "admin", dat.optString("usr"));
					SharedPreferencesUtils.setData(context, "photopath", dat.optString("photo"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		Class<?> to = null;
		switch (v.getId()) {
		case R.id.toplay:
			SharedPreferencesUtils.setData(context, "userid", idtv.getText().toString());
			to = AdmininfoAct.class;
			break;
		case R.id.linlay1:
			SharedPreferencesUtils.setData(context, "userid", idtv.getText().toString());
			to = UsersecurityAct.class;
			break;
		case R.id.linlay2:
			to = SentMessageAct.class;
			break;
		case R.id.linlay3:
			to = SubadminorAct.class;
			break;
		case R.id.ll_recharge:
			to = GPRSRechargeActivity.class;
			break;
		case R.id.linlay5:
			to = AboutthisappAct.class;
			break;
		case R.id.linlay6:
			// Sends only a broadcast; the scan is left to the receiver of HomeActaction, and no
			// activity is started here.
			context.sendBroadcast(new Intent("HomeActaction").putExtra("message", "scan"));
			break;
		case R.id.tuichu:
			// Clears the remember flag, opens the login screen and tells the home screen to
			// finish.
			SharedPreferencesUtils.setData(context, "remober", "0");
			to = LogoMainActivity.class;
			context.sendBroadcast(new Intent("HomeActaction").putExtra("message", "finish"));
			break;
		}
		if (to != null)
			context.startActivity(new Intent(context, to));
	}
}
