/*
 * Shows one wallpaper album. It reads the title, type and folder extras, builds the title line,
 * and hosts a DecorWallpaperItemFragment for that type and folder in the content area; the back
 * icon finishes the activity. Other screens open it through go_WallpaperAlbum, and the show
 * methods switch among the progress, empty and content views.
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

public class DecorWallpaperAlbum extends FragmentActivity {

	static final String TAG = "DECORWALLPAPERALBUM";
	static final boolean DEBUG = false;

	/**
	 * Each key is the tag plus a suffix, so KEY_STYLE is "DECORWALLPAPERALBUM_STYLE".
	 */
	public static final String KEY_STYLE = TAG + "_" + "STYLE";
	public static final String KEY_COLOR = TAG + "_" + "COLOR";
	public static final String KEY_KEY = TAG + "_" + "KEY";
	public static final String KEY_TYPE = TAG + "_" + "TYPE";
	public static final String KEY_DIR = TAG + "_" + "DIR";
	public static final String KEY_PDIR = TAG + "_" + "PDIR";
	public static final String KEY_TITLE = TAG + "_" + "TITLE";

	public static final int LAST_EXPIRE = 0;
	public static final int PAGE_SIZE = 9;
	public static final int PAGE_SIZE_KEYWORKD = 20;

	AQuery aq;
	Context context;
	Resources resources;
	View progress;
	ImageView none;
	View content;
	
	TextView title;
	
	ImageView titleLeft;
	ImageView titleRight;
	
	Bitmap noneBit;

	int currentPage = 0;
	public static final int HOME_SUBJECT_CONT = 3;

	String style;
	String color;
	String key;
	
    String type;
    String dir;
    String pdir;
    String titleTemp;
    String titleStr;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without a launching intent there is nothing to show, so the activity closes before
		// inflating anything.
		if(intent == null){
			this.finish();
			return;
		}
		
		style = intent.getStringExtra(KEY_STYLE);
		color = intent.getStringExtra(KEY_COLOR);
		key = intent.getStringExtra(KEY_KEY);
		
	    type = intent.getStringExtra(KEY_TYPE);
	    dir = intent.getStringExtra(KEY_DIR);
	    pdir = intent.getStringExtra(KEY_PDIR);
		titleTemp = intent.getStringExtra(KEY_TITLE);		
		// Built before setContentView because it needs only the context and the extras.
		titleStr = getFormatTitle(this, titleTemp,type,dir);
		
	    setContentView(R.layout.fos_decor_main_search);
		
		aq = new AQuery(this);
		context = this.getApplicationContext();
		resources = getResources();
		
		progress = findViewById(R.id.progress);
		none = (ImageView) findViewById(R.id.none);
		content = findViewById(R.id.content);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(titleStr);
		
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleRight = (ImageView) findViewById(R.id.title_right);
		
		// Hides the search box of the shared search layout and left-aligns the title, turning that
		// layout into a plain titled page.
		aq.id(R.id.input).gone();
		aq.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		titleLeft.setClickable(true);
		titleLeft.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		showLeft();
		
		// Loaded once here and used by showNone.
		noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);

		DecorWallpaperItemFragment fragment = new DecorWallpaperItemFragment(null, type, pdir, dir);
		// After a recreation the restored fragment is already in R.id.content.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		
		showContent();
		// Adds this activity to the list kept by Setting.getInstance().
		Setting.getInstance().addActivity(this);
		
	}
	
	void showLeft(){
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Puts only the non-null arguments as extras, so onCreate reads null for the rest. The
	 * parameter order differs from the public overload, which passes title before type here.
	 */
	private static void go_WallpaperAlbum(Context context, String title,String pDir,String dir,String style, String type,
			String key,String color) {
		Intent intent = new Intent();
		
		if (title != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_TITLE, title);
		}
		if (pDir != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_PDIR, pDir);
		}
		if (dir != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_DIR, dir);
		}
		if (style != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_STYLE, style);
		}
		if (type != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_TYPE, type);
		}
		if (key != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_KEY, key);
		}
		if (color != null) {
			intent.putExtra(DecorWallpaperAlbum.KEY_COLOR, color);
		}

		intent.setClass(context, DecorWallpaperAlbum.class);
		context.startActivity(intent);
	}
	
	/**
	 * Opens an album with no style, key or color, reordering its arguments for the private method.
	 */
	public static void go_WallpaperAlbum(Context context,String type,String title,String pDir,String dir) {
		go_WallpaperAlbum(context, title, pDir, dir, null, type, null, null);
	}
	
	/**
	 * type takes precedence: a non-null type uses the decor_wallpaper_album_title1 format,
	 * otherwise a non-null dir uses decor_wallpaper_album_title, and with both null the result is
	 * "" and title is ignored. For example, type "a" with dir "b" picks title1.
	 */
	public static String getFormatTitle(Context context,String title,String type,String dir) {
		String titleStr = "";
		if (type != null) {
			titleStr = context.getResources().getString(
					R.string.decor_wallpaper_album_title1, title);
		} else if(dir != null) {
			titleStr = context.getResources().getString(
					R.string.decor_wallpaper_album_title, title);
		}
		
		return titleStr;
	}
	
	/**
	 * Each show method leaves one of the three views visible and hides the other two.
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

	/**
	 * Sets noneBit on the image each time before showing the empty view.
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
