/*
 * Holds the pop_collector_list layout. Its owner fills the list through setAdapter, sets the count
 * text and the recharge button's enabled state, and attaches its own handlers to the two buttons,
 * because the popup handles no clicks on them itself.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

/**
 * The cart popup: full width over a translucent dark background, with the count of picked
 * collectors, a delete-all button, their list and a recharge button that starts disabled. A tap
 * above ll_pop_main closes it.
 */
public class GPRSCollectorsPopupWindow extends PopupWindow {

	private View contentView;
	private TextView countTv;
	private View rechargeBtn;
	private View deleteAllBtn;
	private ListView collectorsLv;

	public GPRSCollectorsPopupWindow(Context context) {
		contentView = View.inflate(context, R.layout.pop_collector_list, null);
		countTv = (TextView) contentView.findViewById(R.id.tv_collector_count);
		rechargeBtn = contentView.findViewById(R.id.tv_recharge);
		deleteAllBtn = contentView.findViewById(R.id.tv_delete_all);
		collectorsLv = (ListView) contentView.findViewById(R.id.lv_collectors);
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key events such as back, which closes it.
		setFocusable(true);
		// Setting a background drawable also lets the popup close on a touch outside it.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is in contentView's coordinates, while getTop is relative to
				// ll_pop_main's parent; the two agree when that parent is contentView.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < contentView.findViewById(R.id.ll_pop_main).getTop()) {
					dismiss();
					return true;
				}
				// Other touches are not consumed, so taps inside the panel reach its own views.
				return false;
			}
		});
	}

	public void setOnRechargeBtnClickListener(View.OnClickListener listener) {
		rechargeBtn.setOnClickListener(listener);
	}

	public void setOnDeleAllBtnClickListener(View.OnClickListener listener) {
		deleteAllBtn.setOnClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		collectorsLv.setAdapter(adapter);
	}

	public void setCollectorCount(String count) {
		countTv.setText(count);
	}

	public void setRechargeBtnEnabled(boolean enabled) {
		rechargeBtn.setEnabled(enabled);
	}
}
