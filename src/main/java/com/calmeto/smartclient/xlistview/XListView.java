/*
 * Turns raw touch moves into two gestures and leaves normal scrolling to ListView. Pulling down at
 * the top grows the header by half the finger's travel. Releasing at 60 dp or more starts a
 * refresh that holds the header open until stopRefresh. Pulling up at the last row only adds to a
 * counter, which decides on release whether to load more. The refreshing and loading flags stop
 * each callback from firing again until its stop method is called.
 */
package com.calmeto.smartclient.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

/**
 * ListView with one header row, so data row i sits at position i+1. Dragging the list down from
 * its top until the header is fully out calls onRefresh (while pull refresh is on); dragging it up
 * at its end as far calls onLoadMore (while pull load is on). stopRefresh/stopLoadMore end them.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean refreshEnable = true, loadEnable, refreshing, loading;
	/**
	 * lastY is -1 between gestures. pulledUp is half the distance dragged up past the end.
	 */
	private float lastY = -1, pulledUp;
	private View content;
	private TextView hint, time;
	private int readyHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		content = header.findViewById(R.id.xlistview_header_content);
		hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		time = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 60 dp is the threshold for both gestures.
		readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(header);
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void setRefreshTime(String refreshTime) {
		time.setText(refreshTime);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
	}

	private void setHeaderHeight(int height) {
		content.getLayoutParams().height = height;
		content.requestLayout();
		// The hint follows the state: loading while refreshing, ready at the threshold, otherwise
		// normal.
		hint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: height >= readyHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = content.getLayoutParams().height;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A first move that arrives without a DOWN counts as no travel.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// height > 0 lets the header shrink again when the finger moves back up, and Math.max
			// keeps it from going below 0. A 120 dp drag down gives a 60 dp header, which is just
			// ready.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(Math.max(0, (int) (height + dy / 2)));
				// Keeps the header in view while it grows.
				setSelection(0);
			} else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				// Grows by half of each upward move, so 120 dp dragged up at the end reaches the
				// 60 dp threshold.
				pulledUp -= dy / 2;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			if (!refreshing && height >= readyHeight && listener != null) {
				// Set before setHeaderHeight so the hint shows loading rather than ready.
				refreshing = true;
				setHeaderHeight(readyHeight);
				listener.onRefresh();
			} else if (!refreshing && height > 0) {
				setHeaderHeight(0);
			}
			// Checked on the same release as the refresh, and it does not depend on pull refresh
			// being on.
			if (loadEnable && !loading && pulledUp >= readyHeight && listener != null) {
				loading = true;
				listener.onLoadMore();
			}
			// Every release starts the next pull-up count from 0.
			pulledUp = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		return super.onTouchEvent(ev);
	}
}
