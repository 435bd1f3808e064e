/*
 * Builds a tabbed theme browser: onCreate loads the tab titles, and onCreateView wires a
 * ViewPager, fed by the inner adapter, to a tab indicator. The left title button opens a
 * style-selection popup and the right one opens the local decor screen. The popup is created in
 * onCreateView and shared with titleLeftOnClick and backPressed, so both depend on the view having
 * been built first.
 */
package com.ixrinix;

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

import com.miraria.lib.viewpagerindicator.TabPageIndicator;
import com.miraria.mobiletool.SystemInfo;

@SuppressLint("ValidFragment")
public class DecorThemeFragment extends BaseFragment {
	
	PopupWindow popupWindow;
	ViewPager viewPager;
	String[] tabs;
	String style;
	
	public DecorThemeFragment() {
		super();
	}
	
	public DecorThemeFragment(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The titles must be loaded before onCreateView, because the adapter's getCount and
		// getPageTitle read this array and its length sets how many pages the pager shows.
		tabs=mResources.getStringArray(R.array.decor_theme_content_tabs);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The style is read once per view creation, and that same value goes to the adapter, the
		// popup and titleRightOnClick.
		style=SystemInfo.getCurrentStyle();
		View view=inflater.inflate(R.layout.fos_decor_theme, null);
		ThemeFragmentAdapter adapter=new ThemeFragmentAdapter(fm, style);
        viewPager = (ViewPager)view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        if(mDecorCenter!=null){
        	String action=mDecorCenter.getAction();
	        if(action!=null&&action.equals("favor:album")){
	        	// When the decor center was opened with the action "favor:album", the pager starts
	        	// on the fourth tab. That is the album page, or the search page when
	        	// Setting.IsEnglish is set.
	        	viewPager.setCurrentItem(3);
	        }
        }
        // titleLeftOnClick uses this popup without a null check, so it relies on onCreateView
        // having run.
        popupWindow=DecorCenter.getThemeStyleSelect(mContext,style);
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
		if(getActivity()==null)
			return;
		View titleBar=getActivity().findViewById(R.id.main_title);
		if(titleBar!=null){
			// The popup is anchored under the activity's title bar rather than under this
			// fragment's own view.
			popupWindow.showAsDropDown(titleBar);
		}
	}
 
	@Override
	public void titleRightOnClick() {
		DecorLocal.go_Local(mContext, style);
	}

	@Override
	public boolean backPressed() {
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
			return true;//已经处理后退事件
		}
		return false;//底层处理后退事件
	}

	class ThemeFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Every child fragment is created once in the constructor, so getItem hands back the same
		 * instances each time.
		 */
		DecorThemeItemFragment allFragment,hotFragment,bestFragment;
		DecorThemeAlbumFragment albumFragment;
		DecorSearchFragment searchFragment;

		public ThemeFragmentAdapter(FragmentManager fm, String style) {
			super(fm);
			allFragment=new DecorThemeItemFragment(fm,null);
			hotFragment=new DecorThemeItemFragment(fm,"hot");
			bestFragment=new DecorThemeItemFragment(fm,"best");
			// The album page exists only when the language is not English; in English, getItem
			// returns the search page at position 3 instead.
			if(!Setting.IsEnglish)
				albumFragment=new DecorThemeAlbumFragment(fm);
			searchFragment=new DecorSearchFragment(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions map as follows: 0 is all, 1 is hot, 2 is best, 3 is album (or search in
			// English), and 4 is search. Any other position yields null.
			return position==0?allFragment:position==1?hotFragment:position==2?bestFragment:position==3?(Setting.IsEnglish?searchFragment:albumFragment):position==4?searchFragment:null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array; for example, position 5 with five tabs
			// reads tabs[0].
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}
}
