/*
 * Font list screen: a pull-to-refresh grid backed by a ThemeAdapter over the fonts list, sized
 * with the font cell dimensions from BaseFragment. onCreateView builds the grid and calls reload,
 * which asks for page 0. loadNextPage requests the current page through a different callback. Both
 * build their URL from page and fontPageSize.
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
import com.velneno.webtheme.DecorCenter.DecorHelper;
import com.velneno.webtheme.DecorCenter.ThemeAdapter;
import com.velneno.webtheme.DecorCenter.ThemeInfo;
import com.miraria.R;
import com.miraria.mobiletool.AjaxUtil;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorFontFragment extends BaseFragment {

	PullToRefreshGridView gridView;
	ArrayList<ThemeInfo> fonts = new ArrayList<ThemeInfo>();
	ThemeAdapter adapter;
	/**
	 * Both request paths clear loading before sending, and only reload sets page back to 0.
	 */
	boolean loading = false;
	int page = 0;

	public DecorFontFragment() {
	}

	public DecorFontFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item, null);
		initQuery(view);
		adapter = new ThemeAdapter(context, fonts, fontWidth, fontHeight);
		gridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		// computeColumns also sets the page sizes, and reload reads fontPageSize just after.
		// This call must stay before reload.
		gridView.getRefreshableView().setNumColumns(computeColumns(fontWidth));
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new FontRefreshListener(this));
		reload();
		return view;
	}

	public void reload() {
		loading = false;
		page = 0;
		// Re-enables pulling from both ends before the first page loads.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// Restarts from page 0. The first page goes through FontRefreshCallback, later pages
		// through FontLoadCallback. The second URL argument is fontPageSize, for example 18 with 3
		// columns.
		requestFirstFonts(DecorHelper.buildFontListUrl(page, fontPageSize), false);
	}
	
	/**
	 * Requests page at its current value through FontLoadCallback. This method does not advance
	 * page itself.
	 */
	public void loadNextPage() {
		loading = false;
		requestMoreFonts(DecorHelper.buildFontListUrl(page, fontPageSize), false);
	}

	void requestMoreFonts(String url, boolean forceReload) {
		AjaxUtil.ajax(context, url, null, XmlDom.class, forceReload, new FontLoadCallback(this));
	}
	
	void requestFirstFonts(String url, boolean forceReload) {
		AjaxUtil.ajax(context, url, null, XmlDom.class, forceReload, new FontRefreshCallback(this));
	}

	/**
	 * Adds the new page to the end of fonts in the order received.
	 */
	void appendFonts(ArrayList<ThemeInfo> newPage) {
		for (ThemeInfo info : newPage) {
			fonts.add(info);
		}
	}
	
	/**
	 * Ends the grid's pull-to-refresh state, whichever way the list was loaded.
	 */
	void finishLoading(Boolean last) {
		gridView.onRefreshComplete();
	}
}
