/*
 * Shows a pull-to-refresh grid of theme albums for one category, loaded page by page. onCreateView
 * builds the adapter over the albums list, sets the grid columns from the album item width and
 * starts the first load. refresh and loadMore both go through requestAlbums, which builds the
 * subject list URL and hands the XML reply to AlbumListCallback.
 */
package com.velneno.webtheme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.util.XmlDom;
import com.miraria.R;
import com.miraria.mobiletool.AjaxUtil;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorThemeAlbumFragment extends BaseFragment {

	String category;

	PullToRefreshGridView gridView;
	DecorCenter.AlbumAdapter albumAdapter;
	/**
	 * The adapter is built over this same list.
	 */
	ArrayList<DecorCenter.SubjectInfo> albums = new ArrayList<DecorCenter.SubjectInfo>();
	boolean loading = false;
	int page = 0;

	public DecorThemeAlbumFragment() {
		super();
	}

	public DecorThemeAlbumFragment(FragmentManager sfm, String category) {
		super(sfm);
		this.category = category;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fos_decor_album, null);
		initView(v);
		albumAdapter = new DecorCenter.AlbumAdapter(context, albums, albumItemWidth, albumItemHeight);
		gridView = (PullToRefreshGridView) v.findViewById(R.id.gridbase);
		// The column count is derived from the album item width by getNumColumns.
		gridView.getRefreshableView().setNumColumns(getNumColumns(albumItemWidth));
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(albumAdapter);
		gridView.setOnRefreshListener(new AlbumRefreshListener(this));
		refresh(true);
		return v;
	}

	/**
	 * Resets to page 0 and re-enables pulling in both directions before requesting.
	 */
	public void refresh(boolean history) {
		loading = false;
		page = 0;
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		requestAlbums("parserRefreshAlbumList", history);
	}

	/**
	 * Keeps page as it is; nothing here advances it, so the page requested is whatever the field
	 * holds.
	 */
	public void loadMore(boolean history) {
		loading = false;
		requestAlbums("parserAddAlbumList", history);
	}

	void requestAlbums(String parserName, boolean history) {
		// The URL depends only on category, page and albumPageSize.
		String url = DecorCenter.DecorHelper.buildThemeSubjectListUrl(category, page, albumPageSize);
		AjaxUtil.request(context, url, null, XmlDom.class, history, new AlbumListCallback(this));
	}
}
