/*
 * Builds the wallpaper home screen as a tabbed ViewPager with three pages: new wallpapers, hot
 * wallpapers and albums. The tab titles come from a string array loaded in onCreate, which
 * onCreateView needs for the page count. onCreateView creates the adapter on the child fragment
 * manager and links a TabPageIndicator. The left title button opens a wallpaper-type popup below
 * the activity's title bar, and handleBack closes that popup before any other back handling.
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
import android.widget.PopupWindow;

import com.miraria.R;
import com.miraria.lib.viewpagerindicator.TabPageIndicator;

public class DecorWallpaperFragment extends BaseFragment{


	public DecorWallpaperFragment(FragmentManager fm) {
		super(fm);
	}

	public DecorWallpaperFragment() {
		super();		
	}

	String[] tabTitles;
	ViewPager pager;
	/**
	 * Rebuilt on every onCreateView; onLeftClick and handleBack always act on the latest popup.
	 */
	PopupWindow popup;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resources comes from BaseFragment; the array must be loaded here, before onCreateView,
		// because getCount and getPageTitle read it.
		tabTitles = resources.getStringArray(R.array.decor_wallpaper_content_tabs);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			 

		View v = inflater.inflate(R.layout.fos_decor_theme, null);	

		// The child fragment manager keeps the tab fragments scoped to this fragment rather than
		// to the activity.
		WallpaperTabAdapter adapter = new WallpaperTabAdapter(childFragmentManager);

		pager = (ViewPager)v.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator)v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);		
		
		// A new popup is created on every onCreateView. handleBack only dismisses the most recent
		// one.
		popup = DecorCenter.createWallpaperTypePopup(context);
		
		return v;
	}

	/**
	 * The three page fragments are built once in the constructor, and getItem hands back those
	 * same instances.
	 */
	class WallpaperTabAdapter extends FragmentPagerAdapter{
		
		DecorWallpaperItemFragment newFragment;
		DecorWallpaperItemFragment hotFragment;
		DecorWallpaperAlbumFragment albumFragment;
		
		public WallpaperTabAdapter(FragmentManager fm) {
			super(fm);
			// "new" and "hot" are the type strings sent to the list request; no dir is given, so
			// these pages load by type.
			newFragment = new DecorWallpaperItemFragment(fm, "new");
			hotFragment = new DecorWallpaperItemFragment(fm, "hot");
			albumFragment = new DecorWallpaperAlbumFragment(fm);
		}

		@Override
		public Fragment getItem(int position) {			
			// Only positions 0 to 2 map to fragments; getCount follows the title array, and any
			// higher position yields null.
			return position == 0 ? newFragment
					: position == 1 ? hotFragment
							: position == 2 ? albumFragment : null;			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array whatever position the indicator
			// asks for.
			return tabTitles[position % tabTitles.length];
		}


		@Override
		public int getCount() {			
			return tabTitles.length;
		}		
	}
	
	@Override
	public int getLeftIconRes()
    {
            return R.drawable.fos_dc_menu;
    }
	
	@Override
	public void onLeftClick()
    {  	              
                // The anchor is looked up in the host activity; if it is missing, the click does
                // nothing.
                View titleView = getActivity().findViewById(R.id.main_title);
    		if(titleView != null){
    		    popup.showAsDropDown(titleView);
    		}    		               
    }
	
	// Dismisses the type popup if it is showing; returns true when it did.
	@Override
	public boolean handleBack()
    {
            boolean result = false;
            if(popup != null && popup.isShowing())
            {	        	
                    popup.dismiss();
                    result = true;
            }	    	
            return result;
    }
	
	@Override
	public void onRightClick()
    {
    	
    }

}
