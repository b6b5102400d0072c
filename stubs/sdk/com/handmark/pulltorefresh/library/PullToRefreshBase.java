// Stand-in for Android-PullToRefresh's PullToRefreshBase (a pull-to-refresh view): a vertical LinearLayout holding a
// header TextView (the last-updated label, shown only while refreshing) over the refreshable view. A pull gesture - a
// touch that moves down by 50 dp or more and is let go while the refreshable view is at its top - starts a refresh and
// calls the OnRefreshListener once, until onRefreshComplete. Nothing is drawn beyond the Android views.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Only PULL_FROM_START exists here; the library's Mode also offers DISABLED, PULL_FROM_END,
	 * BOTH and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	protected final FrameLayout wrapper;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		wrapper = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				header.setText(label);
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && mode == Mode.PULL_FROM_START
				&& ev.getY() - downY >= 50 * getResources().getDisplayMetrics().density
				&& !refreshableView.canScrollVertically(-1)) {
			refreshing = true;
			header.setVisibility(VISIBLE);
			if (listener != null)
				listener.onRefresh(this);
		}
		// Every event still reaches the children, so the list scrolls with the pull; the library
		// intercepts a pull and moves its header with the finger.
		return super.dispatchTouchEvent(ev);
	}
}
