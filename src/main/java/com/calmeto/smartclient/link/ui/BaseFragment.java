/*
 * Base for the link tool's pages: subclasses supply the three init steps and read the shared
 * fields mActivity, mAttached and mRootView, which the base keeps up through the fragment
 * lifecycle.
 */
package com.calmeto.smartclient.link.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the link tool: onCreateView builds it through initRootView, initViews and initData,
 * in that order. mAttached is true from onAttach to onDetach.
 */
public abstract class BaseFragment extends Fragment {
	protected boolean mAttached;
	/**
	 * Not cleared on detach; subclasses cast it to LinkMainActivity to reach the service and
	 * switch tabs.
	 */
	protected Activity mActivity;
	protected View mRootView;

	protected abstract View initRootView(LayoutInflater inflater);

	protected abstract void initViews(View rootView);

	protected abstract void initData();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mAttached = true;
	}

	@Override
	public void onDetach() {
		mAttached = false;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = initRootView(inflater);
		initViews(mRootView);
		// initData runs after initViews, so it may use both mRootView and the views that initViews
		// looked up.
		initData();
		return mRootView;
	}
}
