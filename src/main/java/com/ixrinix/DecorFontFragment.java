/*
 * Shows a pull-to-refresh grid of font items loaded page by page as XML. onCreateView builds the
 * adapter over themeInfos, sets the column count and starts the first load. Pulling down reloads
 * from page 0, and pulling up requests the next page. Each request's onStop marks loading done and
 * calls verifyGetInfoComplete, which stamps the last-update label and ends the refresh state. The
 * page counter and pull mode record whether the last request returned a full page.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.util.XmlDom;
import com.ixrinix.DecorCenter.DecorThemeInfo;
import com.ixrinix.DecorCenter.DectorTool;
import com.ixrinix.DecorCenter.FontItemAdapter;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.NetworkUtils.NetworkFialEnum;
import com.miraria.mobiletool.NetworkUtils.NetworkResult;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorFontFragment extends BaseFragment {

	@SuppressLint("ValidFragment")
	public DecorFontFragment(FragmentManager fm) {
		super(fm);
	}

	public DecorFontFragment() {
		super();
	}

	PullToRefreshGridView pullGridView;
	FontItemAdapter themeAdapter;
	/**
	 * This list is handed to the adapter; each request fills or appends to it and then notifies
	 * the adapter.
	 */
	ArrayList<DecorThemeInfo> themeInfos = new ArrayList<DecorThemeInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item, null);
		initAQuery(view);

		themeAdapter = new FontItemAdapter(mContext, themeInfos, fontWidth,
				fontHeight);
		pullGridView = (PullToRefreshGridView) view
				.findViewById(R.id.gridbase);
		// getColumn must run before initGetData below, because it sets fontPageSize, which both
		// the URL and the full-page checks use.
		pullGridView.getRefreshableView().setNumColumns(getColumn(fontWidth));
		pullGridView.getRefreshableView().setSelector(
				new ColorDrawable(Color.TRANSPARENT));
		pullGridView.setAdapter(themeAdapter);
		pullGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				initGetData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getMoreData();
			}
		});
		
		initGetData();
		return view;
	}

	/**
	 * Set to false when a load starts and to true in onStop; verifyGetInfoComplete acts only while
	 * it is true.
	 */
	boolean isGetThemeInfo = false;

	/**
	 * The next page to request; it advances only after a full page arrives.
	 */
	int page = 0;

	public void initGetData() {
		isGetThemeInfo = false;
		// Starts again from page 0 with both pull directions enabled, which undoes any earlier
		// end-of-list state.
		page = 0;
		pullGridView.setMode(Mode.BOTH);

		String url = DecorCenter.DectorTool.getFontListURL(page, fontPageSize);
		parserRefreshThemeListCache(url, false);
	}

	/**
	 * Requests the current page number, which was already advanced after the last full page.
	 */
	public void getMoreData() {
		isGetThemeInfo = false;
		String url = DecorCenter.DectorTool.getFontListURL(page, fontPageSize);
		parserAddThemeListCache(url, false);
	}

	public void parserRefreshThemeListCache(String url, boolean isCache) {
		// Both callers pass false for isCache, so goNetWork receives true for that argument on
		// every call from this class.
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache,
				true, new NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						isGetThemeInfo = true;
						verifyGetInfoComplete(true);
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						parseData(xml);
					}

					private void parseData(XmlDom xml) {
						if (xml != null) {
							DectorTool.parserFontList(xml, themeInfos);
							// Compares the whole list with one page. With fontPageSize 18,
							// receiving 18 items advances page to 1 for the next pull-up.
							// Receiving 10 items switches the grid to pull-down only, which ends
							// load-more.
							if (themeInfos.size() < fontPageSize) {
								pullGridView.setMode(Mode.PULL_FROM_START);
							} else {
								page++;
							}
							themeAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {
					}

				});
	}

	public void parserAddThemeListCache(String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache,
				true, new NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						isGetThemeInfo = true;
						verifyGetInfoComplete(false);
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						parseData(xml);
					}

					private void parseData(XmlDom xml) {
						if (xml != null) {
							// Parses into a fresh list so the size check counts only this page
							// before the items are appended. A short page, such as 7 of 18, stops
							// further pull-ups and leaves page unchanged.
							ArrayList<DecorThemeInfo> infos = new ArrayList<DecorCenter.DecorThemeInfo>();
							DectorTool.parserFontList(xml, infos);
							if (infos.size() < fontPageSize) {
								pullGridView.setMode(Mode.PULL_FROM_START);
							} else {
								page++;
							}
							addThemeInfos(infos);
							themeAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {

					}
				});
	}

	void addThemeInfos(ArrayList<DecorThemeInfo> infos) {
		// Appends in order and keeps duplicates.
		for (DecorThemeInfo info : infos) {
			themeInfos.add(info);
		}
	}
	
	
	/**
	 * 校验 是否 都已经 得到数据
	 */
	void verifyGetInfoComplete(Boolean isRefresh) {
		if (isGetThemeInfo ) {
			String lastupdate = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// A refresh labels the top loading layout and a load-more labels the bottom one. Both
			// then end the refresh state so the grid accepts the next pull.
			if (isRefresh) {
				pullGridView
						.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
								mResources
										.getString(R.string.decor_last_update)
										+ "时间" + lastupdate);
			} else {
				pullGridView
						.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
								mResources
										.getString(R.string.decor_last_update)
										+ "时间" + lastupdate);
			}
			pullGridView.onRefreshComplete();
		}
	}

	@Override
	public int getTitleRightResources() {
		return R.drawable.fos_dc_local;
	}
	
	
	@Override
	public void titleRightOnClick() {
		DecorFontLocal.go_Local(mContext);
	}
}
