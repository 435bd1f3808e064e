/*
 * Lists wallpaper albums in a pull-to-refresh grid, loading them as pages of XML over the network.
 * Pulling down reloads from page 0 into albumInfos. Pulling up fetches the page at `page` and
 * appends it. `page` moves forward only after a full page arrives; a short page switches the grid
 * to PULL_FROM_START, which turns off pull-up until the next pull-down. The adapter reads the same
 * albumInfos list, so after each parse a notifyDataSetChanged redraws it, and each request's
 * onStop stamps the last-updated label and ends the refresh animation.
 */
package com.ixrinix;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorWallpaperAlbumFragment extends BaseFragment {

	/**
	 * Backs albumAdapter directly: a refresh writes into this list and a load-more appends to it,
	 * so the adapter must be notified after either change.
	 */
	ArrayList<DecorCenter.DecorAlbumInfo> albumInfos = new ArrayList<DecorCenter.DecorAlbumInfo>();

	DecorCenter.AlbumItemAdapter albumAdapter;

	PullToRefreshGridView pullListView;

	/**
	 * Cleared when a request is issued and set in its onStop; verifyGetInfoComplete does nothing
	 * while it is false.
	 */
	boolean isGetAlbumInfo = false;

	public DecorWallpaperAlbumFragment() {
		super();
	}

	public DecorWallpaperAlbumFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_album, null);
		initAQuery(view);
		albumAdapter = new DecorCenter.AlbumItemAdapter(mContext, albumInfos, albumWidth, albumHeight);
		pullListView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		// Column count comes from the album cell width, so wider cells give fewer columns.
		pullListView.getRefreshableView().setNumColumns(getColumn(albumWidth));
		pullListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullListView.setAdapter(albumAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getMoreData(false);
			}
		});
		// The first load passes true and the user's pulls pass false; goNetWork receives the flag
		// negated as its fifth argument.
		initGetData(true);
		return view;
	}

	/**
	 * Index of the next page to request. For example, with albumPageSize 12 a refresh returning 12
	 * albums sets it to 1 and the next pull-up asks for page 1; if that returns 5, it stays 1 and
	 * pull-up is switched off.
	 */
	int page = 0;

	public void initGetData(boolean isCache) {
		isGetAlbumInfo = false;
		page = 0;
		// Restores pull-up, which an earlier short page may have disabled, before page 0 is
		// requested again.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		String url = DecorCenter.DectorTool.getWallpaperAlbumListURL(page, albumPageSize);
		parserRefreshAlbumListCache(url, isCache);
	}

	public void getMoreData(boolean isCache) {
		isGetAlbumInfo = false;
		String url = DecorCenter.DectorTool.getWallpaperAlbumListURL(page, albumPageSize);
		parserAddAlbumListCache(url, isCache);
	}

	public void parserRefreshAlbumList(String url) {
		parserRefreshAlbumListCache(url, false);
	}

	/**
	 * The status argument is ignored; this always requests with the cache flag true.
	 */
	public void parserRefreshAlbumList1(String url, AjaxStatus status) {
		parserRefreshAlbumListCache(url, true);
	}

	public void parserRefreshAlbumListCache(String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String param) {
					}

					@Override
					public void onStop(String param) {
						// Ending the refresh here rather than in onSuccess means a null XmlDom,
						// which parseData skips, still completes the indicator when onStop runs.
						isGetAlbumInfo = true;
						verifyGetInfoComplete(true);
					}

					@Override
					public void onSuccess(XmlDom object, String param) {
						parseData(object);
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum act, String msg, String param) {
					}

					private void parseData(XmlDom xml) {
						if (xml == null)
							return;
						// parserAlbumList clears albumInfos first, so the size check below counts
						// only the new page.
						DecorCenter.DectorTool.parserAlbumList(xml, albumInfos, "wallpaper");// 处理
						if (albumInfos.size() < albumPageSize) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							page++;
						}
						albumAdapter.notifyDataSetChanged();
					}
				});
	}

	public void parserAddAlbumListCache(String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String param) {
					}

					@Override
					public void onStop(String param) {
						isGetAlbumInfo = true;
						verifyGetInfoComplete(false);
					}

					@Override
					public void onSuccess(XmlDom object, String param) {
						parseData(object);
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum act, String msg, String param) {
					}

					private void parseData(XmlDom xml) {
						if (xml == null)
							return;
						// Parsing into a fresh list lets the size check count only this page
						// before the albums are appended to the shared list.
						ArrayList<DecorCenter.DecorAlbumInfo> infos = new ArrayList<DecorCenter.DecorAlbumInfo>();
						DecorCenter.DectorTool.parserAlbumList(xml, infos, "wallpaper");// 添加
						if (infos.size() < albumPageSize) {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							page++;
						}
						addalbumInfos(infos);
						albumAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Appends in the received order without checking for albums already present.
	 */
	void addalbumInfos(ArrayList<DecorCenter.DecorAlbumInfo> infos) {
		for (DecorCenter.DecorAlbumInfo info : infos) {
			albumInfos.add(info);
		}
	}

	/**
	 * The argument picks which end's label gets the time: true for the pull-down header after a
	 * refresh, false for the pull-up footer after loading more.
	 */
	void verifyGetInfoComplete(Boolean isRefresh) {
		if (isGetAlbumInfo) {
			String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			if (isRefresh) {
				pullListView
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update) + " " + label);
			} else {
				pullListView
						.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update) + " " + label);
			}
			pullListView.onRefreshComplete();
		}
	}

}
