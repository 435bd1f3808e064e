/*
 * Stand-in for the outside pull-to-refresh library (see PullToRefreshBase): the list/grid part.
 * Shows its adapter in the wrapped AbsListView; in Mode.BOTH, a user scroll that stops on the
 * last item also calls onPullUpToRefresh (load more).
 */
package com.miraria.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the end by a plain scroll starts a pull-up refresh here. Android-PullToRefresh
		// only reports the last visible item to an OnLastItemVisibleListener, and it refreshes
		// only on a pull.
		if (scrollState == SCROLL_STATE_IDLE && getMode() == Mode.BOTH && view.getFirstVisiblePosition() > 0
				&& isReadyForPullEnd()) refresh(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected boolean isReadyForPullStart() {
		T v = getRefreshableView();
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T v = getRefreshableView();
		int n = v.getChildCount();
		return n == 0 || (v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom());
	}
}
