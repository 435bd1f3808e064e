/*
 * Theme home tab: a pull-to-refresh scroll view holding a looping album pager and two theme grids,
 * each with its own adapter. loadAll clears three loaded flags, removes the pending scroll task
 * and sends the "diy", "best" and album-subject list requests together. finishIfLoaded ends the
 * refresh and stamps the update time only once all three flags are true. A Handler posts
 * scrollTask 3000 ms after resume or onShown, and the task is removed on pause, onHidden and
 * loadAll.
 */
package com.velneno.webtheme;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.velneno.webtheme.DecorCenter.AlbumPagerAdapter;
import com.velneno.webtheme.DecorCenter.DecorHelper;
import com.velneno.webtheme.DecorCenter.SubjectInfo;
import com.velneno.webtheme.DecorCenter.ThemeGridAdapter;
import com.velneno.webtheme.DecorCenter.ThemeInfo;
import com.miraria.R;
import com.miraria.control.LoopViewPager;
import com.miraria.lib.viewpagerindicator.IconPageIndicator;
import com.miraria.mobiletool.AjaxUtil;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DecorMobanFragment extends BaseFragment {
	PullToRefreshScrollView refreshView;
	IconPageIndicator pageIndicator;

	CutSection diySection, baseSection;
	GridView diyGrid, baseGrid;
	ThemeGridAdapter diyAdapter, baseAdapter;
	AlbumPagerAdapter albumAdapter;

	ArrayList<ThemeInfo> diyThemes = new ArrayList<ThemeInfo>();
	ArrayList<ThemeInfo> baseThemes = new ArrayList<ThemeInfo>();
	ArrayList<SubjectInfo> albums = new ArrayList<SubjectInfo>();

	LoopViewPager viewPager;

	/**
	 * Reset by loadAll and read together by finishIfLoaded, which waits until all three are true.
	 */
	boolean diyLoaded = false;
	boolean bestLoaded = false;
	boolean albumLoaded = false;

	public DecorMobanFragment() {
	}

	public DecorMobanFragment(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_moban, null);
		initQuery(view);
		diySection = new CutSection(view.findViewById(R.id.cut0),
				R.string.decor_theme_diy);

		diyGrid = (GridView) view.findViewById(R.id.griddiy);
		baseGrid = (GridView) view.findViewById(R.id.gridbase);
		// Both grids use the theme cell width, so the second call returns the same count and
		// leaves the page sizes as the first call set them.
		diyGrid.setNumColumns(computeColumns(themeWidth));
		baseGrid.setNumColumns(computeColumns(themeWidth));

		baseSection = new CutSection(view.findViewById(R.id.cut1),
				R.string.decor_theme_base);

		viewPager = (LoopViewPager) view.findViewById(R.id.moban_viewpager);
		diyAdapter = new ThemeGridAdapter(context, diyThemes, themeWidth,
				themeHeight);
		baseAdapter = new ThemeGridAdapter(context, baseThemes, themeWidth,
				themeHeight);
		diyGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		baseGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		diyGrid.setAdapter(diyAdapter);
		baseGrid.setAdapter(baseAdapter);
		viewPager.setLooping(true);
		// The grids are made non-focusable so they don't take focus inside the enclosing scroll
		// view.
		diyGrid.setFocusable(false);
		baseGrid.setFocusable(false);

		pageIndicator = (IconPageIndicator) view
				.findViewById(R.id.moban_indicator);
		viewPager.setOnTouchListener(new MobanTouchListener(this));

		// hotAlbumWidth already includes the padding, so only the height adds it here. A hot album
		// height of 230 px with content padding 10 and item padding 5 gives 230 + 30 = 260.
		int mPadding = resources.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
				+ resources.getDimensionPixelSize(R.dimen.decor_item_padding)
				* 2;

		ViewGroup.LayoutParams lParams = viewPager.getLayoutParams();
		lParams.width = hotAlbumWidth;
		lParams.height = mPadding + hotAlbumHeight;

		refreshView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		refreshView.setOnRefreshListener(new MobanRefreshListener(this));

		loadAll(true);

		return view;
	}

	public void loadAll(boolean forceReload) {
		diyLoaded = false;
		bestLoaded = false;
		albumLoaded = false;
		cancelScroll();
		// "windows" is sent only when the host package is exactly com.velneno.
		String pSource = "windows";
		if (! context.getPackageName().equals("com.velneno")) {
			pSource = "android"; 
		}
		// Both theme-list requests pass the grid column count, for example 3, as the numeric
		// argument after -1.
		AjaxUtil.ajax(context,
				DecorHelper.buildThemeListUrl("diy", null, null, -1,
						computeColumns(themeWidth), pSource), null,
				XmlDom.class, forceReload, new DiyLoadCallback(this));
		AjaxUtil.ajax(context,
				DecorHelper.buildThemeListUrl("best", null, null, -1,
						computeColumns(themeWidth), pSource), null,
				XmlDom.class, forceReload, new BestLoadCallback(this));
		AjaxUtil.ajax(context, DecorHelper.buildThemeSubjectListUrl(null, 0, 3), null,
				XmlDom.class,  forceReload, new AlbumLoadCallback(this));
	}

	/**
	 * Does nothing until diyLoaded, bestLoaded and albumLoaded are all true. It then sets the
	 * last-updated label with the current date and time and closes the refresh.
	 */
	void finishIfLoaded() {
		if (diyLoaded && bestLoaded && albumLoaded) {
			String dateTime = DateUtils.formatDateTime(context,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView
					.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(
							resources
									.getString(R.string.decor_last_update) + "\u951f\u65a4\u62f7"
									+ dateTime);
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * Declared before handler, but used only through scheduleScroll and cancelScroll, which run
	 * after construction when both fields are set.
	 */
	Runnable scrollTask = new AutoScrollTask(this);

	/**
	 * Removing first keeps at most one pending post, so repeated resume or onShown calls restart
	 * the 3000 ms delay instead of stacking.
	 */
	void scheduleScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, 3000);
	}

	void cancelScroll() {
		handler.removeCallbacks(scrollTask);
	}

	Handler handler = new Handler();

	@Override
	public void onPause() {
		cancelScroll();
		super.onPause();
	}

	@Override
	public void onResume() {
		scheduleScroll();
		super.onResume();
	}

	@Override
	void onShown() {
		scheduleScroll();
		super.onShown();
	}

	@Override
	void onHidden() {
		cancelScroll();
		super.onHidden();
	}

	public class CutSection {

		TextView titleView, countView;

		/**
		 * A titleRes of 0 or less leaves the title text as inflated.
		 */
		public CutSection(View view, int titleRes) {
			titleView = (TextView) view.findViewById(R.id.cut_title);
			countView = (TextView) view.findViewById(R.id.cut_count);
			if (titleRes > 0) {
				titleView.setText(titleRes);
			}
		}

		/**
		 * Formats count into decor_theme_count using the outer fragment's resources, so the
		 * fragment's onCreate must have run first.
		 */
		public void setCount(String count) {
			countView.setText(resources.getString(R.string.decor_theme_count,
					count));
		}
	}
}
