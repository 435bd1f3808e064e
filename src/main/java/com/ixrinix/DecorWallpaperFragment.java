/*
 * Shows a tabbed wallpaper screen whose tab titles, and so its page count, come from a string
 * array loaded in onCreate. onCreateView inflates the pager, gives it a WallpaperFragmentAdapter
 * and binds a TabPageIndicator to it. It also builds the style-selection popup that the title
 * bar's left button drops below the main title view. The right button opens the local wallpaper
 * activity. backPressed closes that popup if it is showing.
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
import android.widget.PopupWindow;

import com.miraria.lib.viewpagerindicator.TabPageIndicator;

public class DecorWallpaperFragment extends BaseFragment {

	/**
	 * Built in onCreateView. titleLeftOnClick shows it and backPressed dismisses it.
	 */
	PopupWindow popupWindow;

	/**
	 * Supplies both the page titles and getCount, so its length decides how many pages the pager
	 * asks for.
	 */
	String tabs[];
	ViewPager viewPager;

	public DecorWallpaperFragment(FragmentManager fm) {
		super(fm);
	}

	public DecorWallpaperFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabs = mResources.getStringArray(R.array.decor_wallpaper_content_tabs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme, null);

		// The adapter receives the FragmentManager held by BaseFragment, which its onCreate sets
		// to getChildFragmentManager(), so the pages are this fragment's own.
		WallpaperFragmentAdapter adapter = new WallpaperFragmentAdapter(fm);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		popupWindow = DecorCenter.getWallpaperStyleSelect(mContext);
		return view;
	}

	@Override
	public int getTitleLeftResources() {
		return R.drawable.fos_dc_menu;
	}

	@Override
	public int getTitleRightResources() {
		return R.drawable.fos_dc_local;
	}

	@Override
	public void titleLeftOnClick() {
		// The activity and its main_title view may be absent, for example while detached, and then
		// the click does nothing.
		if (getActivity() != null) {
			View view = getActivity().findViewById(R.id.main_title);
			if (view != null)
				popupWindow.showAsDropDown(view);
		}
	}

	@Override
	public void titleRightOnClick() {
		DecorWallpaperLocal.go_Local(mContext);
	}

	@Override
	public boolean backPressed() {
		// Returns true only when an open popup was closed, so the first back press closes the
		// popup rather than leaving the screen.
		boolean handle = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			handle = true;
		}
		return handle;
	}

	/**
	 * Builds its pages once in the constructor and hands back the same instances on every getItem
	 * call. Positions 0, 1 and 2 map to new, hot and album, and any other position gives null.
	 */
	class WallpaperFragmentAdapter extends FragmentPagerAdapter {
		DecorWallpaperItemFragment newFragment;
		DecorWallpaperItemFragment hotFragment;
		DecorWallpaperAlbumFragment albumFragment;

		public WallpaperFragmentAdapter(FragmentManager fm) {
			super(fm);
			newFragment = new DecorWallpaperItemFragment(fm, "new");
			hotFragment = new DecorWallpaperItemFragment(fm, "hot");
			// The album page is only built when Setting.IsEnglish is false. Otherwise
			// albumFragment stays null.
			if (!Setting.IsEnglish)
				albumFragment = new DecorWallpaperAlbumFragment(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return newFragment;
			} else if (position == 1) {
				return hotFragment;
			} else if (position == 2) {
				return albumFragment;
			} else {
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array. With three tabs, position 2 reads
			// tabs[2] and position 3 would wrap to tabs[0].
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}
}
