/*
 * Shows a two-tab pager of product lists, one for real products and one for virtual ones, with a
 * tab indicator above it. onCreateView inflates the layout and then init reads the tab titles from
 * a string array. init puts the adapter on the pager before binding the indicator to it. The
 * adapter uses the child fragment manager, so the product pages live inside this fragment.
 */
package com.ixrinix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miraria.lib.viewpagerindicator.TabPageIndicator;

public class DecorExchangeFragment extends BaseFragment {
	private ViewPager mViewPager;
	private String[] tabs;
	public DecorExchangeFragment() {
	}

	public DecorExchangeFragment(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.earn_exchange, null);
		init(view);
		return view;
	}

	private void init(View view) {
		tabs = mContext.getResources().getStringArray(
				R.array.earn_exchange_tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.eviewPager);
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.eindicator);
		
		EarnFragmentAdapter earnFragmentAdapter = new EarnFragmentAdapter(
				getChildFragmentManager());
		mViewPager.setAdapter(earnFragmentAdapter);
		indicator.setViewPager(mViewPager);
	}
	
	/**
	 * Both ProductFragment instances are created once, when the adapter is built, and getItem
	 * returns those same instances. Only indexes 0 and 1 have a fragment, so the tab array must
	 * have exactly two entries for every tab to get a page.
	 */
	private class EarnFragmentAdapter extends FragmentPagerAdapter{

		ProductFragment actualProductFragment;
		ProductFragment virtualProductFragment;

		public EarnFragmentAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			actualProductFragment = new ProductFragment("RealProduct");
			virtualProductFragment = new ProductFragment("VirtualProduct");
		}

		public Fragment getItem(int index) {
			if(index==0)
				return actualProductFragment;
			else if(index==1)
				return virtualProductFragment;
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup inside the tab array for any position.
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

	}

}
