package com.ixrinix;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class Launcher {

	public static void notifyUpdateData(Context mContext, int type) {
	}

	public static void updateSystemUI(Window WindowObj,boolean isShow){
		if (isShow) {
		    WindowManager.LayoutParams attrs = WindowObj.getAttributes();
		    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    WindowObj.setAttributes(attrs);
		    
		} else {
		    WindowManager.LayoutParams attrs = WindowObj.getAttributes();
		    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    WindowObj.setAttributes(attrs);
		}
	}
}
