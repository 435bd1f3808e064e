/*
 * Shows a single wallpaper with title, download, share, a slider and a ding (like) view, and can
 * hide the chrome for full-screen viewing. onCreate reads five required string extras and a
 * window-set flag, and finishes when any of the strings is missing. It then wires listeners built
 * from helper classes that each hold this activity, and starts downloading the image into a temp
 * file. launch and launchWithFlag write the extras that onCreate expects, and fullScreen together
 * with setStatusBarVisible switch the status bar and overlay views.
 */
package com.velneno.webtheme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.R;
import com.miraria.control.WallpaperImage;
import com.miraria.mobiletool.Setting;

import java.io.File;

public class DecorWallpaperDetail extends FragmentActivity{

	Context context;	
	Resources resources;
	AQuery query;

	TextView titleView;
	ImageView leftButton;
	ImageView rightButton;
	View progressView;
	View contentView;
	ImageView noneView;
	String url;
	String dir;
	String pdir;
	String name;
	String count;
	String emptyText = "";
	Bitmap defaultBitmap;
	/**
	 * index, loaded, currentBitmap and currentIndex are not read or written in this class's own
	 * code, so any use of them sits in the helper listener classes.
	 */
	int index = 0;
	boolean loaded = false;
	WallpaperSlider slider;
	ViewGroup reviewContainer;

	WallpaperImage imageView;
	View dingView;
	Bitmap currentBitmap;
	int currentIndex;
	
	/**
	 * Carried in from the intent's boolean extra; it defaults to false when the extra is absent.
	 */
	boolean isWindowSet = false;
	/**
	 * The path is fixed, so each download started from this activity writes to the same file under
	 * Setting.tempDir.
	 */
	File tempFile = new File(Setting.tempDir,"wallpaper_temp.png");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}

		// The key spellings, such as "_dir" and "_Pdir", must match launchWithFlag exactly, or the
		// value reads as null and the activity closes.
		url =  intent.getStringExtra("DECORWALLPAPERDETAIL_URL");            
		dir = intent.getStringExtra("DECORWALLPAPERDETAIL_dir"); 
		pdir = intent.getStringExtra("DECORWALLPAPERDETAIL_Pdir");
		name = intent.getStringExtra("DECORWALLPAPERDETAIL_name");
		count = intent.getStringExtra("DECORWALLPAPERDETAIL_COUNT");
		isWindowSet = intent.getBooleanExtra("DECORWALLPAPERDETAIL_KEY_", false);

		// All five strings are required; launchWithFlag skips null fields, so a WallpaperInfo
		// missing any of them opens this screen only to close it at once.
		if(url == null || count == null || pdir == null || dir == null || name == null)
		{
			finish();
			return;
		}



		setContentView(R.layout.fos_decor_main_detail_wallpaper);
		query = new AQuery(this);
		// Unlike the other screens, context here is the activity itself rather than the
		// application context.
		context = this;
		resources = getResources();
		progressView = findViewById(R.id.progress);
		noneView = (ImageView)findViewById(R.id.none);
		contentView = findViewById(R.id.content);        
		// contentView and imageView are the same R.id.content view, seen once as a plain View and
		// once as WallpaperImage.
		imageView = (WallpaperImage)findViewById(R.id.content);
		slider = (WallpaperSlider)findViewById(R.id.detail_slider);        
		slider.setSlideListener(new WallpaperSlideListener(this));

		dingView = findViewById(R.id.detail_ding); 
		// post defers DingViewTask until the view is attached to the window instead of running it
		// inside onCreate.
		dingView.post(new DingViewTask(this));	
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(resources.getString(R.string.decor_wallpaper_title));
		leftButton = (ImageView)findViewById(R.id.title_left);
		rightButton = (ImageView)findViewById(R.id.title_right);
		query.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		reviewContainer = (ViewGroup)query.id(R.id.detail_reviewcontent).getView();
		query.id(R.id.detail_download).text(R.string.decor_wallpaper_download);
		// The click handlers are separate classes that take this activity, so they can reach its
		// fields such as url and tempFile.
		query.id(R.id.detail_download).clickable(true).clicked(new DownloadClickListener(this));

		query.id(R.id.detail_share).clickable(true).clicked(new ShareClickListener(this));        
		leftButton.setClickable(true);
		leftButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showBackButton();


		defaultBitmap = Setting.getResourceBitmap(context, R.drawable.fos_dc_none);

		// Only the empty view is hidden here; the progress view is left for AQuery to manage
		// during the download that starts next.
		showContent();                
		downloadImage();
	}

	void downloadImage()
	{
		// progress binds R.id.progress to this request so it shows while the file downloads; when
		// the download ends, WallpaperDownloadCallback receives the result.
		query.progress(R.id.progress).download(url, tempFile, new WallpaperDownloadCallback(this));    

	}


	void showBackButton()
	{	
		leftButton.setImageResource(R.drawable.fos_dc_back);
		leftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as launchWithFlag with isWindowSet false.
	 */
	public static void launch(Context context, DecorCenter.WallpaperInfo info) {
		launchWithFlag(context, info, false);    
	}

	public static void launchWithFlag(Context context, DecorCenter.WallpaperInfo info, boolean isWindowSet) {
		Intent intent = new Intent();                

		if(info.url != null){
			intent.putExtra("DECORWALLPAPERDETAIL_URL", info.url);
		}

		if(info.pdir != null){
			intent.putExtra("DECORWALLPAPERDETAIL_Pdir", info.pdir);
		}

		if(info.dir != null){
			intent.putExtra("DECORWALLPAPERDETAIL_dir", info.dir);
		}        

		if(info.name != null){
			intent.putExtra("DECORWALLPAPERDETAIL_name", info.name);
		}

		if(info.count != null){
			intent.putExtra("DECORWALLPAPERDETAIL_COUNT", info.count);
		}

		// The flag is always written, unlike the string extras, so onCreate always has an explicit
		// value.
		intent.putExtra("DECORWALLPAPERDETAIL_KEY_", isWindowSet);        

		intent.setClass(context, DecorWallpaperDetail.class);
		context.startActivity(intent);
	}	

	void showContent()
	{
		noneView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Full screen hides the status bar, title, bottom bar and ding count. Using
	 * invisible rather than gone keeps their space, so the image does not shift.
	 */
	void fullScreen(boolean isFull)
	{
		if(isFull)
		{
			DecorWallpaperDetail.setStatusBarVisible(getWindow(), false);

			query.id(R.id.main_title).invisible();
			query.id(R.id.main_bottom).invisible();
			query.id(R.id.detail_dingcount).invisible();
		}
		else
		{
			DecorWallpaperDetail.setStatusBarVisible(getWindow(), true);
			query.id(R.id.main_title).visible();
			query.id(R.id.main_bottom).visible();
			query.id(R.id.detail_dingcount).visible();
		}
	}
	
	/**
	 * Clears or sets only the FLAG_FULLSCREEN bit in the window's attributes, leaving the other
	 * flags as they were; setAttributes then applies the change.
	 */
	public static void setStatusBarVisible(Window window, boolean visible) {
        if (visible) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attributes);
        } else {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attributes);
        }
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


}
