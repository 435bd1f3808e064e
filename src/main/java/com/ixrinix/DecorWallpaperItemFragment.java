/*
 * Shows one wallpaper list as a pull-to-refresh grid. The list is chosen by a type string, or by a
 * subject dir when dir is set. onCreateView builds the grid over the infos list and loads page 0
 * with caching allowed. A pull-down reloads from page 0 and a pull-up appends the next page. Each
 * request goes through NetworkUtils.goNetWork, and its XML is parsed by
 * DectorTool.parserWallpaperList. The fields page, infos and isGetInfo are shared between the
 * request methods and their callbacks. page advances only after a full page, and a short page
 * switches the grid to pull-from-start only. The list keys survive recreation through the
 * saved-state bundle.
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
import com.ixrinix.DecorCenter.DecorWallpaperInfo;
import com.ixrinix.DecorCenter.DectorTool;
import com.ixrinix.DecorCenter.WallpaperItemAdapter;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.NetworkUtils.NetworkFialEnum;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DecorWallpaperItemFragment extends BaseFragment {
	/**
	 * The adapter holds this same list object. It is therefore changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	ArrayList<DecorWallpaperInfo> infos = new ArrayList<DecorWallpaperInfo>();
	String type;
	/**
	 * Cleared before each request and set in onStop. verifyGetInfoComplete does nothing while it
	 * is false.
	 */
	boolean isGetInfo = false;
	WallpaperItemAdapter adapter;
	PullToRefreshGridView pullGridView;
	/**
	 * Index of the next page to request. It goes back to 0 on refresh and rises by one only after
	 * a page of exactly wllpaperPageSize or more items.
	 */
	int page = 0;
	/**
	 * When null, lists are fetched by type. When set, the subject image list for this dir is
	 * fetched instead. pDir travels with dir into the parser.
	 */
	String dir;
	String pDir;

	public DecorWallpaperItemFragment() {
	}

	public DecorWallpaperItemFragment(FragmentManager fm, String type) {
		super(fm);
		this.type = type;
	}

	/**
	 * Used for a subject's image list. Both dir and pDir are set here.
	 */
	public DecorWallpaperItemFragment(FragmentManager fm, String type,
			String pDir, String dir) {
		super(fm);
		this.type = type;
		this.dir = dir;
		this.pDir = pDir;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment comes through the no-arg constructor; its list keys come back here.
		if (savedInstanceState != null) {
			type = savedInstanceState.getString("type");
			dir = savedInstanceState.getString("dir");
			pDir = savedInstanceState.getString("pDir");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the three keys that onCreate reads back.
		super.onSaveInstanceState(outState);
		outState.putString("type", type);
		outState.putString("dir", dir);
		outState.putString("pDir", pDir);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item, null);
		initAQuery(view);

		adapter = new WallpaperItemAdapter(mContext, infos, wallpaperItemWidth,
				wallpaperItemHeight);

		pullGridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		// The column count is derived from the item width by the inherited getColumn.
		pullGridView.getRefreshableView().setNumColumns(
				getColumn(wallpaperItemWidth));
		// Tapped cells get no selector highlight.
		pullGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

		pullGridView.setAdapter(adapter);
		pullGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					// Both gestures pass isCache false, while the first load below passes true.
					// goNetWork receives the negated value.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						initGetData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getMoreData(false);
					}
				});
		// The first load runs as soon as the grid and adapter exist, because the callbacks touch
		// both.
		initGetData(true);
		return view;
	}

	public void initGetData(boolean isCache) {
		isGetInfo = false;
		// Page 0 is requested; infos is not cleared here, the parser clears it before adding the
		// page.
		page = 0;

		// Restores pull-up after an earlier short page had narrowed the grid to pull-from-start.
		pullGridView.setMode(Mode.BOTH);

		if (dir == null) {
			parserRefreshListCache(
					DectorTool.getWallpaperListURL(type, page, wllpaperPageSize),
					isCache);
		} else {
			String url = DectorTool.getGetWallPaperSubjectImageListURL(dir,
					page, wllpaperPageSize);
			parserRefreshListCache(url, isCache);
		}
	}

	/**
	 * Requests the current page without resetting it, because page already moved past the last
	 * full page. Example with a page size of 20: the first load returns 20, so page becomes 1 and
	 * a pull-up asks for page 1. If that returns 7, page stays 1 and pull-up is switched off.
	 */
	public void getMoreData(boolean isCache) {
		isGetInfo = false;
		if (dir == null) {
			parserAddListCache(
					DectorTool.getWallpaperListURL(type, page,
							wllpaperPageSize), isCache);
		} else {
			parserAddListCache(
					DectorTool.getGetWallPaperSubjectImageListURL(dir, page,
							wllpaperPageSize), isCache);
		}
	}

	void ajax_get(String method, String type, String key, String color,
			String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext,
				DectorTool.getWallpaperListURL(type, page, wllpaperPageSize),
				null, XmlDom.class, !isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						isGetInfo = true;
						verifyGetInfoComplete(true);
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}

					private void parseData(XmlDom xml) {
						if (xml != null) {
							DectorTool.parserWallpaperList(xml, infos, pDir,
									dir);
							if (infos.size() < wllpaperPageSize)
								pullGridView.setMode(Mode.PULL_FROM_START);
							else
								page++;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {
					}
				});
	}

	void ajax_getDir(String method, String type, String dir, String key,
			String color, String url, boolean isCache) {

		NetworkUtils.goNetWork(mContext,
				DectorTool.getGetWallPaperSubjectImageListURL(dir, page,
						wllpaperPageSize), null, XmlDom.class, !isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {

					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}

					private void parseData(XmlDom xml) {

					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {

					}
				});
	}

	/**
	 * Fetches a page and lets the parser refill infos. Used for page 0 from initGetData, and its
	 * onStop stamps the pull-down label.
	 */
	public void parserRefreshListCache(String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache,
				true, new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						// Marks the request finished so verifyGetInfoComplete stops the refresh
						// animation and updates the label.
						isGetInfo = true;
						verifyGetInfoComplete(true);
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}

					private void parseData(XmlDom xml) {
						if (xml != null) {
							DectorTool.parserWallpaperList(xml, infos, pDir,
									dir);
							// parserWallpaperList clears infos first, so this counts only the new
							// page.
							if (infos.size() < wllpaperPageSize)
								pullGridView.setMode(Mode.PULL_FROM_START);
							else
								page++;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {

					}
				});
	}

	/**
	 * Fetches the next page and appends it. Its onStop passes false, so the pull-up label is the
	 * one updated.
	 */
	public void parserAddListCache(String url, boolean isCache) {
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, !isCache,
				true, new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						isGetInfo = true;
						verifyGetInfoComplete(false);
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}

					private void parseData(XmlDom xml) {
						if (xml != null) {
							// A fresh list lets the short-page test count only this page, not
							// everything already shown.
							ArrayList<DecorWallpaperInfo> addInfo = new ArrayList<DecorWallpaperInfo>();
							DectorTool.parserWallpaperList(xml, addInfo, pDir,
									dir);

							if (addInfo.size() < wllpaperPageSize)
								pullGridView.setMode(Mode.PULL_FROM_START);
							else
								page++;

							// Appends only after page and mode are settled, then tells the
							// adapter.
							addInfos(addInfo);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFail(NetworkFialEnum nenum, String message,
							String url) {

					}
				});
	}

	/**
	 * Appends in the order parsed, after the items already shown.
	 */
	void addInfos(ArrayList<DecorWallpaperInfo> addInfo) {
		for (DecorWallpaperInfo info : addInfo) {
			infos.add(info);
		}
	}

	/**
	 * true updates the pull-down (start) loading layout's label and false updates the pull-up
	 * (end) one. The label reads the decor_last_update text, a space, then the abbreviated current
	 * date and time.
	 */
	void verifyGetInfoComplete(Boolean isRefresh) {
		if (isGetInfo) {
			String label = DateUtils.formatDateTime(mContext,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			if (isRefresh) {
				pullGridView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update)
										+ " " + label);
			} else {
				pullGridView
						.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(
								mResources.getString(R.string.decor_last_update)
										+ " " + label);
			}

			// Ends the pull animation for whichever gesture started the request.
			pullGridView.onRefreshComplete();
		}
	}
}
