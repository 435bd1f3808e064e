/*
 * Shows a pull-to-refresh grid of themes filtered by type, style, keyword and color, loaded page
 * by page. The tab pager uses the three-argument constructor, and DecorSearch uses the
 * five-argument one. onCreateView builds the adapter over items, sets the columns from the theme
 * item width and starts the first load. refresh and loadMore both call requestItems, which builds
 * the list URL and passes the XML reply to ThemeListCallback.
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

public class DecorThemeItemFragment extends BaseFragment {
	PullToRefreshGridView gridView;
	DecorCenter.ThemeGridAdapter adapter;
	ArrayList<DecorCenter.ThemeInfo> items = new ArrayList<DecorCenter.ThemeInfo>();
	/**
	 * Any filter may be null; DecorSearch.onSearch sets only the keyword.
	 */
	String type;
	String style;
	String keyword;
	String color;

	boolean loading = false;
	int page = 0;

	public DecorThemeItemFragment() {
		super();
	}

	public DecorThemeItemFragment(FragmentManager sfm, String type, String style) {
		super(sfm);
		this.type = type;
		this.style = style;
	}

	public DecorThemeItemFragment(FragmentManager sfm, String type, String style, String keyword, String color) {
		super(sfm);
		this.type = type;
		this.style = style;
		this.keyword = keyword;
		this.color = color;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fos_decor_theme_item, null);
		initView(v);
		adapter = new DecorCenter.ThemeGridAdapter(context, items, themeItemWidth, themeItemHeight);
		gridView = (PullToRefreshGridView) v.findViewById(R.id.gridbase);
		gridView.getRefreshableView().setNumColumns(getNumColumns(themeItemWidth));
		gridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnRefreshListener(new ThemeItemRefreshListener(this));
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
		requestItems(type, style, keyword, color, history);
	}

	/**
	 * Uses the current page unchanged; nothing here advances it.
	 */
	public void loadMore(boolean history) {
		loading = false;
		requestItems(type, style, keyword, color, history);
	}

	void requestItems(String type, String style, String keyword, String color, boolean history) {
		// The helper takes its arguments in a different order: style, color, keyword, page, page
		// size, then type.
		String url = DecorCenter.DecorHelper.buildThemeListUrl(style, color, keyword, page, themePageSize, type);
		AjaxUtil.request(context, url, null, XmlDom.class, history, new ThemeListCallback(this));
	}
}
