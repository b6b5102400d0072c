// Stand-in for XSwipeMenuListView (an XListView - a ListView with pull-to-refresh header and load-more footer - combined
// with SwipeMenuListView's swipe menus). A plain ListView with one header row, so data row i is at list position i+1:
// the header shows the refresh-time label while refreshing; a touch that moves down 50 dp or more and is let go at the
// list top calls onRefresh (when pull refresh is on) until stopRefresh. The footer "More" button shows while pull load
// is on; tapping it calls onLoadMore until stopLoadMore. Each row is wrapped with its swipe menu (buttons made from the
// SwipeMenuCreator, hidden); a touch that moves left 50 dp or more over a row shows its menu, and tapping a button
// hides it and calls onMenuItemClick(data position without the header, menu, button index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XSwipeMenuListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final TextView header, footer;
	private boolean pullRefresh = true, refreshing, loading;
	private IXListViewListener listener;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuListener;
	private float downX, downY;

	public XSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setVisibility(GONE);
		LinearLayout box = new LinearLayout(context);
		box.addView(header);
		addHeaderView(box);
		footer = new TextView(context);
		footer.setText("More");
		footer.setGravity(Gravity.CENTER);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					listener.onLoadMore();
				}
			}
		});
		box = new LinearLayout(context);
		box.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(box, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		header.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY, min = 50 * getResources().getDisplayMetrics().density;
			if (-dx >= min && -dx > Math.abs(dy)) {
				View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
				for (int i = 0; i < getChildCount(); i++)
					if (getChildAt(i) instanceof MenuRow)
						((MenuRow) getChildAt(i)).menuView.setVisibility(getChildAt(i) == row ? VISIBLE : GONE);
			} else if (dy >= min && pullRefresh && !refreshing && !canScrollVertically(-1)) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				if (listener != null)
					listener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = inner.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content)
				row = new MenuRow(parent.getContext(), content);
			row.position = position;
			row.menuView.setVisibility(GONE);
			return row;
		}
	}

	private class MenuRow extends LinearLayout {
		final View content;
		final LinearLayout menuView;
		int position;

		MenuRow(Context context, View content) {
			super(context);
			this.content = content;
			addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			menuView = new LinearLayout(context);
			menuView.setVisibility(GONE);
			final SwipeMenu menu = new SwipeMenu(context);
			if (menuCreator != null)
				menuCreator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(context);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				button.setGravity(Gravity.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuView.setVisibility(GONE);
						if (menuListener != null)
							menuListener.onMenuItemClick(position, menu, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
