/*
 * Builds a tabbed pager of DecorTaskFragment pages, one for each entry in the
 * decor_theme_content_tabs array. The titles are loaded in onCreate, because onCreateView needs
 * them for the page count and the offscreen limit. The adapter works on the child fragment
 * manager, and a TabPageIndicator is linked to the pager.
 */
package com.velneno.webtheme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miraria.R;
import com.miraria.lib.viewpagerindicator.TabPageIndicator;

public class DecorWindowsThemeFragment extends BaseFragment {
	
	public DecorWindowsThemeFragment() {
		super();		
	}
	
	String[] tabTitles;
	ViewPager pager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resources comes from BaseFragment; the array must exist before onCreateView reads its
		// length.
		tabTitles = resources.getStringArray(R.array.decor_theme_content_tabs);		
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			 

		View v = inflater.inflate(R.layout.fos_decor_windows, null);	

		WindowsTabAdapter adapter = new WindowsTabAdapter(childFragmentManager);

		pager = (ViewPager)v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// With the limit equal to the tab count, every page stays alive while swiping, so no page
		// view is rebuilt.
		pager.setOffscreenPageLimit(tabTitles.length);
		
		TabPageIndicator indicator = (TabPageIndicator)v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		return v;
	}

	class WindowsTabAdapter extends FragmentPagerAdapter{
		
		DecorTaskFragment firstTaskFragment;
		DecorTaskFragment secondTaskFragment;
		DecorTaskFragment thirdTaskFragment;
		DecorTaskFragment fourthTaskFragment;
		DecorTaskFragment fifthTaskFragment;
		
		/**
		 * Five fragments are built once, each with an empty string argument, and getItem hands
		 * back these same instances.
		 */
		public WindowsTabAdapter(FragmentManager fm) {
			super(fm);
			firstTaskFragment = new DecorTaskFragment(fm, "");
			secondTaskFragment = new DecorTaskFragment(fm, "");
			thirdTaskFragment = new DecorTaskFragment(fm, "");
			fourthTaskFragment = new DecorTaskFragment(fm, "");
			fifthTaskFragment = new DecorTaskFragment(fm, "");
		}

		@Override
		public Fragment getItem(int position) {			
			// Positions 0 to 4 map to the five fragments; getCount follows the title array, and
			// any higher position yields null.
			return position == 0 ? firstTaskFragment
					: position == 1 ? secondTaskFragment
							: position == 2 ? thirdTaskFragment
									: position == 3 ? fourthTaskFragment
											: position == 4 ? fifthTaskFragment : null;			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the title array for any requested position.
			return tabTitles[position % tabTitles.length];
		}


		@Override
		public int getCount() {			
			return tabTitles.length;
		}		
	}
	
	
	

}
