/*
 * Runs six server queries strictly in sequence. query sets step and url, and the handler fills
 * that step's views and then starts step + 1, so only one request is in flight at a time and
 * replies are matched by url.hashCode. An error reply or a parse failure skips that total's views
 * but still moves on to the next query. The counts from steps 2 to 5 are also stored through
 * SharedPreferencesUtils.
 */
package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AboutVenderadmininfoAct;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.VendermainAct;

import org.json.JSONObject;

/**
 * 概览: the vendor's own totals (live power, energy, plants, devices, owners, alarms), asked one
 * after another as in JIngxiaoshangAct but for the vendor itself. Each total opens its tab;
 * admin_lay opens the vendor's account page, which shows the cached totals. The period buttons and
 * chart of the shared layout, which only JIngxiaoshangAct wires, stay hidden here.
 */
public class Vendermianfag extends Fragment implements View.OnClickListener {
	/**
	 * The order fixes the step numbers used in the handler's switch; inserting an action shifts
	 * every case after it.
	 */
	private static final String[] ACTIONS = { "queryPlantsActiveOuputPowerCurrent", "queryPlantsEnergyQuintetOneDay",
			"queryPlantCount", "queryDeviceCount", "queryPlantOwnerCount", "queryPlantsWarningCount" };
	private Context context;
	private View view;
	/**
	 * Index into ACTIONS of the request in flight; the handler reads it to pick the views to fill.
	 */
	private int step;
	private String url = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.vendermain, container, false);
		int[] ids = { R.id.admin_lay, R.id.ll_plant_total, R.id.ll_user_total, R.id.ll_device_total, R.id.ll_alarm_total };
		for (int id : ids)
			view.findViewById(id).setOnClickListener(this);
		view.findViewById(R.id.chart_lay).setVisibility(View.GONE);
		// Starts the chain at step 0; the handler runs the rest.
		query(0);
		return view;
	}

	private void query(int i) {
		step = i;
		url = Utils.venderfomaturl(context, "&action=" + ACTIONS[i]);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler, url, false, "");
	}

	private void show(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages for another url, including a stale one, are ignored and do not advance the
			// chain.
			if (msg.what != url.hashCode())
				return;
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				JSONObject dat = object.optJSONObject("dat");
				if (object.optString("desc").equals("ERR_NONE")) {
					// 0 when dat has no count; steps 0 and 1 do not use it.
					int count = dat.optInt("count");
					switch (step) {
					case 0:
						show(R.id.simple_sum, dat.optString("outputPower") + "kW");
						break;
					case 1:
						show(R.id.dayfdl, dat.optString("energyToday"));
						show(R.id.leijifdl, dat.optString("energyTotal"));
						break;
					case 2:
						show(R.id.plant_sums, count + "");
						// The plant count is stored as text through setData; the other counts are
						// stored as ints through setsum.
						SharedPreferencesUtils.setData(context, "plantsums", count + "");
						break;
					case 3:
						show(R.id.device_sums, count + "");
						SharedPreferencesUtils.setsum(context, "DeviceCount", count);
						break;
					case 4:
						show(R.id.admin_sums, count + "");
						SharedPreferencesUtils.setsum(context, "PlantOwnerCount", count);
						break;
					case 5:
						show(R.id.tv_alarm_sum, count + "");
						SharedPreferencesUtils.setsum(context, "PlantWarnCount", count);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so a failed step still moves on; the chain stops after step 5.
			if (step + 1 < ACTIONS.length)
				query(step + 1);
		}
	};

	@Override
	public void onClick(View v) {
		// The total panels switch the host's tabs by casting getActivity to VendermainAct, so
		// these clicks work only when the fragment is hosted there.
		switch (v.getId()) {
		case R.id.admin_lay:
			startActivity(new Intent(context, AboutVenderadmininfoAct.class));
			break;
		case R.id.ll_plant_total:
			((VendermainAct) getActivity()).switchTab(R.id.radio1);
			break;
		case R.id.ll_user_total:
			((VendermainAct) getActivity()).switchTab(R.id.radio3);
			break;
		case R.id.ll_device_total:
			((VendermainAct) getActivity()).switchTab(R.id.radio4);
			break;
		case R.id.ll_alarm_total:
			((VendermainAct) getActivity()).switchTab(R.id.radio5);
			break;
		}
	}
}
