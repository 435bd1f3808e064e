/*
 * Hosts local decorations. onCreate turns the KEY_STYLE extra into the title and passes the same
 * style to a new DecorThemeLocalFragment, which it adds to the content container. If
 * setContentView fails, the activity closes, and context holds the application context. The back
 * arrow finishes the activity, the three show methods switch between progress, empty image and
 * content, and go_Local is the public way to start it with an optional style.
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
 * 本地装饰的activity，包含一个fragment（DecorThemeLocalFragment）
 *
 */
public class DecorLocal extends FragmentActivity {
	static final String TAG = "DecorLocal";
	static final boolean DEBUG = false;
	public static final String KEY_TITLE = "DECORLOCAL_TITLE";
	public static final String KEY_STYLE = "DECORLOCAL_STYLE";
	
	ImageView titleLeft;
	ImageView none;
	TextView title;
	ImageView titleRight;
	AQuery aq;
	Context context;
	Resources resources;
	View content,progress;
	DecorThemeLocalFragment fragment;
	String titleStr;
	String style;
	Bitmap noneBit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			this.finish();
		} else {
			// style is null when the caller passed none, and getFormatTitle then fills the title
			// with an empty string.
			style = intent.getStringExtra(KEY_STYLE);
			titleStr = getFormatTitle(this, style);
			// If inflating the layout throws, the activity finishes and returns before any
			// findViewById, so no later step touches missing views.
			try {
				setContentView(R.layout.fos_decor_main_search);
			} catch (Exception e) {
				this.finish();
				return;
			}
			aq = new AQuery(this);
			context = getApplicationContext();
			resources = getResources();
			progress = findViewById(R.id.progress);
			none = (ImageView) findViewById(R.id.none);
			content = findViewById(R.id.content);
			// 除去关键字搜索
			aq.id(R.id.input).gone();

			title = (TextView) findViewById(R.id.title);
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
					DecorLocal.this.finish();
				}
			});
			showLeft();
			// The none image is decoded with the application context saved above.
			noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);

			// add, not replace, puts the fragment into content; the fragment receives the same
			// style the title was built from.
			fragment = new DecorThemeLocalFragment(null, style);
			getSupportFragmentManager().beginTransaction().add(R.id.content,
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

	public static void go_Local(Context context, String style) {
		Intent intent = new Intent();
		if (style != null) {
			intent.putExtra(KEY_STYLE, style);
		}
		// A null context starts nothing; intent is always non-null at this point.
		if (context != null && intent != null) {
			intent.setClass(context, DecorLocal.class);
			context.startActivity(intent);
		}
	}

	/**
	 * null gives an empty argument for decor_local_title, a style such as a_windows gives
	 * decor_jdfg, and any other non-null style gives decor_lxfg.
	 */
	public static String getFormatTitle(Context context, String style) {
		return context.getResources().getString(
				R.string.decor_local_title,
				style == null ? "" : (style.endsWith("windows") ? context
						.getResources().getString(R.string.decor_jdfg)
						: context.getResources().getString(R.string.decor_lxfg)));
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

	/**
	 * showNone sets noneBit on the none view each time before showing it.
	 */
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
