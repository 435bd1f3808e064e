/*
 * Shows a grid of wallpaper choices: three fixed entries for the live wallpaper chooser, the image
 * picker and the default wallpaper, followed by the files found in the wallpaper directory.
 * initGetData rebuilds the shared list from disk and then puts the fixed entries in front. The
 * adapter holds the same list object, so every rebuild or deletion is followed by
 * notifyDataSetChanged. A tap on position 0 opens the live wallpaper chooser, position 1 opens the
 * image picker, and any other position opens the detail screen. A long press on a saved file that
 * is not the current wallpaper asks whether to delete it.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixrinix.DecorCenter.DecorWallpaperInfo;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.FileOperate;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * The lint suppression covers the constructor that takes a FragmentManager; when Android recreates
 * a fragment it uses the no-argument constructor, so fm is not supplied then.
 */
@SuppressLint("ValidFragment")
public class DecorWallpaperLocalFragment extends BaseFragment {
	PullToRefreshGridView pullGridView;
	LocalWallpaperItemAdapter adapter;
	/**
	 * Holds either a marker name or a file path from getCurrentWallpaperPath; the long-click
	 * handler compares it with dirName so the active wallpaper cannot be deleted.
	 */
	String currentWallpaperPath;
	/**
	 * Grid position equals list index: 0 is dtbz, 1 is bjxc, 2 is mrbz, and saved files follow
	 * from 3.
	 */
	ArrayList<DecorWallpaperInfo> list = new ArrayList<DecorWallpaperInfo>();

	WallpaperInfo wallInfo;
	WallpaperManager wm;

	public DecorWallpaperLocalFragment() {
	}

	public DecorWallpaperLocalFragment(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wm must be assigned before getWallpaperInfo runs, because that method dereferences it.
		wm = WallpaperManager.getInstance(mContext);
		wallInfo = getWallpaperInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item,null);
		initAQuery(view);

		// The adapter gets this same list instance, so the in-place changes made by loadlist and
		// removelist appear once notifyDataSetChanged is called.
		adapter = new LocalWallpaperItemAdapter(mContext, list, wallpaperItemWidth, wallpaperItemHeight);

		pullGridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		pullGridView.getRefreshableView().setNumColumns(getColumn(wallpaperItemWidth));
		pullGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only pull-down is enabled, which is why the pull-up callback below is left empty.
		pullGridView.setMode(Mode.PULL_FROM_START);
		pullGridView.setAdapter(adapter);
		pullGridView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				// These branches follow the insertion order in initGetData; position 2 (mrbz)
				// falls through to the detail screen like a saved file.
				if (pos == 0) {
					go_Live(getActivity());
				} else if(pos == 1) {
					goCrop();
				} else {
					DecorWallpaperDetail.go_WallpaperDetail(mContext, list.get(pos));
				}
			}
		});

		// Read once per view creation; a pull-down refresh does not update it.
		currentWallpaperPath = getCurrentWallpaperPath(mContext);

		pullGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,int pos, long id) {

				// Positions 0 to 2 are the fixed entries and cannot be deleted; returning true
				// consumes the press so no click follows.
				if(pos <= 2) {
					return true;
				}

				final DecorWallpaperInfo info = list.get(pos);

				// When a custom background is configured with this file's path, the file is the
				// active wallpaper and deletion is refused; currentWallpaperPath is never null
				// here because getCurrentWallpaperPath always returns a non-empty string.
				if(currentWallpaperPath.equals(info.dirName)) {
					return true;
				}

				new CommonDialog(mContext)
				.setTitle(com.miraria.mobiletool.Setting.GetText(mContext, "Alarm"))
				.setMessage(mContext.getResources().getString(R.string.decor_local_wallpaper_del))
				.setIconId(R.drawable.icon_question)
				.setPositiveButton(com.miraria.mobiletool.Setting.GetText(mContext, "Confirm"),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						// Deletes the file on disk before dropping the entry from the shared list,
						// then redraws the grid so positions match the list again.
						FileOperate.deleteFile(info.dirName);
						removelist(mContext, list, info);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(com.miraria.mobiletool.Setting.GetText(mContext, "Cancel"),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				}).show();

				return true;
			}
		});

		pullGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}
		});

		initGetData(true);

		return view;
	}

	/**
	 * With no custom background, the result depends only on whether a live wallpaper is set
	 * ("dtbz") or not ("bjxc"). With a custom background, it returns the saved
	 * "DecorCurrentWallpaper" value, or "mrbz" when that value is empty.
	 */
	public static String getCurrentWallpaperPath(Context context) {
		
		String currentWallpaperPath = "";
		
		if(!com.miraria.mobiletool.Setting.IsUseCustomBack) {
			boolean isDym = isDymWallpaper(context);
			if(isDym) {
				currentWallpaperPath = "dtbz";
			} else {
				currentWallpaperPath = "bjxc";
			}
		} else {
			String temp  =com.miraria.mobiletool.Setting.GetConfig(context, "DecorCurrentWallpaper", "");
			if(TextUtils.isEmpty(temp)) {
				currentWallpaperPath = "mrbz";
			} else {
				currentWallpaperPath = temp;
			}
		}
		return currentWallpaperPath;
	}

	/**
	 * Each add(0, ...) pushes earlier items right, so inserting mrbz, then bjxc, then dtbz leaves
	 * the order dtbz, bjxc, mrbz, file1, file2 and so on. onRefreshComplete stops the pull
	 * indicator.
	 */
	public void initGetData(boolean isCache) {

		loadlist(getActivity(), list);

		// Fixed entries ahead of the saved files: live wallpaper, image picker, default wallpaper
		DecorWallpaperInfo info = new DecorWallpaperInfo();
		info.dirName = "mrbz";
		list.add(0, info);


		DecorWallpaperInfo defaultSysWallpaper = new DecorWallpaperInfo();
		defaultSysWallpaper.dirName = "bjxc";
		list.add(0, defaultSysWallpaper);

		DecorWallpaperInfo dynamicWallpaper = new DecorWallpaperInfo();
		dynamicWallpaper.dirName = "dtbz";
		list.add(0, dynamicWallpaper);

		adapter.notifyDataSetChanged();
		pullGridView.onRefreshComplete();
	}

	/**
	 * Clears first, so repeated calls do not duplicate entries. If the directory is missing or
	 * cannot be listed, listFiles returns null and the list stays empty. Each dirName is a full
	 * path containing "/", which the adapter uses to tell files from marker names. File order is
	 * whatever listFiles gives.
	 */
	public static void loadlist(Context mContext,
			ArrayList<DecorWallpaperInfo> list) {
		list.clear();
		File file = new File(com.miraria.mobiletool.Setting.decorWallpaperPath);
		File[] fis = file.listFiles();
		if(fis == null) {
			return;
		}
		for(File fi : fis) {
			DecorWallpaperInfo info = new DecorWallpaperInfo();
			info.dirName = fi.getPath();
			list.add(info);
		}
	}

	public static void savelist(Context mContext,ArrayList<DecorWallpaperInfo> list) {

	}

	public static void addlist(Context mContext,DecorWallpaperInfo item) {
		Launcher.notifyUpdateData(mContext, 1);
	}

	/**
	 * list.remove(Object) removes the first element equal to item by DecorWallpaperInfo.equals,
	 * then notifies with type 1.
	 */
	public static void removelist(Context mContext,ArrayList<DecorWallpaperInfo> list, DecorWallpaperInfo item) {
		list.remove(item);
		Launcher.notifyUpdateData(mContext, 1);
	}

	/**
	 * Wraps the path in a new DecorWallpaperInfo and passes it to the other addlist overload.
	 */
	public static void addlist(Context mContext, String path) {
		DecorWallpaperInfo dwi = new DecorWallpaperInfo();
		dwi.dirName = path;
		addlist(mContext, dwi);
	}

	/**
	 * The result goes to the given activity's onActivityResult under CHOOSE_LIVE_WALLPAPER. Any
	 * exception, such as no chooser being installed, is swallowed, so the tap does nothing.
	 */
	public static void go_Live(Activity activity) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			activity.startActivityForResult(intent, DecorWallpaperLocal.CHOOSE_LIVE_WALLPAPER);
		} catch (Exception e) {}
	}
	
	/**
	 * Requests an image with crop extras and asks for the PNG to be written to wallpaper_temp.png
	 * in decorCachePath. Because it is started through getActivity(), the result arrives under
	 * CHOOSE_WALLPAPER in the activity, not in this fragment.
	 */
	void goCrop() {
		Intent intent	=	new Intent(Intent.ACTION_GET_CONTENT,null);
		intent.setType("image/*");
		intent.putExtra("crop","true");
		intent.putExtra("scale",true);
		intent.putExtra("output", Uri.fromFile(new File(com.miraria.mobiletool.Setting.decorCachePath, "wallpaper_temp.png")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		try {
			getActivity().startActivityForResult(intent,DecorWallpaperLocal.CHOOSE_WALLPAPER);
		} catch (Exception e) {
			
		}
	}

	public static boolean isNeedchange(Context context) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		WallpaperInfo winfo = wm.getWallpaperInfo();
		if(winfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * WallpaperManager.getWallpaperInfo returns null for a static image wallpaper, so true means a
	 * live wallpaper is set; isNeedchange applies the same test.
	 */
	public static boolean isDymWallpaper(Context context) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		WallpaperInfo wallInfo = wm.getWallpaperInfo();
		if(wallInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	WallpaperInfo getWallpaperInfo(){
		return wm.getWallpaperInfo();
	}

	/**
	 * Maps each dirName to a picture: a path containing "/" is decoded from the file, the three
	 * marker names use bitmaps decoded once in the constructor, and any other value shows
	 * fos_dc_none.
	 */
	private class LocalWallpaperItemAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<DecorWallpaperInfo> infos;
		int itemWidth;
		int itemHeight;
		final AQuery laq;
		Bitmap bjxc,dtbz,mrbz;

		public LocalWallpaperItemAdapter(Context mContext,	ArrayList<DecorWallpaperInfo> infos, int itemW, int itemH) {
			this.mContext = mContext;
			this.infos = infos;
			this.itemWidth = itemW;
			this.itemHeight = itemH;
			laq = new AQuery(this.mContext);
			
			bjxc = com.miraria.mobiletool.Setting.readBitMap(mContext, R.drawable.fos_dc_bjxc);
			dtbz = com.miraria.mobiletool.Setting.readBitMap(mContext, R.drawable.fos_dc_dtbz);
			// mrbz is read by resource name at the item width; the three bitmaps are shared by
			// every row instead of being decoded on each getView.
			mrbz = com.miraria.mobiletool.Setting.readBitMap(mContext, "fos_default_wallpaper", itemW);
		}

		@Override
		public int getCount() {
			return infos != null ? infos.size() : 0;
		}

		/**
		 * Returns null, so callers read entries from the list directly, as the click handlers do.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Builds a row only when there is no view to recycle: the image height is forced to
			// itemHeight, and the row width to itemWidth.
			if(convertView == null) {

				LinearLayout layout =DecorCenter.DectorTool.createWallpaperView(mContext);
				
				View view = layout.findViewById(R.id.image);

				LayoutParams lp = view.getLayoutParams();
				lp.height = itemHeight;
				view.setLayoutParams(lp);

				// A GridView child needs AbsListView.LayoutParams.
				layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));

				WallpaperHolder holder = new WallpaperHolder();
				holder.iView = (ImageView) layout.findViewById(R.id.image);
				holder.iView.setScaleType(ScaleType.FIT_XY);
				holder.mView = (ImageView) layout.findViewById(R.id.mask);

				layout.setTag(holder);
				convertView = layout;
			}

			// Reuses the single AQuery instance, bound to this row's view, instead of creating one
			// for each call.
			AQuery aq = laq.recycle(convertView);
			DecorWallpaperInfo info = infos.get(position);
			WallpaperHolder holder = (WallpaperHolder) convertView.getTag();

			if(info.dirName.contains("/")) {
				// Decodes the file to itemWidth without the memory cache; the callback swaps in
				// fos_dc_none when decoding gives no bitmap, for example for a file that is not an
				// image.
				aq.id(holder.iView).image(new File(info.dirName), false, itemWidth ,new BitmapAjaxCallback() {
					protected void callback(String url, ImageView iv,Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if (bm == null) {
							iv.setImageResource(R.drawable.fos_dc_none);
						}
					}
				});
			} else if(info.dirName.equals("bjxc")) {
				aq.id(holder.iView).image(bjxc);
			} else if(info.dirName.equals("dtbz")) {
				aq.id(holder.iView).image(dtbz);
			} else if(info.dirName.equals("mrbz")) {
				aq.id(holder.iView).image(mrbz);
			} else {
				aq.id(holder.iView).image(R.drawable.fos_dc_none);
			}

			return convertView;
		}



		/**
		 * Stored in the row's tag so findViewById runs only once per row view.
		 */
		private class WallpaperHolder {
			ImageView iView;
			ImageView mView;
		}
	}
}
