/*
 * Shows the theme section as tabbed pages, with a popup for choosing the theme type. onCreate
 * loads the tab titles; onCreateView makes a ThemePagerAdapter for the category, binds it to the
 * ViewPager and TabPageIndicator, and builds the popup. The left title button drops the popup
 * below the activity's main title, and back closes an open popup before anything else.
 */
package com.velneno.webtheme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.miraria.R;
import com.miraria.lib.viewpagerindicator.TabPageIndicator;

@SuppressLint("ValidFragment")
public class DecorThemeFragment extends BaseFragment {
	ViewPager pager;
	/**
	 * Loaded in onCreate, before the adapter's getCount and getPageTitle read it.
	 */
	String[] tabTitles;
	PopupWindow popup;
	String type;

	public DecorThemeFragment(FragmentManager sfm, String type) {
		super(sfm);
		this.type = type;
	}

	public DecorThemeFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTitles = resources.getStringArray(R.array.decor_theme_content_tabs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fos_decor_theme, null);
		ThemePagerAdapter adapter = new ThemePagerAdapter(fragmentManager, type);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		popup = DecorCenter.createThemeTypePopup(context, type);
		return v;
	}

	@Override
	public int getLeftIconRes() {
		return R.drawable.fos_dc_menu;
	}

	@Override
	public void onLeftClick() {
		// The popup is anchored to the activity's title view; if that view is missing, nothing is
		// shown.
		View v = getActivity().findViewById(R.id.main_title);
		if (v != null) {
			popup.showAsDropDown(v);
		}
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public boolean handleBack() {
		// An open popup is closed and back is reported as handled; otherwise back passes on.
		if (popup.isShowing()) {
			popup.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * All five pages are created up front for the same category. Positions 0–4 map to all, hot,
	 * best, album and search; any other position returns null.
	 */
	class ThemePagerAdapter extends FragmentPagerAdapter {

		DecorThemeItemFragment allFragment;
		DecorThemeItemFragment hotFragment;
		DecorThemeItemFragment bestFragment;
		DecorThemeAlbumFragment albumFragment;
		DecorSearchFragment searchFragment;

		public ThemePagerAdapter(FragmentManager fm, String category) {
			super(fm);
			allFragment = new DecorThemeItemFragment(fm, category, null);
			hotFragment = new DecorThemeItemFragment(fm, category, "hot");
			bestFragment = new DecorThemeItemFragment(fm, category, "best");
			albumFragment = new DecorThemeAlbumFragment(fm, category);
			searchFragment = new DecorSearchFragment(fm, category);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? allFragment : (position == 1 ? hotFragment
					: (position == 2 ? bestFragment : (position == 3 ? albumFragment
							: (position == 4 ? searchFragment : null))));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array.
			return tabTitles[position % tabTitles.length];
		}

		@Override
		public int getCount() {
			// The page count follows the title array, not the number of fragments.
			return tabTitles.length;
		}
	}
}
