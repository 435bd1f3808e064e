/*
 * Launches screens of the separate com.ixrinix app (its DecorCenter, DecorDetail and DecorSearch
 * activities) from this app. Every public entry first passes through showDownloadDecorCenter. That
 * check lets the launch continue only when com.ixrinix is installed; otherwise it offers a dialog
 * to download the APK and aborts. Detail and search screens open through an explicit component
 * intent with string extras. If starting that intent throws, the code falls back to launching
 * com.ixrinix by package name and ignores any further failure.
 */
package com.miraria.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.miraria.R;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.Setting;
import com.miraria.mobiletool.SystemInfo;

public class DecorCenter {
	
	public static final int INIT_EXPIRE = 0;
	public static final int LAST_EXPIRE = 0;
	public static final int NOW_EXPIRE = -1;
	
	/**
	 * Joins the two parts with an underscore, so which 3 and action "apply" become "3_apply"
	 * before the style suffix is added.
	 */
	public static void go_DecorCenter(Context context, int which, String action) {
		go_DecorCenter(context, which + "_" + action);
	}
	
	/**
	 * Builds the argument passed to DecorCenter as which, an underscore and a style chosen from
	 * this app's own package name; with which "3_apply" in package com.mobilewindows the result is
	 * "3_apply_windows".
	 */
	public static void go_DecorCenter(Context context,String which){
		if(!showDownloadDecorCenter(context)){
			return;
		}		
		// Stays null for any other package, and string concatenation then appends the text null.
		String style = null;
		String packageName = context.getApplicationInfo().packageName; 
		if(packageName.equals("com.velneno")){
			style = "android";
		}else if(packageName.equals("com.mobilewindows")){
			style = "windows";
		}
		Execute.ExcuteApp(context, "com.ixrinix", "com.ixrinix.DecorCenter", which + "_" + style);		
	}
	
	public static void go_DecorCenter(Context context,int which){
		go_DecorCenter(context, String.valueOf(which));
	}
	
	/**
	 * Returns true at once when com.ixrinix is installed. Otherwise it shows a confirm dialog and
	 * returns false without waiting for the user, so callers abort. Confirming starts downloading
	 * the APK from Setting.WebRoot, and the original launch is not repeated afterwards.
	 */
	private static boolean showDownloadDecorCenter(final Context context) {
		//已安装则直接退出
		if(SystemInfo.hasInstalled(context,"com.ixrinix")) {
			return true;
		}
		
		new CommonDialog (context)
		.setTitle(context.getResources().getString(R.string.Tips))
		.setMessage(context.getResources().getString(R.string.download_apk_hint))
		.setPositiveButton(context.getResources().getString(R.string.Confirm),
			new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int whichButton) {
					Execute.downApk(context,
					context.getResources().getString(R.string.themecenter),
					Setting.WebRoot + "resource/download/ixrinix.apk");
				}
			}
		)
		.setNegativeButton(context.getResources().getString(R.string.Cancel),
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}}).show();
		return false;
	}

	public static void go_Detail(Context context, String id, String packageName,boolean isBackToCenter) {
		if(!showDownloadDecorCenter(context)){
			return;
		}		
		
		Intent intent = new Intent();
		try {
			ComponentName cn = new ComponentName("com.ixrinix","com.ixrinix.DecorDetail");
			intent.setComponent(cn);
			intent.setAction("android.intent.action.MAIN");
			if(id != null){
				intent.putExtra("DECORDETAIL_ID", id);
			}
			if(packageName != null){
				intent.putExtra("DECORDETAIL_PNAME", packageName);
			}
			// Always sent, unlike the id and package-name extras, which are left out when null.
			intent.putExtra("DECORDETAIL_BACKCENTER", isBackToCenter);
			// Required when context is not an Activity, since Android only starts activities from
			// other contexts in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Falls back to opening com.ixrinix by package alone, for example when the DecorDetail
			// component cannot be started; any exception here is swallowed, so the caller never
			// sees a failure.
			try {
				Execute.ExcuteApp(context, "com.ixrinix");
			} catch (Exception ex) {
			}
		}		
	}
	
	public static void go_Detail(Context context, String id, String packageName) {
		go_Detail(context,id,packageName,false);
	}
	
	/**
	 * Builds the same intent as go_Detail, targeting DecorDetail with the same three extras.
	 */
	public static void go_Search(Context context, String id, String packageName,boolean isBackToCenter) {
		if(!showDownloadDecorCenter(context)){
			return;
		}		
		
		Intent intent = new Intent();
		try {
			ComponentName cn = new ComponentName("com.ixrinix","com.ixrinix.DecorDetail");
			intent.setComponent(cn);
			intent.setAction("android.intent.action.MAIN");
			if(id != null){
				intent.putExtra("DECORDETAIL_ID", id);
			}
			if(packageName != null){
				intent.putExtra("DECORDETAIL_PNAME", packageName);
			}
			intent.putExtra("DECORDETAIL_BACKCENTER", isBackToCenter);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Execute.ExcuteApp(context, "com.ixrinix");
			} catch (Exception ex) {
			}
		}		
	}
	
	/**
	 * Opens DecorSearch with one DECORSEARCH_* extra per non-null argument; null arguments are
	 * omitted, so passing only key yields an intent carrying just DECORSEARCH_KEY.
	 */
	public static void go_Search(Context context,String style,String type,String key,String color,String action){
		if(!showDownloadDecorCenter(context)){
			return;
		}			
		
		String KEY_STYLE = "DECORSEARCH_STYLE";
		String KEY_COLOR = "DECORSEARCH_COLOR";
		String KEY_KEY = "DECORSEARCH_KEY";
		String KEY_TYPE = "DECORSEARCH_TYPE";
		String KEY_ACTION = "DECORSEARCH_ACTION";
		
		Intent intent = new Intent();
		if(style != null){
			intent.putExtra(KEY_STYLE,style);
		}
		if(type != null){
			intent.putExtra(KEY_TYPE,type);
		}
		if(key != null){
			intent.putExtra(KEY_KEY,key);
		}
		if(color != null){
			intent.putExtra(KEY_COLOR,color);
		}	
		if(action != null){
			intent.putExtra(KEY_ACTION,action);
		}		
		try {
			ComponentName cn = new ComponentName("com.ixrinix","com.ixrinix.DecorSearch");
			intent.setComponent(cn);
			intent.setAction("android.intent.action.MAIN");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Execute.ExcuteApp(context, "com.ixrinix");
			} catch (Exception ex) {
			}
		}
	}
}
