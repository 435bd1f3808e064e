/*
 * Hosts one wallpaper list, chosen by type or by directory, under a title bar with a back button.
 * onCreate reads the DECORWALLPAPERALBUM_* extras, derives the title with getTitle, and reuses the
 * search layout with its input field hidden. It then places a DecorWallpaperItemFragment built
 * from type, pdir and dir into R.id.content, and that fragment does all the loading. launchByType
 * and startWithExtras are the entry points; they write only the non-null values, so any extra left
 * out reads back as null here.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miraria.R;
import com.miraria.mobiletool.Setting;

public class DecorWallpaperAlbum extends FragmentActivity{

	Context context;	
	Resources resources;
	AQuery query;
	
	TextView titleView;
	ImageView leftButton;
	ImageView rightButton;
	View progressView;
	View contentView;
	ImageView noneView;
	/**
	 * key, style and color are read but never passed to the fragment or used in this class's own
	 * code.
	 */
	String key;
	String type;
	String dir;
	String pdir;
	int position = 0;
	/**
	 * Loaded once in onCreate from a bundled drawable and held for the activity's lifetime.
	 */
	Bitmap defaultBitmap;
    String titleExtra;
    String style;
    String color;
    String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}
		// Each getStringExtra returns null when its extra is absent; launchByType never sets
		// style, key or color, so those stay null on that path.
		style = intent.getStringExtra("DECORWALLPAPERALBUM_STYLE");                
		color = intent.getStringExtra("DECORWALLPAPERALBUM_COLOR");                
		key =  intent.getStringExtra("DECORWALLPAPERALBUM_KEY");            
		type = intent.getStringExtra("DECORWALLPAPERALBUM_TYPE"); 
		dir =  intent.getStringExtra("DECORWALLPAPERALBUM_DIR"); 
		pdir =  intent.getStringExtra("DECORWALLPAPERALBUM_PDIR"); 
		titleExtra =  intent.getStringExtra("DECORWALLPAPERALBUM_TITLE");         
		// The title is worked out before the layout exists and only applied after setContentView,
		// once titleView is found.
		title = getTitle(this, titleExtra, type, dir);
		
		
		setContentView(R.layout.fos_decor_main_search);	
		
		query = new AQuery(this);
        context = getApplicationContext();
        resources = getResources();
        progressView = findViewById(R.id.progress);
        noneView = (ImageView)findViewById(R.id.none);
        contentView = findViewById(R.id.content);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(title);
        leftButton = (ImageView)findViewById(R.id.title_left);
        rightButton = (ImageView)findViewById(R.id.title_right);
        // The layout is shared with a search screen, so its input box is hidden and the title is
        // left-aligned.
        query.id(R.id.input).gone();
        query.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        leftButton.setClickable(true);
        leftButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        showBackButton();
        
        
        // The application context is enough here because the call only decodes a resource.
        defaultBitmap = Setting.getResourceBitmap(context, R.drawable.fos_dc_none);
              
        // The argument order is type, pdir, dir, matching the constructor's (type, parentDir,
        // dir); the fragment manager is null, so the fragment depends on its own no-arg restore
        // path.
        DecorWallpaperItemFragment fragment = new DecorWallpaperItemFragment(null, type, pdir, dir);
        // After a recreation the restored fragment is already in R.id.content.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        // Progress and empty views are hidden right away, since the fragment shows its own
        // pull-to-refresh state.
        showContent();
				
	}
	

	void showBackButton()
    {	
		leftButton.setImageResource(R.drawable.fos_dc_back);
		leftButton.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Each extra is written only when its value is non-null, so onCreate sees null for anything
	 * not supplied.
	 */
	private static void startWithExtras(Context context,
            String title,
            String pdir,
            String dir,
            String style,
            String type,
            String key,
            String color) {

	  Intent intent = new Intent();
	  
	  if(title != null){
	      intent.putExtra("DECORWALLPAPERALBUM_TITLE", title);
	  }
	  
	  if(pdir != null){
	      intent.putExtra("DECORWALLPAPERALBUM_PDIR", pdir);
      }
	  
	  
	  if(dir != null){
	      intent.putExtra("DECORWALLPAPERALBUM_DIR", dir);
      }
	  
	  
	  if(style != null){
	      intent.putExtra("DECORWALLPAPERALBUM_STYLE", style);
      }
	  
	  if(type != null){
	      intent.putExtra("DECORWALLPAPERALBUM_TYPE", type);
      }
	  
	  
	  if(key != null){
	      intent.putExtra("DECORWALLPAPERALBUM_KEY",  key);
      }
	  
	  if(color != null){
	      intent.putExtra("DECORWALLPAPERALBUM_COLOR",  color);
      }
	  
	  intent.setClass(context, DecorWallpaperAlbum.class);
	  context.startActivity(intent);	    						
	}

	/**
	 * Opens the list for one type or directory; style, key and color are passed as null and so are
	 * never put in the intent.
	 */
	public static void launchByType(Context context,
            String type,	            
            String title, String pdir, String dir) {
		startWithExtras(context, title, pdir, dir, null, type, null, null);    
		    	
	}
    
    /**
     * type takes priority over dir. For example, type "hot" uses decor_wallpaper_album_title1, and
     * a null type with dir "a" uses decor_wallpaper_album_title, with titleExtra filled in either
     * way; if both are null, the title is empty.
     */
    public static String getTitle(Context context, String titleExtra, String type, String dir){
        if(type != null){            
                return context.getResources().getString(R.string.decor_wallpaper_album_title1, titleExtra);            
        }
        else if(dir != null){
            return context.getResources().getString(R.string.decor_wallpaper_album_title, titleExtra);
        }
        else{
            return "";
        }        
    }	
	
	
	void showContent()
	{
	  progressView.setVisibility(View.GONE);
	  noneView.setVisibility(View.GONE);
	  contentView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	
	}

	
	
}
