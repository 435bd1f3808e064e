/*
 * Stand-in for the outside pull-to-refresh library (see PullToRefreshBase): wraps a ScrollView
 * holding the children declared in XML. In Mode.BOTH, scrolling down to the bottom also calls
 * onPullUpToRefresh.
 */
package com.miraria.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// The library never refreshes on plain scrolling; this starts a pull-up at the
				// bottom.
				if (t > oldt && getMode() == Mode.BOTH && isReadyForPullEnd()) refresh(false);
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView v = getRefreshableView();
		View child = v.getChildAt(0);
		return child == null || v.getScrollY() >= child.getHeight() - v.getHeight();
	}
}
