/*
 * Stand-in for the outside spinner-wheel library (after android-spinnerwheel): a wheel showing
 * the current item of its adapter in the middle of a few visible rows (the others faded).
 * setCurrentItem clamps the index and tells the changing listeners.
 */
package com.miraria.framework.lib.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {

	private ListAdapter mAdapter;
	private static final int VISIBLE_ITEMS = 3;
	private int mCurrent;
	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) return;
		// Here an index out of range is clamped to the first or last item. The
		// android-spinnerwheel library instead ignores such an index, or wraps it when the wheel
		// is cyclic.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == mCurrent) return;
		int old = mCurrent;
		mCurrent = index;
		showItems();
		for (OnWheelChangedListener listener : mListeners) listener.onChanged(this, old, index);
	}

	private void showItems() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int row = 0; count > 0 && row < VISIBLE_ITEMS; row++) {
			int index = mCurrent + row - VISIBLE_ITEMS / 2;
			boolean shown = index >= 0 && index < count;
			View item = mAdapter.getView(shown ? index : 0, null, this);
			item.setVisibility(shown ? VISIBLE : INVISIBLE);
			item.setAlpha(row == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
