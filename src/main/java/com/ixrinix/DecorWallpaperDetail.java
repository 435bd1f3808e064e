/*
 * Shows one wallpaper full screen and lets the user apply it, share it or open it in the puzzle
 * screen; go_WallpaperDetail opens it and passes the wallpaper's fields as intent extras. A dir
 * name that is "mrbz" or lies under the wallpaper folder marks a local image, which is decoded
 * directly. Any other image is downloaded from the url into the temp file target and decoded at
 * screen size, and a second request then records the download and shows the returned count.
 * isGetWallpaper gates the buttons and the slider until a bitmap is on screen. setWallpaper copies
 * the image into the app's files and config; in window-set mode it instead sets the app-list
 * background and offers a reboot.
 */
package com.ixrinix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.androidquery.util.XmlDom;
import com.ixrinix.puzzle.PuzzleImgActivity;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.FileOperate;

import java.io.File;

public class DecorWallpaperDetail extends FragmentActivity {

	static final boolean DEBUG = false;

	static final String TAG = "DecorDetail";

	/**
	 * Extra keys that go_WallpaperDetail writes and onCreate reads back.
	 */
	public static final String KEY_URL = "DECORWALLPAPERDETAIL_URL";

	public static final String KEY_NAME = "DECORWALLPAPERDETAIL_NAME";

	public static final String KEY_PDIR = "DECORWALLPAPERDETAIL_PDIR";

	public static final String KEY_COUNT = "DECORWALLPAPERDETAIL_COUNT";

	public static final String KEY_DIR = "DECORWALLPAPERDETAIL_DIR";

	public static final String KEY_ISWINDOWSET = "DECORWALLPAPERDETAIL_KEY_ISWINDOWSET";

	View base;

	View content;

	View progress;

	ImageView none;

	WallpaperSlider slider;

	com.miraria.control.WallpaperImage image;

	View ding;

	Bitmap noneBit, bitmap;

	Context context;

	TextView title;

	ImageView titleLeft, titleRight;

	boolean isWindowSet = false;

	int page = 0;

	Resources resources;

	AQuery aq;

	String url;

	String dirName;

	String pDirName;

	String photoName;

	String count;

	String type;

	/**
	 * Every remote wallpaper downloads to this same file name, so each new download replaces the
	 * last; share, puzzle and setWallpaper all read it when the wallpaper is remote.
	 */
	File target = new File(Setting.decorCachePath, "wallpaper_temp.png");

	ViewGroup reviewContent;

	/**
	 * Becomes true only once a bitmap has been decoded and handed to the image view. Download,
	 * share, puzzle and slider offset all do nothing until then.
	 */
	boolean isGetWallpaper = false;

	String rContent;

	String titleStr;

	String tempContent = "";

	/**
	 * True for "mrbz" or a path under the wallpaper folder; such images are read from disk and
	 * never downloaded or counted.
	 */
	boolean isLocal;

	String userName;

	int wallpaperWidth;

