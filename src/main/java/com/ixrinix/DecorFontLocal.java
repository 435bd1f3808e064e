/*
 * Hosts the local font list. onCreate reads the launching intent, fills the shared search-style
 * layout with a fixed font title, wires the back arrow to finish, and puts a new
 * DecorFontLocalFragment into the content container. The progress, none and content views form
 * three display states, and each show method leaves exactly one of them visible. Callers start the
 * screen through go_Local, and the activity registers itself with Setting once setup is done.
 */
package com.ixrinix;

import android.content.Context;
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

/**
 * 本地字体的activity，包含一个fragment（DecorFontLocalFragment）
 *
 */
public class DecorFontLocal extends FragmentActivity {
	static final String TAG = "DecorLocal";
	static final boolean DEBUG = false;
	public static final String KEY_TITLE = "DECORLOCAL_TITLE";
	public static final String KEY_STYLE = "DECORLOCAL_STYLE";
	
	ImageView titleLeft;
	ImageView none;
	TextView title;
	ImageView titleRight;
	public static	  int CHOOSE_WALLPAPER=1;
	AQuery aq;
	Context context;
	Resources resources;
	View content,progress;
	DecorFontLocalFragment fragment;
	String titleStr;
	String style;
	Bitmap noneBit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without an intent there is nothing to set up, so the activity closes before any view
		// lookup.
		if (intent == null) {
			this.finish();
		} else {
			// KEY_STYLE is read here, but the title ignores it, and the fragment is built without
			// a style.
			style = intent.getStringExtra(KEY_STYLE);
			titleStr = getFormatTitle(this);
			setContentView(R.layout.fos_decor_main_search);
			aq = new AQuery(this);
			context = this;
			resources = getResources();
			progress = findViewById(R.id.progress);
			none = (ImageView) findViewById(R.id.none);
			content = findViewById(R.id.content);
			// 除去关键字搜索
			aq.id(R.id.input).gone();

			title = (TextView) findViewById(R.id.title);
			// AQuery calls the method named search_click on this activity by reflection when
			// search_ok is tapped.
			aq.id(R.id.search_ok).clickable(true)
					.clicked(this, "search_click");
			title.setText(titleStr);
			titleLeft = (ImageView) findViewById(R.id.title_left);
			titleRight = (ImageView) findViewById(R.id.title_right);

			aq.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// 顶部左侧返回键的事件
			titleLeft.setClickable(true);
			titleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DecorFontLocal.this.finish();
				}
			});
			showLeft();
			// Decoded once here so showNone can set it without reloading the drawable each time.
			noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);

			fragment = new DecorFontLocalFragment(null);
			// replace drops any fragment already in the content container, so only this list is
			// shown there.
			getSupportFragmentManager().beginTransaction().replace(R.id.content,
					fragment).commit();
			showContent();
			Setting.getInstance().addActivity(this);
		}
	}

	void reInit() {
		titleStr = null;
		style = null;
	}

	// 显示左侧图标
	void showLeft() {
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * KEY_STYLE is put only for a non-null style, and a null context starts nothing. The public
	 * overload always passes null, so this screen is started without the extra.
	 */
	private static void go_Local(Context context, String style) {
		if (context != null) {
			Intent intent = new Intent();
			if (style != null) {
				intent.putExtra(KEY_STYLE, style);
			}
			intent.setClass(context, DecorFontLocal.class);
			context.startActivity(intent);
		}
	}
	public static void go_Local(Context context) {
		go_Local(context, null);
	}
	/**
	 * The style only picks the argument for decor_local_title: null gives an empty string, a value
	 * ending in windows such as a_windows gives decor_jdfg, and any other value gives decor_lxfg.
	 */
	public static String getFormatTitle(Context context, String style) {
		return context.getResources().getString(
				R.string.decor_local_title,
				style == null ? "" : (style.endsWith("windows") ? context
						.getResources().getString(R.string.decor_jdfg)
						: context.getResources().getString(R.string.decor_lxfg)));
	}

	public static String getFormatTitle(Context context) {
		return context.getResources()
				.getString(R.string.decor_local_font_title);
	}

	/**
	 * showContent, showProgress and showNone each set all three views, so switching between them
	 * never leaves two visible.
	 */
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

}
