/*
 * Holds the server endpoint URLs as public static strings, each formed by appending a tools page
 * to the web root taken from Setting.WebRoot, along with a few other static settings. The URLs are
 * computed once, when the class is initialized. reInitUrl must be called after Setting.WebRoot
 * changes so that every URL is rebuilt from the new root.
 */
package com.ixrinix;

public class CommonConfig extends com.miraria.mobiletool.CommonConfig {

	public static boolean DEBUG = false;
	/** 调试偿付 */
	public static boolean DEBUG_FAKE_PAY;
	
	public static String sDesKEY = "YOUR_DES_KEY";
	public static String sMd5KEY = "YOUR_MD5_KEY";
	
	public static String sSignIn_Modou = "10";
	public static String sMood_Modou = "10";

	/** 云端根目录 */
	public static String sWebRoot = Setting.WebRoot;
	public static String sMobanRoot = Setting.WebRoot;

	/**
	 * Static initializers run in textual order, so sWebRoot must stay declared above these fields.
	 * If it were moved below them, they would be built from null and begin with "null".
	 */
	public static String sURLSendMessage = sWebRoot + "tools/SendMesssage.aspx";
	public static String sURLGetUserRecently = sWebRoot + "tools/GetUserRecently.aspx";
	public static String sURLGetUserTalkRecord = sWebRoot + "tools/GetUserTalkRecord.aspx";
	
	public static String sSignInRank = sWebRoot + "tools/SignInRank.aspx";
	public static String sURLGetFriends = sWebRoot + "tools/GetFriends.aspx";
	public static String sURLGetMessage = sWebRoot + "tools/GetMessages.aspx";
	public static String sURLReg = sWebRoot + "tools/RegisterUser.aspx";
	public static String sURLLogin = sWebRoot + "tools/NewLogin.aspx";

	public static String sURLFindPassword = sWebRoot
			+ "tools/NewFindPassword.aspx";
	public static String sURLUpdatePassword = sWebRoot
			+ "tools/NewUpdatePassword.aspx";
	public static String sURLUpdateUserInfo = sWebRoot
			+ "tools/UpdateUserInfo.aspx";

	/**
	 * These fields read Setting.WebRoot directly instead of sWebRoot. The two hold the same value
	 * at class initialization and after reInitUrl, so the resulting URLs match.
	 */
	public static String sUrlAddTask = Setting.WebRoot + "tools/AddTask.aspx";
	public static String sUrlGetUserDetail = Setting.WebRoot + "tools/GetUserDetail.aspx";
	public static String sURLCollectStyle = Setting.WebRoot + "tools/CollectStyle.aspx";
	public static String sURLCancelCollectStyle = Setting.WebRoot + "tools/CancelCollectStyle.aspx";
	public static String sURLSendThridLogin = sWebRoot + "tools/UserVerifyPart3.aspx";
	public static String sURLGetUserCount = sWebRoot + "tools/GetUserCount.aspx";
	public static String sURLAddFriends = sWebRoot + "tools/AddFriends.aspx";
	public static String sURLSendSetInvitation = sWebRoot + "tools/SetInvitation.aspx";
	public static String sURLExchange = sWebRoot + "tools/ExchangeGoods.aspx";
	public static String sURLGetGoodsList = sWebRoot + "tools/GetGoodsList.aspx";
	public static String sURLThemeMaster = sWebRoot + "tools/GetThemeMaster.aspx";


	/**
	 * Reassigns both roots and every URL field from the current Setting.WebRoot. It follows the
	 * declaration order, so sWebRoot is updated before any URL uses it. A new URL field must be
	 * added here as well, or it keeps the old root after the root changes. DEBUG, the two key
	 * strings, sSignIn_Modou and sMood_Modou are not touched.
	 */
	public static void reInitUrl() {
		sWebRoot = Setting.WebRoot;
		sMobanRoot = Setting.WebRoot;
		sURLSendMessage = sWebRoot + "tools/SendMesssage.aspx";
		sURLGetUserRecently = sWebRoot + "tools/GetUserRecently.aspx";
		sURLGetUserTalkRecord = sWebRoot + "tools/GetUserTalkRecord.aspx";
		
		sSignInRank = sWebRoot + "tools/SignInRank.aspx";
		sURLGetFriends = sWebRoot + "tools/GetFriends.aspx";
		sURLGetMessage = sWebRoot + "tools/GetMessages.aspx";
		sURLReg = sWebRoot + "tools/RegisterUser.aspx";
		sURLLogin = sWebRoot + "tools/NewLogin.aspx";

		sURLFindPassword = sWebRoot + "tools/NewFindPassword.aspx";
		sURLUpdatePassword = sWebRoot + "tools/NewUpdatePassword.aspx";
		sURLUpdateUserInfo = sWebRoot + "tools/UpdateUserInfo.aspx";

		sUrlAddTask = Setting.WebRoot + "tools/AddTask.aspx";
		sUrlGetUserDetail = Setting.WebRoot + "tools/GetUserDetail.aspx";

		sURLCollectStyle = Setting.WebRoot + "tools/CollectStyle.aspx";
		sURLCancelCollectStyle = Setting.WebRoot + "tools/CancelCollectStyle.aspx";
		sURLSendThridLogin = sWebRoot + "tools/UserVerifyPart3.aspx";
		sURLGetUserCount = sWebRoot + "tools/GetUserCount.aspx";
		sURLAddFriends = sWebRoot + "tools/AddFriends.aspx";
		sURLSendSetInvitation = sWebRoot + "tools/SetInvitation.aspx";
		sURLExchange = sWebRoot + "tools/ExchangeGoods.aspx";
		sURLGetGoodsList = sWebRoot + "tools/GetGoodsList.aspx";
		sURLThemeMaster = sWebRoot + "tools/GetThemeMaster.aspx";
	}
}
