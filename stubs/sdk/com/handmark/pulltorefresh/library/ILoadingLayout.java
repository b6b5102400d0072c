// Stand-in for Android-PullToRefresh's ILoadingLayout: the label of the refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
