// Stand-in for Android-PullToRefresh's PullToRefreshExpandableListView: the pull-to-refresh view of PullToRefreshBase
// around a plain ExpandableListView (built from the same XML attributes), with an empty view shown over it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {
	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView list = new ExpandableListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() != null)
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		wrapper.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getRefreshableView().setEmptyView(emptyView);
	}
}
