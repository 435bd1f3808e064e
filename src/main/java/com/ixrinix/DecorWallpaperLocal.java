/*
 * Hosts DecorWallpaperLocalFragment in R.id.content under a search-style layout whose input box is
 * hidden, with a back arrow in the title bar. Other screens open it through go_Local.
 * onActivityResult handles two request codes. CHOOSE_WALLPAPER copies a temporary image into the
 * app's background file, records custom-background settings and returns to the launcher.
 * CHOOSE_LIVE_WALLPAPER, when isDymWallpaper reports true, asks before switching the launcher off
 * the custom background. The show* methods toggle which of the progress, empty-image and content
 * views is visible.
 */
package com.ixrinix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.FileOperate;

import java.io.File;
import java.io.IOException;

public class DecorWallpaperLocal extends FragmentActivity {
	final static String TAG = "DecorLocal";
	final static boolean DEBUG = false;

	/**
	 * Extra read into style in onCreate. go_Local only adds it when it is given a non-null style.
	 */
	public static final String KEY_STYLE = "DECORLOCAL_STYLE";
	public static final String KEY_TITLE = "DECORLOCAL_TITLE";

	ImageView titleLeft;
	ImageView titleRight;
	TextView title;
	AQuery aq;
	Context context;
	Resources resources;
	View content;
	View progress;
	ImageView none;
	Bitmap noneBit;
	DecorWallpaperLocalFragment fragment;

	String style;
	String titleStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// With no intent there is nothing to show, so the activity closes at once.
		if (intent == null) {
			this.finish();
		} else {
			style = intent.getStringExtra(KEY_STYLE);
			// The one-argument getFormatTitle is used, so the style extra does not change the
			// title here.
			titleStr = getFormatTitle(this);
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Either
			// failure finishes the activity and returns before any view lookup.
			try {
				this.setContentView(R.layout.fos_decor_main_search);
			} catch (OutOfMemoryError e) {
				this.finish();
				return;
			} catch (Exception e) {
				this.finish();
				return;
			}

			aq = new AQuery(this);
			context = this;
			resources = this.getResources();

			progress = this.findViewById(R.id.progress);
			none = (ImageView) this.findViewById(R.id.none);
			content = this.findViewById(R.id.content);

			// Hides the search input. AQuery then routes the search_ok click to a method named
			// search_click on this activity, looked up by name.
			aq.id(R.id.input).gone();

			title = (TextView) findViewById(R.id.title);
			aq.id(R.id.search_ok).clickable(true)
					.clicked(this, "search_click");

			title.setText(titleStr);

			titleLeft = (ImageView) findViewById(R.id.title_left);
			titleRight = (ImageView) findViewById(R.id.title_right);
			// Left-aligns the title text within the bar.
			aq.id(R.id.title).getTextView()
					.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			titleLeft.setClickable(true);
			titleLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DecorWallpaperLocal.this.finish();
				}
			});

			showLeft();
			// Loaded once here so that showNone only has to assign it.
			noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);

			// The null FragmentManager goes to BaseFragment's constructor. After a recreation the
			// restored fragment in R.id.content is kept.
			fragment = new DecorWallpaperLocalFragment(null);
			if (savedInstanceState == null)
				getSupportFragmentManager().beginTransaction()
						.add(R.id.content, fragment).commit();
			else
				fragment = (DecorWallpaperLocalFragment) getSupportFragmentManager().findFragmentById(R.id.content);

			showContent();

			// Registers this activity with the Setting singleton.
			Setting.getInstance().addActivity(this);
		}
	}

	void reInit() {

		titleStr = null;
		style = null;

	}

	void showLeft() {
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * The request codes matched in onActivityResult.
	 */
	public static int CHOOSE_WALLPAPER = 1;
	public static int CHOOSE_LIVE_WALLPAPER = 101;

	/**
	 * Private overload. The public go_Local passes null, so callers outside this class never send
	 * a style.
	 */
	private static void go_Local(Context context, String style) {
		if (context != null) {
			Intent intent = new Intent();
			if (style != null)
				intent.putExtra(KEY_STYLE, style);
			intent.setClass(context, DecorWallpaperLocal.class);
			context.startActivity(intent);
		}
	}

	public static void go_Local(Context context) {
		go_Local(context, null);
	}

	/**
	 * Fills decor_local_title with a word chosen by style: null gives an empty string, a style
	 * ending in "windows" gives decor_jdfg, and anything else gives decor_lxfg. For example,
	 * "abc_windows" picks decor_jdfg.
	 */
	public static String getFormatTitle(Context context, String style) {
		return context.getResources().getString(R.string.decor_local_title,
				(style == null ? "" : style.endsWith("windows") ? context
						.getResources().getString(R.string.decor_jdfg) : context
						.getResources().getString(R.string.decor_lxfg)));
	}

	public static String getFormatTitle(Context context) {
		return context.getResources().getString(
				R.string.decor_local_wallpaper_title);
	}

	void showContent() {
		progress.setVisibility(View.GONE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	void showProgress() {
		progress.setVisibility(View.VISIBLE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
	}

	void showNone() {
		progress.setVisibility(View.GONE);
		none.setImageBitmap(noneBit);
		none.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_WALLPAPER) {
			if (resultCode == RESULT_OK) {
				File file;
				try {
					// The image is read from wallpaper_temp.png in Setting.decorCachePath. The
					// target path is built by string concatenation, so CurrentAppPath must end
					// with a separator.
					file = new File(Setting.decorCachePath, "wallpaper_temp.png");
					FileOperate fo = new FileOperate();
					fo.copyFile(file, new File(Setting.CurrentAppPath
							+ "bg_v.jpg"));
					Setting.SetUseCustomBg(context, true);
					Setting.SetConfig(context, "FAVOR_SET_WALLPAPER",
							"true");
					Setting.SetConfig(context, "DecorCurrentWallpaper", "bjxc");
					Setting.go_Launcher(context);
					// An IOException skips everything after the copy, so no setting changes and
					// the activity stays open with a message.
					finish();
				} catch (IOException e) {
					Setting.ShowMessage(this, getString(R.string.ctr_error_unknow, getString(R.string.decor_wallpaper_download)));
				}
			}
		} else if (requestCode == CHOOSE_LIVE_WALLPAPER) {
			// isDymWallpaper is static and takes this activity. The fragment check only guards
			// whether the prompt appears.
			if (fragment != null) {
				boolean isDym = DecorWallpaperLocalFragment
						.isDymWallpaper(this);
				if (isDym) {
					new CommonDialog(context)
							.setTitle(Setting.GetText(context, "Tips"))
							.setMessage(
									context.getResources()
											.getString(
													R.string.decor_local_wallpaper_dynamic))
							.setPositiveButton(
									Setting.GetText(context, "Confirm"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Setting.SetUseCustomBg(context,
													false);
											// Turns the custom background off before going to the
											// launcher, with the argument as given.
											Setting.go_Launcher(context, "7");
										}
									})
							.setNegativeButton(
									Setting.GetText(context, "Cancel"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();

				}
			}
		}
		// Every request code, handled or not, is passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
