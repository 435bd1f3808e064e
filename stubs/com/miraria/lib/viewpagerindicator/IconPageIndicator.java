/*
 * Stand-in for the outside ViewPagerIndicator library (after Jake Wharton's IconPageIndicator):
 * a centred row of icons, one per page of a ViewPager whose adapter is an IconPagerAdapter; the
 * icon of the current page is setSelected (its drawable's state_selected shows it).
 */
package com.miraria.lib.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mIcons;
	private ViewPager mPager;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIcons = new LinearLayout(context);
		mIcons.setGravity(Gravity.CENTER_VERTICAL);
		addView(mIcons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mIcons.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) mPager.getAdapter();
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setPadding(pad, pad, pad, pad);
			mIcons.addView(icon);
		}
		onPageSelected(mPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		int count = mIcons.getChildCount();
		for (int i = 0; i < count; i++) mIcons.getChildAt(i).setSelected(i == position % count);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
