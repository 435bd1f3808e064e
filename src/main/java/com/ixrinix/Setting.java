/*
 * Keeps process-wide login state in static fields for the app. On create it picks a
 * language-specific preferences file name, loads the cached user and starts auto-login. On a
 * configuration change it picks the name again, drops the cached user and reinitialises the URLs.
 * getUserInfo builds one cached UserInfo on demand, fills missing credentials from that
 * preferences file, and copies them into the inherited LoginUser, LoginPass and LoginNick fields.
 * isLogined and getUserLevel read through the same cache, so sConfigLogin has to be set before the
 * first getUserInfo call.
 */
package com.ixrinix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.component.LoginActivity;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;

public class Setting extends com.miraria.mobiletool.Setting{
	public static String recipientEmail="contact@mail.example";
	public static String appID = "YOUR_APP_ID";
	public static int server=1;
	public static String IsFromBackTaskCenter;

	public static boolean IsUpdateAccount = false;

	public static boolean IsAutoInstallApp = false;

    public static boolean IsAutoRunInstalledApp = false;


	@Override
	public boolean isWindows() {
		return true;
	}
	
	@Override
	public void onCreate() {
		// Assigned before super.onCreate() runs, so the value is already in place during the base
		// class's own setup.
		AppPackageName="com.ixrinix";
		super.onCreate();
		// Must come before getUserInfo, which opens the preferences file named by sConfigLogin.
		switchLoginConfig();
		getUserInfo(this);
		LoginActivity.autoLogin(this,false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switchLoginConfig();
		// Clearing the cache makes the next getUserInfo rebuild the user from the newly chosen
		// preferences file and request the people count again.
		Setting.setUserInfo(null);
		CommonConfig.reInitUrl();
	}
	
	public static String sConfigLogin;
	/**
	 * Picks the file name from the inherited IsEnglish flag, so each language keeps its own stored
	 * credentials.
	 */
	private void switchLoginConfig(){
		if(IsEnglish){
			sConfigLogin="login_en";
		}else{
			sConfigLogin="login_zh";
		}
	}
	
	public static void resetUserPassWord(Context context){
		new com.miraria.mobiletool.Setting.ConfigValue(context,"IM_PassWord").setValue("");
	}
	
	public static void resetUserName(Context context){
		new com.miraria.mobiletool.Setting.ConfigValue(context,"IM_UserName").setValue("");
	}
	
	/**
	 * Empties the stored name and password in both config values and in the login preferences
	 * file. It then replaces the cached user with a fresh UserInfo that keeps only the old people
	 * count.
	 */
	public static void resetUserInfo(Context context){
		resetUserName(context);
		resetUserPassWord(context);
		SharedPreferences sp = context.getSharedPreferences(sConfigLogin,Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("UserName",null);
		ed.putString("Password",null);
		// The editor applies clear() before the puts, whatever the call order, so every key in
		// this file is removed, not only the two above.
		ed.clear();
		ed.apply();
		ed.commit();
		UserInfo user = new UserInfo(context);
		// If the cache is empty, getUserInfo builds a user here first and starts a new count
		// request, so the count carried over may still be the default.
		user.mPeopleCount = getUserInfo(context).mPeopleCount;
		Setting.setUserInfo(user);
	}

	public static void GetLoginInfo(UserInfo UserInfo,Context context){
		Setting.LoginUser = UserInfo.mUserName;
		Setting.LoginPass = UserInfo.mPassword;
		Setting.LoginNick = UserInfo.mNickName;
	}
	
	/**
	 * One user shared by all callers; null means the next getUserInfo call rebuilds it.
	 */
	private static UserInfo sUserInfo;
	
	public static UserInfo getUserInfo(final Context context){
		if(sUserInfo==null){
			sUserInfo = new UserInfo(context);
			// The people count arrives asynchronously and is written into whichever cached user is
			// current at that moment, if any; failures leave it unchanged.
			NetworkUtils.goNetWork(context, CommonConfig.sURLGetUserCount, null, XmlDom.class, true, false, new NetworkUtils.NetworkResult<XmlDom>() {
				@Override
				public void onSuccess(XmlDom data,String url) {
					if(data!=null&&sUserInfo!=null){
						sUserInfo.mPeopleCount=StringUtil.toInt(data.text("Count"));
					}
				}
				
				@Override
				public void onStop(String url) {
					
				}
				
				@Override
				public void onStart(String url) {
					
				}
				
				@Override
				public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,String url) {
					
				}
			});	
			// Falls back to the stored values only when the name or password is empty. Each stored
			// value is Base64-decoded, and a missing key leaves its field unchanged.
			if(TextUtils.isEmpty(sUserInfo.mUserName)||(TextUtils.isEmpty(sUserInfo.mPassword))){
				SharedPreferences sp = context.getSharedPreferences(sConfigLogin,Context.MODE_PRIVATE);

				String UserNameStr = sp.getString("UserName",null);
				String PassWordStr = sp.getString("Password",null);

				if(UserNameStr!=null)
					sUserInfo.mUserName=new String(Base64.decode(UserNameStr));
				if(PassWordStr!=null)
					sUserInfo.mPassword=new String(Base64.decode(PassWordStr));
			}
		}

		// Runs on every call, including cache hits, so the inherited login fields always mirror
		// the cached user.
		GetLoginInfo(sUserInfo, context);

		return sUserInfo;
	}

	public static void setUserInfo(UserInfo userInfo){
		sUserInfo=userInfo;
	}
	
	public static boolean isLogined(Context context){
		UserInfo userInfo=getUserInfo(context);
		// Logged in only when both name and password are non-empty; either one missing gives
		// false.
		return !(TextUtils.isEmpty(userInfo.mUserName)||TextUtils.isEmpty(userInfo.mPassword));
	}
	
	/**
	 * Thresholds are <2000 gives 0, <10000 gives 1, <30000 gives 2, <40000 gives 3, and anything
	 * higher gives 4. For example, 15000 falls into the third branch and returns 2.
	 */
	public static int getUserLevel(Context context){
		UserInfo userInfo=getUserInfo(context);
		if(userInfo.mCurrentModou<2000){
			return 0;
		}else if(userInfo.mCurrentModou<10000){
			return 1;
		}else if(userInfo.mCurrentModou<30000){
			return 2;
		}else if(userInfo.mCurrentModou<40000){
			return 3;
		}else{
			return 4;
		}
	}
	
	/**
	 * Same thresholds as the other overload, applied to the given user instead of the cached one.
	 */
	public static int getUserLevel(Context context,UserInfo userInfo){
		if(userInfo.mCurrentModou<2000){
			return 0;
		}else if(userInfo.mCurrentModou<10000){
			return 1;
		}else if(userInfo.mCurrentModou<30000){
			return 2;
		}else if(userInfo.mCurrentModou<40000){
			return 3;
		}else{
			return 4;
		}
	}
}
