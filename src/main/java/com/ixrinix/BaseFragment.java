/*
 * Shared base for the decor fragments. onCreate captures the host context and resources, then
 * derives each item kind's cell width and height from dimension resources. getColumn turns a cell
 * width into a column count and sets the page sizes. onCreate must run before getColumn or before
 * any size is read, and initAQuery must run before ajax_useCache, which sends its request through
 * aq.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
	static final String TAG = "BaseFragment";
	static final boolean DEBUG = false;
	public Context mContext;
	DecorCenter mDecorCenter;
	public Resources mResources;

	public BaseFragment() {
		super();
	}

	public BaseFragment(FragmentManager fm) {
		super();
	}

	public AQuery aq;
	/** 页面列表默认数 */
	public static final int PAGE_SIZE = 9;
	/** 壁纸 图片 默认每页多少个 */
	int wllpaperPageSize = 9;
	/** 主题 图片 默认每页多少个 */
	int themePageSize = 9;
	/** 专辑图片 默认每页多少个 */
	int albumPageSize = 9;
	/** 字体 图片 默认每页多少个 */
	int fontPageSize = 9;

	/** 壁纸 图片 宽度、高度 */
	int wallpaperItemWidth, wallpaperItemHeight;
	/** 主题 图片 宽度、高度 */
	int themeWidth, themeHeight;
	/** 专辑 图片 宽度、高度 */
	int albumWidth, albumHeight;
	/** 热点专辑 图片 宽度、高度 */
	int hotAlbumWidth, hotAlbumHeight;
	/** 字体 图片 宽度、高度 */
	int fontWidth, fontHeight;

	int aHeight;

	/** 获取 一行有多少列 */
	int getColumn(int itemWidth) {
		// Counts how many cells of itemWidth fit across the screen after padding on both sides,
		// and as a side effect sets the four page sizes used when requesting lists. Example: a 720
		// px screen, 16 px padding and a 200 px item give (720 - 32) / 200 = 3 columns, so
		// wallpaper pages hold 15, theme 9, font 18 and album 18.
		int paddingLR = mContext.getResources().getDimensionPixelSize(
				R.dimen.decor_padding) * 2;
		int column = (Setting.ScreenWidth - paddingLR) / itemWidth;
		// With 2 columns, wallpaper, font and album pages hold 10 and theme pages hold 8. With 1
		// column, album pages drop to 4. With 0 columns, every page size becomes 0.
		if (column < 3) {
			wllpaperPageSize = 5 * column;
			fontPageSize = 5 * column;
			themePageSize = 4 * column;
			if (column < 2)
				albumPageSize = 4 * column;
			else
				albumPageSize = 5 * column;
		} else {
			// From four columns on, wallpaper pages get six rows and theme pages four; with
			// exactly three columns they get five rows and three rows.
			wllpaperPageSize = ((column >= 4) ? 6 : 5) * column;
			themePageSize = ((column >= 4) ? 4 : 3) * column;
			fontPageSize = 6 * column;
			albumPageSize = 6 * column;
		}
		return column;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		if (mContext != null) {
			// mDecorCenter stays null unless the host activity is a DecorCenter.
			if (mContext instanceof DecorCenter) {
				mDecorCenter = (DecorCenter) mContext;
			}
		}
		mResources = mContext.getResources();

		fm = this.getChildFragmentManager();

		int paddingWidth = mResources
				.getDimensionPixelSize(R.dimen.decor_content_padding) * 2
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_item_padding) * 2;

		// Each width adds content and item padding on both sides to the item dimension, while each
		// height comes from the bare dimension, so padding never changes a height.
		wallpaperItemWidth = paddingWidth
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width);
		// The height is 47/63 of the bare width, computed in float and truncated: a 126 px width
		// gives 94.
		wallpaperItemHeight = (int) ((float) mResources
				.getDimensionPixelSize(R.dimen.decor_wallpaper_item_width)
				/ 63 * 47);

		themeWidth = paddingWidth
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_theme_item_width);
		// The height is 16/9 of the bare width: 90 px gives 160.
		themeHeight = (int) ((float) mResources
				.getDimensionPixelSize(R.dimen.decor_theme_item_width)
				/ 9 * 16);

		albumWidth = paddingWidth
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_album_item_width);
		// Album and hot album heights both take 23/76 of the bare width: 152 px gives 46.
		albumHeight = (int) ((float) mResources
				.getDimensionPixelSize(R.dimen.decor_album_item_width)
				/ 76 * 23);

		hotAlbumWidth = paddingWidth
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_hotalbum_item_width);
		hotAlbumHeight = (int) ((float) mResources
				.getDimensionPixelSize(R.dimen.decor_hotalbum_item_width)
				/ 76 * 23);

		fontWidth = paddingWidth
				+ mResources
						.getDimensionPixelSize(R.dimen.decor_font_item_width);
		// The height is 15/31 of the bare width: 62 px gives 30.
		fontHeight = (int) ((float) mResources
				.getDimensionPixelSize(R.dimen.decor_font_item_width)
				/ 31 * 15);
	}

	public void initAQuery(View view) {
		aq = new AQuery(this.getActivity(), view);
	}

	/**
	 * 当没有网络的时候 加载缓存 解析数据。
	 */
	boolean ajax_useCache(AjaxStatus status, String url, String callback) {
		// Returns true only when the reply came from the network with a network error. In that
		// case the same url is requested again through aq, and the result goes to the method named
		// by callback on this fragment.
		boolean isUseCache = false;
		if (status.getSource() == AjaxStatus.NETWORK) {
			if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
				isUseCache = true;
				aq.ajax(url, XmlDom.class, 0, this, callback);
			}
		}
		return isUseCache;
	}

	/** 标题 左侧 按钮图片 */
	public int getTitleLeftResources() {
		return 0;
	}

	/** 标题 右边 按钮图片 */
	public int getTitleRightResources() {
		return 0;
	}

	/** 标题 左侧 按钮 点击事件 */
	public void titleLeftOnClick() {

	}

	/** 标题 右边 按钮 点击事件 */
	public void titleRightOnClick() {

	}

	/**
	 * 实现返回 如果返回true表示 fragment内已经处理了返回事件 返回false 继续调用activity 默认实现为返回false
	 */
	public boolean backPressed() {
		return false;
	}

	FragmentManager fm;

	void onFragmentResume() {
	}

	void onFragmentPause() {
	}
}
