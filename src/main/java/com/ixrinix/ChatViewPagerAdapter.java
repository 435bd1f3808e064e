/*
 * Serves a fixed list of page views to a ViewPager, adding a page to the pager when it is needed
 * and removing it when it is dropped.
 */
package com.ixrinix;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miraria.lib.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/** Pager over ready-made page views (the emoji grid pages), one indicator icon per page. */
public class ChatViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {

	private List<View> pageViews;

	public ChatViewPagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view serves as its own key, because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getIconResId(int index) {
		// Every page gets the same indicator drawable.
		return R.drawable.fos_common_indicator;
	}
}
