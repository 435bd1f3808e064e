/*
 * Shows the album (subject) list as a pull-to-refresh grid that fetches pages of XML from the
 * server. onCreateView sets up the adapter over the shared items list, sizes the columns from
 * albumWidth and hooks the pull gestures, then starts the first load. Both gestures go through
 * loadData, which sends the request through AjaxHelper with an AlbumLoadCallback holding this
 * fragment. The callback calls onLoadComplete to end the refresh animation.
 */
package com.velneno.webtheme;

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

public class DecorWallpaperAlbumFragment extends BaseFragment{
	
    public DecorWallpaperAlbumFragment(FragmentManager fm) {
		super(fm);		
	}
    
    public DecorWallpaperAlbumFragment() {
        super();       
    }
    
    /**
     * Starts at 0 and is reset to 0 by refresh; loadMore does not change it, so the URL built in
     * loadData uses whatever value it holds.
     */
    int page = 0;
    PullToRefreshGridView gridView;
    /**
     * The same list object goes to the adapter, so entries added to it show up in the grid once
     * the adapter is notified.
     */
    ArrayList<DecorCenter.SubjectInfo> items = new ArrayList<DecorCenter.SubjectInfo>();
    DecorCenter.AlbumAdapter adapter;
    /**
     * Reset to false at the start of each refresh or loadMore; it is not read anywhere else in
     * this class.
     */
    boolean loading = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			 		
		
		View v = inflater.inflate(R.layout.fos_decor_album, null);	
		
		// Run before the adapter is built, because the adapter takes albumWidth and albumHeight,
		// which BaseFragment sets up.
		initQuery(v);
		
		adapter = new DecorCenter.AlbumAdapter(context, items, albumWidth, albumHeight);
        
        gridView = (PullToRefreshGridView)v.findViewById(R.id.gridbase);
		// The column count comes from albumWidth, so the grid fits as many album cells per row as
		// computeColumns allows.
		gridView.getRefreshableView().setNumColumns(computeColumns(albumWidth));
		
		// A transparent selector removes the default highlight drawn behind a tapped cell.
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
		
		// The first load starts as soon as the view is built, so each time the view is recreated
		// another request is sent.
		refresh(true);
		
		return v;
    } 
    
    public void refresh(boolean firstPage)
    {
        loading = false;
        page = 0;
        // Mode.BOTH turns on both pull directions again, whatever state an earlier load left
        // behind.
        gridView.setMode(Mode.BOTH);
        loadData(null, firstPage);
    }
    
    public void loadMore(boolean fromRefresh)
    {
            loading = false;
            loadData(null, fromRefresh); 
    }
    
    /**
     * The URL depends only on page and albumPageSize. The response is parsed as XmlDom and handed
     * to AlbumLoadCallback, which keeps a reference to this fragment.
     */
    void loadData(final String searchKey, boolean fromRefresh)
    {
           
            AjaxHelper.ajax(context, DecorCenter.DecorHelper.buildWallpaperSubjectListUrl(page, albumPageSize), null, XmlDom.class, 
            fromRefresh, new AlbumLoadCallback(this));		
    }
    
    void onLoadComplete(Boolean complete)
    {
        gridView.onRefreshComplete();
    }

}
