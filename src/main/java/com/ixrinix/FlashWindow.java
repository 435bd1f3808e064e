/*
 * Shows a full-screen splash over the wallpaper: one start image inside a ScrollLayout that does
 * not loop. It closes when the layout reports reaching its end page or when a 5000 ms timer fires.
 * Either way it first sets hasShowedFlashWindow, in the static field and in saved config. The
 * layout is sized from the screen dimensions held in Setting. AdjustPosition refreshes those
 * dimensions and reapplies them at the end of onCreate and when the orientation changes.
 */
package com.ixrinix;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.miraria.control.EventPool;
import com.miraria.control.ScrollLayout;
import com.miraria.control.SlidePage;

public class FlashWindow extends Activity {
	
	/**
	 * Static and starting at -1, so the first landscape or portrait value seen always counts as a
	 * change; the value is shared by every instance.
	 */
	private static int screendirection=-1;
	private ScrollLayout mScrollLayout = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
        
        //显示壁纸
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // Setting parameters are initialized while int10 is still 0, before ScreenWidth and
        // ScreenHeight are read below.
        if (com.miraria.mobiletool.Setting.int10==0)
    	{
        	com.miraria.mobiletool.Setting.InitSettingPara(this);
    	}
		
        mScrollLayout = new ScrollLayout(this,null);

        //不循环显示引导页
        mScrollLayout.setLoopMode(false);
        mScrollLayout.setBackgroundColor(Color.BLACK);
        setContentView(mScrollLayout,new AbsoluteLayout.LayoutParams(com.miraria.mobiletool.Setting.ScreenWidth, com.miraria.mobiletool.Setting.ScreenHeight, 0, 0));
        mScrollLayout.bringToFront();
        
        mScrollLayout.addView(new SlidePage(this, new AbsoluteLayout.LayoutParams(com.miraria.mobiletool.Setting.ScreenWidth, com.miraria.mobiletool.Setting.ScreenHeight, 0, 0),R.drawable.start));
        // This end-page listener and the delayed runnable do the same three steps, so whichever
        // comes first closes the splash.
        mScrollLayout.setOnSwichToEndPage(new EventPool().new OperateEventListener(){

			@Override
			public void Operate(EventPool.OperateEvent e) {
				com.miraria.mobiletool.Setting.hasShowedFlashWindow=true;
				com.miraria.mobiletool.Setting.SetConfig(FlashWindow.this, "hasShowedFlashWindow", true);
				FlashWindow.this.finish();
			}
        	
        });
    	
        // Runs once at startup so the layout uses the real screen size fetched inside
        // AdjustPosition, not only the value from initialization.
        AdjustPosition();
        
        //5秒后结束初始化界面
        handler.postDelayed(runnable, 5000); 
        
    }
    
  	@Override
  	public void onConfigurationChanged(Configuration newConfig) {
  	  super.onConfigurationChanged(newConfig);
  	  int orientation=this.getResources().getConfiguration().orientation;
  	  //获取横竖屏模式
  	  if (orientation!=FlashWindow.screendirection&&(orientation==Configuration.ORIENTATION_LANDSCAPE||orientation==Configuration.ORIENTATION_PORTRAIT))
  	  {
  		  // Only a switch to landscape or portrait that differs from the last recorded one
  		  // triggers a relayout.
  		  FlashWindow.screendirection=orientation;
  		  AdjustPosition();
  	  }
  	}
    
  	private void AdjustPosition()
  	{
  		if (mScrollLayout!=null)
  		{
  		//初始化布局参数
        	if (com.miraria.mobiletool.Setting.int10==0)
        	{
  				com.miraria.mobiletool.Setting.InitSettingPara(this);
        	}
        	
        //取得真实的屏幕尺寸大小
        	com.miraria.mobiletool.Setting.GetRealScreenSize(this);
        	// The content view is set again with the refreshed size, and the layout is told the
        	// same size so its pages are repositioned.
        	setContentView(mScrollLayout,new AbsoluteLayout.LayoutParams(com.miraria.mobiletool.Setting.ScreenWidth, com.miraria.mobiletool.Setting.ScreenHeight, 0, 0));
        	mScrollLayout.AdjustPosition(new AbsoluteLayout.LayoutParams(com.miraria.mobiletool.Setting.ScreenWidth, com.miraria.mobiletool.Setting.ScreenHeight, 0, 0));
  			
  		}
  	}
	
  	/**
  	 * The handler is created with the activity on the main thread, so the finishing runnable runs
  	 * there.
  	 */
  	private Handler handler=new Handler();
  	
  	private Runnable runnable=new Runnable() {

		@Override
		public void run() {
			com.miraria.mobiletool.Setting.hasShowedFlashWindow=true;
			com.miraria.mobiletool.Setting.SetConfig(FlashWindow.this, "hasShowedFlashWindow", true);
			FlashWindow.this.finish();
		}
  		
  	};
  	
	@Override
	protected void onResume()    
	{    
	    // The real screen size is fetched again on every resume.
	    super.onResume();    
	    //取得真实的屏幕尺寸大小
	    	com.miraria.mobiletool.Setting.GetRealScreenSize(this);
	}
	
}
