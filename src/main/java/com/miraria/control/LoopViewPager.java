package com.miraria.control;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose setCurrentItem wraps around: past the last page comes the first, before the
 * first the last.
 */
public class LoopViewPager extends ViewPager {

	private boolean mBoundaryCaching = false;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps every page, the first and last included, alive so wrapping needs no new page.
	 */
	public void setBoundaryCaching(boolean flag) {
		mBoundaryCaching = flag;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (mBoundaryCaching && adapter != null) {
			// Example: 5 pages give a limit of 4, which keeps every other page alive. The limit is
			// never below 1.
			setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
		}
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(wrap(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(wrap(item), smoothScroll);
	}

	private int wrap(int item) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		// Floor modulo, so negative items wrap too. With 5 pages, -1 gives 4 and 7 gives 2. With
		// no adapter or no pages, the item passes through unchanged.
		return count == 0 ? item : (item % count + count) % count;
	}
}
