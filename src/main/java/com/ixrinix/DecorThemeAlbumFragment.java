/*
 * Shows a pull-to-refresh grid of theme albums for the current system style, loaded in pages of
 * albumPageSize. initGetData reloads from page 0 and re-enables pull-up, and getMoreData appends
 * the next page. Both go through ajax_get, whose response advances page after a full page and
 * turns off pull-up after a short one. When a request stops, verifyGetInfoComplete stamps the
 * header or footer with the update time and ends the refresh animation.
 */
package com.ixrinix;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.util.XmlDom;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorThemeAlbumFragment extends BaseFragment {
	PullToRefreshGridView pullListView;
	DecorCenter.AlbumItemAdapter albumAdapter;
	ArrayList<DecorCenter.DecorAlbumInfo> albumInfos = new ArrayList<DecorCenter.DecorAlbumInfo>();
	/**
	 * Set false when a request starts and true when it stops; verifyGetInfoComplete acts only when
	 * it is true.
	 */
	boolean isGetAlbumInfo = false;
	String style;
	/**
	 * Next page to request; reset to 0 by every reload.
	 */
	int page = 0;

	public DecorThemeAlbumFragment() {
		super();
	}

	public DecorThemeAlbumFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View pView = inflater.inflate(R.layout.fos_decor_album, null);
		initAQuery(pView);
		albumAdapter = new DecorCenter.AlbumItemAdapter(mContext, albumInfos,
				albumWidth, albumHeight);
		pullListView = (PullToRefreshGridView) pView.findViewById(R.id.gridbase);
		// The column count is derived from albumWidth through getColumn.
		pullListView.getRefreshableView().setNumColumns(getColumn(albumWidth));
		pullListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullListView.setAdapter(albumAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> arg0) {
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> arg0) {
				getMoreData(false);
			}
		});
		// style must be set before the first load, because ajax_get returns without a request when
		// it is null.
		style = SystemInfo.getCurrentStyle();
		// The first load passes true so it may use the cache; pull refreshes pass false.
		initGetData(true);
		return pView;
	}

	public void initGetData(boolean isCache) {
		isGetAlbumInfo = false;
		page = 0;
		// Mode BOTH re-enables pull-up, which a short page may have turned off.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		ajax_get(style, page, false, isCache);
	}

	public void getMoreData(boolean isCache) {
		isGetAlbumInfo = false;
		ajax_get(style, page, true, isCache);
	}

	void ajax_get(final String style, int _page, final boolean isAdd,
			boolean isCache) {
		// Without aq or style no request is made and verifyGetInfoComplete is not called.
		if (aq == null || style == null) {
			return;
		}
		FragmentActivity activity = getActivity();
		// The "windows" style asks for the windowsmore list; every other style asks for
		// androidmore.
		String url = DecorCenter.DectorTool.getThemeAlbumListURL(
				style.equals("windows") ? "windowsmore" : "androidmore", _page,
				albumPageSize);
		NetworkUtils.goNetWork(activity, url, null, XmlDom.class, !isCache,
				true, new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						// The flag is set right before the check, so every stopped request updates
						// the label and ends the animation; !isAdd picks the header for reloads
						// and the footer for appends.
						isGetAlbumInfo = true;
						verifyGetInfoComplete(!isAdd);
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						if (xml != null) {
							if (!isAdd) {
								// A reload parses into the existing list, which parserAlbumList
								// clears first.
								DecorCenter.DectorTool.parserAlbumList(xml,
										albumInfos, style);
								// A reload compares the whole list with albumPageSize: fewer items
								// means the last page was reached, so only pull-down stays
								// enabled, while a full page moves page from 0 to 1.
								if (albumInfos.size() < albumPageSize) {
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									page = page + 1;
								}
								albumAdapter.notifyDataSetChanged();
							} else {
								ArrayList<DecorCenter.DecorAlbumInfo> _list = new ArrayList<DecorCenter.DecorAlbumInfo>();
								DecorCenter.DectorTool.parserAlbumList(xml,
										_list, style);
								// Appends apply the same rule to the new page alone: a full page 3
								// moves page to 4, while a short one leaves it and turns off
								// pull-up.
								if (_list.size() < albumPageSize) {
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									page = page + 1;
								}
								addalbumInfos(_list);
								albumAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum,
							String errorMsg, String url) {
					}
				});
	}

	void addalbumInfos(ArrayList<DecorCenter.DecorAlbumInfo> arrlist) {
		for (DecorCenter.DecorAlbumInfo item : arrlist) {
			albumInfos.add(item);
		}
	}

	void verifyGetInfoComplete(Boolean isRefresh) {
		if (isGetAlbumInfo) {
			// The label shows the abbreviated date and time at which the request stopped.
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// getLoadingLayoutProxy(true, false) targets the pull-down header, and (false, true)
			// the pull-up footer.
			if (isRefresh) {
				// 下拉刷新
				pullListView
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update)
										+ " " + label);
			} else {
				// 上拉
				pullListView
						.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update)
										+ " " + label);
			}
			pullListView.onRefreshComplete();
		}
	}
}
