/*
 * Holds launcher helpers; updateSystemUI toggles FLAG_FULLSCREEN on a window: isShow true clears
 * the flag, false sets it.
 */
package com.ixrinix;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class Launcher {

	public static void notifyUpdateData(Context mContext, int type) {
	}

	public static void updateSystemUI(Window window,boolean isShow){
		if (isShow) {
		    WindowManager.LayoutParams attrs = window.getAttributes();
		    // Masking only this bit leaves every other window flag as it was.
		    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    window.setAttributes(attrs);
		    
		} else {
		    WindowManager.LayoutParams attrs = window.getAttributes();
		    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    window.setAttributes(attrs);
		}
	}
}
