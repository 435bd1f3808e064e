/*
 * Shows one wallpaper list as a pull-to-refresh grid whose requests are keyed by type and page.
 * The fragment is set up through constructors that take type, and optionally parentDir and dir,
 * and keeps those values across recreation through the saved-instance bundle. onCreateView builds
 * the grid and starts the first load. Each load goes through loadByType or loadByDir, depending on
 * whether dir is null, and sends an XML request whose callback holds this fragment and an append
 * flag. Results reach the list through addItems, and onLoadComplete ends the refresh animation.
 */
package com.velneno.webtheme;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.util.XmlDom;
import com.miraria.R;
import com.miraria.mobiletool.AjaxHelper;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lint is suppressed because the non-default constructors carry state. If the system recreates
 * this fragment, it uses the no-arg constructor, and onCreate takes type, dir and parentDir back
 * from the saved state.
 */
@SuppressLint("ValidFragment")
public class DecorWallpaperItemFragment extends BaseFragment{
	
	public DecorWallpaperItemFragment(){
		super();
	}
	
	public DecorWallpaperItemFragment(FragmentManager fm,
        String type) {
  // dir and parentDir stay null, so this fragment always uses the loadByType path.
  super(fm);
	 this.type = type;
}
	
	public DecorWallpaperItemFragment(FragmentManager fm,
	        String type,            
	        String parentDir,
	        String dir){
	        super(fm);
	        this.type = type;
	        this.dir = dir;
	        this.parentDir = parentDir;
	}

	/**
	 * Reset to 0 by refresh; this class's code never increments it.
	 */
	int page = 0;
	PullToRefreshGridView gridView;
	/**
	 * Shared with the adapter by reference; addItems appends to this list.
	 */
	ArrayList<DecorCenter.WallpaperInfo> items = new ArrayList<DecorCenter.WallpaperInfo>();
	DecorCenter.WallpaperAdapter adapter;
	boolean loading = false;
	String type;
	String dir;
	String parentDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// A null bundle means a first creation, where the constructor has already set the fields;
		// on a recreation the no-arg constructor ran, so the values come from here.
		if (savedInstanceState != null) {
			type = savedInstanceState.getString("type");
			dir = savedInstanceState.getString("dir");
			parentDir = savedInstanceState.getString("parentDir");
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are stored as null, so a fragment built without dir still restores with dir
		// null and keeps the type path.
		outState.putString("type", type);
		outState.putString("dir", dir);
		outState.putString("parentDir", parentDir);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			 		

		View v = inflater.inflate(R.layout.fos_decor_theme_item, null);	

		initQuery(v);

		// The adapter gets the same items list and the wallpaper cell size that BaseFragment set
		// up in initQuery.
		adapter = new DecorCenter.WallpaperAdapter(context, items, wallpaperWidth, wallpaperHeight);

		gridView = (PullToRefreshGridView)v.findViewById(R.id.gridbase);
		// The column count comes from wallpaperWidth, so the number of cells per row follows the
		// cell size that computeColumns works with.
		gridView.getRefreshableView().setNumColumns(computeColumns(wallpaperWidth));

        gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setAdapter(adapter);

        gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                    refresh(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                    loadMore(true);
            }

});

		// The first load starts here, so it runs again each time the view is recreated.
		refresh(true);

		return v;
	}	

	public void refresh(boolean firstPage)
	{
		loading = false;
		page = 0;
		// Mode.BOTH turns on pull-down and pull-up again, whatever mode an earlier load left.
		gridView.setMode(Mode.BOTH);
		
		// Whether dir is null decides which callback handles the response. append is 0 for a
		// refresh and 1 for loadMore.
		if(dir == null){
            loadByType(null, type, null, null, 0, firstPage);
		}
		else{
		    loadByDir(null, type, null, null, 0, firstPage);
		}
		
	}

	/**
	 * page is not advanced here. The request uses the current page value, with append set to 1.
	 */
	public void loadMore(boolean fromRefresh)
	{
		loading = false;
		if(dir == null){
            loadByType(null, type, null, null, 1, fromRefresh);
		}
		else{
		    loadByDir(null, type, null, null, 1, fromRefresh);
		}
	}

	/**
	 * The URL depends only on type, page and wallpaperPageSize. This path and loadByDir build the same
	 * URL and differ only in the callback.
	 */
	void loadByType(final String key, String type, String pdir, String dir, final int append, boolean fromRefresh)
	{
		
		AjaxHelper.ajax(context, DecorCenter.DecorHelper.buildWallpaperListUrl(type, page, wallpaperPageSize), null, XmlDom.class, 
				fromRefresh, new WallpaperTypeLoadCallback(this, append));
	}
	
	void loadByDir(final String key, String type, String pdir, String dir, final int append, boolean fromRefresh)
    {
        
        // key, pdir and dir are not used in building the request.
        AjaxHelper.ajax(context, DecorCenter.DecorHelper.buildWallpaperListUrl(type, page, wallpaperPageSize), null, XmlDom.class, 
                fromRefresh, new WallpaperDirLoadCallback(this, append));
     }

	/**
	 * Copies each item in iteration order onto the end of the shared list; duplicates are kept, an
	 * empty list changes nothing, and the adapter is not notified here.
	 */
	void addItems(ArrayList<DecorCenter.WallpaperInfo> items)
	{
		Iterator<DecorCenter.WallpaperInfo> iterator = items.iterator();
		while(iterator.hasNext())
		{
			DecorCenter.WallpaperInfo item = iterator.next();
			this.items.add(item);
		}
	}

	void onLoadComplete(Boolean complete)
	{
		gridView.onRefreshComplete();
	}
	
}