	int baseWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			url = intent.getStringExtra(KEY_URL);
			dirName = intent.getStringExtra(KEY_DIR);
			pDirName = intent.getStringExtra(KEY_PDIR);
			photoName = intent.getStringExtra(KEY_NAME);
			count = intent.getStringExtra(KEY_COUNT);
			isWindowSet = intent.getBooleanExtra(KEY_ISWINDOWSET, false);
			// The dir name is required for both the local check and the counter request, so the
			// activity closes without it.
			if (dirName == null) {
				finish();
			} else {
				if (dirName.contains(Setting.decorWallpaperPath) || dirName.equals("mrbz")) {
					isLocal = true;
				}
				// If the layout cannot be inflated, the activity closes and returns before any
				// view lookup runs.
				try {
					setContentView(R.layout.fos_decor_main_detail_wallpaper);
				} catch (Exception e) {
					finish();
					return;
				}

				aq = new AQuery(this);

				context = this;

				resources = getResources();

				progress = findViewById(R.id.progress);

				none = (ImageView) findViewById(R.id.none);
				content = findViewById(R.id.content);
				// content and image are the same view, found by one id, so showContent's
				// visibility change affects the wallpaper view itself.
				image = (com.miraria.control.WallpaperImage) findViewById(R.id.content);
				slider = (WallpaperSlider) findViewById(R.id.detail_slider);
				// Dragging the slider hides the surrounding UI for its duration and pans the
				// wallpaper by the reported offset once one is loaded.
				slider.setSliderListener(new WallpaperSlider.SliderListener() {

					@Override
					public void onStart() {
						fullScreen(true);
					}

					@Override
					public void onEnd() {
						fullScreen(false);
					}

					@Override
					public void onChange(float offset) {
						if (isGetWallpaper)
							image.setCurrentOffset(offset);
					}

				});
				ding = findViewById(R.id.detail_ding);
				// Position the download counter bubble above the middle of the ding button
				ding.post(new Runnable() {

					@Override
					public void run() {
						View viewDingCount = findViewById(R.id.detail_dingcount);
						View mainBottom = findViewById(R.id.main_bottom);
						baseWidth = findViewById(R.id.base).getWidth();
						RelativeLayout.LayoutParams dingCountParams;
						dingCountParams = (RelativeLayout.LayoutParams) viewDingCount.getLayoutParams();
						int[] location = new int[2];
						ding.getLocationInWindow(location);
						// Runs inside post so the views have been laid out and have real sizes.
						// For example, a ding button at x 300 and 120 wide puts the bubble's left
						// edge at 360, the button's centre.
						dingCountParams.leftMargin = location[0] + ding.getWidth() / 2;
						// The top is the bottom bar's top plus ding's offset inside it, minus the
						// bubble height, plus ding's top padding. For example, 1700 + 10 - 40 + 8
						// gives 1678.
						dingCountParams.topMargin = mainBottom.getTop()+ding.getTop()-resources.getDimensionPixelSize(R.dimen.decor_detail_ding_height)+ding.getPaddingTop();
						viewDingCount.setLayoutParams(dingCountParams);
					}
				});

				title = (TextView) findViewById(R.id.title);
				title.setText(resources.getString(R.string.decor_wallpaper_title));
				titleLeft = (ImageView) findViewById(R.id.title_left);
				titleRight = (ImageView) findViewById(R.id.title_right);

				aq.id(R.id.title).getTextView().setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				reviewContent = (ViewGroup) aq.id(R.id.detail_reviewcontent).getView();

				aq.id(R.id.detail_download).text(R.string.decor_wallpaper_download);
				aq.id(R.id.detail_download).clickable(true).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isGetWallpaper)
							setWallpaper(true);
					}

				});

				// The built-in default wallpaper has no file to share or solve, so those controls
				// are hidden.
				if (dirName.equals("mrbz")) {
					aq.id(R.id.detail_share).invisible();
					aq.id(R.id.title_right).invisible();
					aq.id(R.id.puzzle).invisible();
				} else {
					aq.id(R.id.detail_share).clickable(true).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A remote wallpaper shares the downloaded temp file and a local one
							// shares the file at dirName; if that file is missing, the tap does
							// nothing.
							if (isGetWallpaper) {
								if (!isLocal) {
									if (target.exists())
									Execute.Share(
											context,
											Uri.fromFile(target),
											resources.getString(R.string.decor_wallpaper_share_title),
											resources.getString(R.string.decor_wallpaper_share_content));
								} else {
									File tarFile = new File(dirName);
									if (tarFile.exists())
										Execute.Share(
												context,
												Uri.fromFile(tarFile),
												resources.getString(R.string.decor_wallpaper_share_title),
												resources.getString(R.string.decor_wallpaper_share_content));
								}
							}
						}

					});
				}

				aq.id(R.id.puzzle).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isGetWallpaper) {
							// PuzzleImgActivity receives a file Uri under the "imgBitmap" extra,
							// either the temp download or the local file.
							openPuzzle(!isLocal ? Uri.fromFile(target) : Uri.fromFile(new File(dirName)));
						}
					}

				});

				titleLeft.setClickable(true);
				titleLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}

				});

				showLeft();

				noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);

				showContent();

				initGetWallpaper();

				Setting.getInstance().addActivity(DecorWallpaperDetail.this);
			}
		}

	}

	private void openPuzzle(Uri picUri) {
		Intent puzzleImgIntent = new Intent(DecorWallpaperDetail.this, PuzzleImgActivity.class);
		puzzleImgIntent.putExtra("imgBitmap", picUri);
		startActivity(puzzleImgIntent);
	}

	/**
	 * The download button calls this with true. For a remote image it works only if the temp file
	 * exists. A copy into the wallpaper folder that exists afterwards counts as success, which
	 * turns on the custom background, records the path and, when isGoLauncher holds, opens the
	 * launcher with "6" and closes. Exceptions are logged and reported as a message.
	 */
	void setWallpaper(boolean isGoLauncher) {
		FileOperate fo = new FileOperate();
		boolean isNotify = false;
		if (!isLocal) {
			String para = "6";
			try {
				if (target.exists()) {

					// 系统设置
					if (isWindowSet) {
						// In window-set mode the image only becomes the app-list background; the
						// dialog offers a reboot, and the method returns before any launcher jump.
						String newDescPath = Setting.CurrentAppPath + "wndbg.jpg";
						// 替换壁纸并重启
						fo.copyFile(target, new File(newDescPath));
						Setting.SetConfig(context, "AppListBg", newDescPath);
						isGoLauncher = false;
						new CommonDialog(context)
								.setTitle(Setting.GetText(context, "Alarm"))
								.setMessage(
										context.getResources()
												.getString(
														R.string.ex_wallpaper_windows_set))
								.setIconId(R.drawable.icon_question)
								.setPositiveButton(Setting.GetText(context, "Confirm"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {

												Setting.Reboot(context);
											}
										})
								.setNegativeButton(Setting.GetText(context, "Cancel"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).show();
						return;
					}

					// The file name is derived from the url by AQuery's cache naming, so applying
					// the same url twice writes the same file in the wallpaper folder.
					String name = AQUtility.getCacheFile(target.getParentFile(), url).getName();
					String path = Setting.decorWallpaperPath + name;
					File file = new File(path);
					File currentAppPath = new File(Setting.CurrentAppPath);
					// mkdir makes only the last directory level, so the parent of CurrentAppPath
					// must already exist.
					if (currentAppPath.exists() == false) {
						currentAppPath.mkdir();
					}
					File filebg_v = new File(Setting.CurrentAppPath + "bg_v.jpg");
					if (filebg_v.exists() == false) {
						currentAppPath.mkdir();
					}

					fo.copyFile(target, new File(path));
					fo.copyFile(target, filebg_v);
					// This flag is set once the copies finish, whether or not the existence check
					// below passes.
					Setting.SetConfig(context, "FAVOR_SET_WALLPAPER", "true");
					if (file.exists()) {
						isNotify = true;
						Setting.SetUseCustomBg(context, true);
						Setting.SetConfig(context, "DecorCurrentWallpaper", path);
						// The new path is added to the local wallpaper list so it can be picked
						// again later without a download.
						DecorWallpaperLocalFragment.addlist(context, path);
					}
				}
			} catch (Exception ex) {
				Log.d("cxh", ":" + ex.getMessage());
				Setting.ShowMessage(this, getString(R.string.ctr_error_unknow, getString(R.string.decor_wallpaper_download)));
			}

			if (isNotify) {
				if (isGoLauncher) {
					Setting.go_Launcher(context, para);
					finish();
				}
			}
		} else {
			// On the local path, the launcher jump follows a successful copy; a failure is told.
			String para = "6";
			if (!setLocalWallpaper(context, dirName))
				Setting.ShowMessage(this, getString(R.string.ctr_error_unknow, getString(R.string.decor_wallpaper_download)));
			else if (isGoLauncher) {
				Setting.go_Launcher(context, para);
				finish();
			}
		}
	}

	/**
	 * A path under the wallpaper folder becomes bg_v.jpg. "mrbz" deletes bg_v.jpg and stores
	 * "mrbz" as the current wallpaper. Any other value only turns on the custom background flag.
	 * Returns false, with nothing turned on, when an error stops it.
	 */
	public static boolean setLocalWallpaper(Context context, String dirName) {
		try {
			FileOperate fo = new FileOperate();
			if (dirName.contains(Setting.decorWallpaperPath)) {
				// 本地壁纸
				File file = new File(dirName);
				fo.copyFile(file, new File(Setting.CurrentAppPath + "bg_v.jpg"));
				Setting.SetConfig(context, "DecorCurrentWallpaper", dirName);
			} else if (dirName.equals("mrbz")) {
				File file = new File(Setting.CurrentAppPath + "bg_v.jpg");
				if (file.exists())
					file.delete();
				Setting.SetConfig(context, "DecorCurrentWallpaper", "mrbz");
			}
			Setting.SetUseCustomBg(context, true);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	void initGetWallpaper() {
		if (!isLocal) {
			// The progress view is shown while the file downloads into target; the callback runs
			// once the download ends.
			aq.progress(R.id.progress).download(url, target, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status) {
					// Anything other than HTTP 200 with an existing file leaves isGetWallpaper
					// false, so every button stays inert.
					if (status.getCode() == 200 && file != null && file.exists()) {
						bitmap = Setting.getBmpFromFile(file.getPath(), Setting.ScreenWidth, Setting.ScreenHeight);
						if (bitmap != null) {
							isGetWallpaper = true;
							image.setWallpaper(new BitmapDrawable(bitmap));
						}

						// 盯次數
						aq.ajax(DecorCenter.DectorTool.getFunctionsURL(null, null,
								null, null, null), DecorCenter.DectorTool.getFunctionsParams(
								"AddWallDownloadNum", dirName,
								photoName, pDirName), XmlDom.class, new AjaxCallback<XmlDom>() {
							@Override
							public void callback(String url, XmlDom xml, AjaxStatus status) {

								// The counter request is issued after any successful download,
								// even when decoding gave no bitmap. The bubble appears only when
								// the reply parses to a non-null result, which it shows.
								if (status.getCode() == 200 && xml != null) {

									DecorCenter.DecorFunctionInfo functionInfo = new DecorCenter.DecorFunctionInfo();
									DecorCenter.DectorTool.parserFunction(xml, functionInfo);
									if (functionInfo.result != null) {
										aq.id(R.id.detail_dingcount).visibility(View.VISIBLE);
										aq.id(R.id.detail_dingcount).text(functionInfo.result);
									}
								}
							}
						});

					}
				}
			});
		} else {
			// Nothing downloads here, so the spinner the layout shows is hidden at once.
			progress.setVisibility(View.GONE);
			// The default wallpaper is a bundled resource scaled to screen width; every other
			// local image is decoded from the file at dirName at screen size.
			if (dirName.equals("mrbz"))
				bitmap = Setting.readBitMap(context, "fos_default_wallpaper",
						Setting.ScreenWidth);
			else
				bitmap = Setting.getBmpFromFile(dirName, Setting.ScreenWidth, Setting.ScreenHeight);

			if (bitmap != null) {
				image.setWallpaper(new BitmapDrawable(bitmap));
				isGetWallpaper = true;
			}

		}
	}

	void showLeft() {
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the detail in normal mode, where applying sets the home wallpaper rather than the
	 * app-list background.
	 */
	public static void go_WallpaperDetail(Context context, DecorCenter.DecorWallpaperInfo info) {
		go_WallpaperDetail(context, info, false);
	}

	public static void go_WallpaperDetail(Context context, DecorCenter.DecorWallpaperInfo info,
			boolean isWindowSet) {
		Intent intent = new Intent();
		// Only non-null fields are added. A missing dirName makes onCreate close at once, and a
		// missing url leaves a remote download with no address.
		if (info.oImageUrl != null) {
			intent.putExtra(KEY_URL, info.oImageUrl);
		}

		if (info.parentDirName != null) {
			intent.putExtra(KEY_PDIR, info.parentDirName);
		}

		if (info.dirName != null) {
			intent.putExtra(KEY_DIR, info.dirName);
		}

		if (info.photoName != null) {
			intent.putExtra(KEY_NAME, info.photoName);
		}

		if (info.downloadNum != null) {
			intent.putExtra(KEY_COUNT, info.downloadNum);
		}

		intent.putExtra(KEY_ISWINDOWSET, isWindowSet);
		intent.setClass(context, DecorWallpaperDetail.class);
		context.startActivity(intent);
	}

	void showContent() {
		none.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	/**
	 * The title bar, bottom bar and counter bubble are hidden while the slider is dragged and
	 * shown again afterwards. The bubble comes back only for remote wallpapers, since local ones
	 * never request a count.
	 */
	void fullScreen(boolean isFull) {
		if (isFull) {
			Launcher.updateSystemUI(getWindow(), false);
			aq.id(R.id.main_title).invisible();
			aq.id(R.id.main_bottom).invisible();
			aq.id(R.id.detail_dingcount).invisible();
		} else {
			Launcher.updateSystemUI(getWindow(), true);
			aq.id(R.id.main_title).visible();
			aq.id(R.id.main_bottom).visible();
			if (!isLocal)
				aq.id(R.id.detail_dingcount).visible();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
