/*
 * Stand-in for com.navdrawer.SimpleSideDrawer, which no registry serves: a side menu laid on the
 * left over the activity's content, closed until it is toggled open.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {
	private final Activity mActivity;
	private View mLeftView;

	public SimpleSideDrawer(Activity activity) {
		mActivity = activity;
	}

	public void setLeftBehindContentView(int iLayoutId) {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mLeftView = mActivity.getLayoutInflater().inflate(iLayoutId, content, false);
		mLeftView.setVisibility(View.GONE);
		content.addView(mLeftView);
	}

	public void toggleLeftDrawer() {
		mLeftView.setVisibility(mLeftView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void closeLeftSide() {
		mLeftView.setVisibility(View.GONE);
	}
}
