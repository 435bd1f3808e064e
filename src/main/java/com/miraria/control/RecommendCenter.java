package com.miraria.control;

import android.content.Context;
import android.content.Intent;

import com.androidquery.util.XmlDom;
import com.miraria.mobiletool.Setting;

import java.util.ArrayList;

/**
 * The recommended apps: the app market, the list url on the server and its parser.
 */
public class RecommendCenter {

	/**
	 * Opens the device's app market; throws ActivityNotFoundException when there is none.
	 */
	public static void go_Center(Context context) {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET);
		// NEW_TASK lets a non-Activity context start the market.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static class AppInfoEx {
		public String appname;
		public String summary;
		public String downURL;
		public String pname;
		public String verCode;
		public String downCount;
		public String fileSize;
		public String modou;
		public String iconURL;
		/** 1 marks the list's own "search" entry. */
		public int type = 0;
	}

	public static class RecommendTool {

		/**
		 * tools/GetAppList.aspx?type=&page=&pagesize= (&key= when key is not null).
		 */
		public static String getAppList(String type, String key, int pageSize, int page) {
			// Only key is URL-encoded; type goes in raw. Example: type "1", page 2, pageSize 20
			// ends in "?type=1&page=2&pagesize=20".
			return Setting.WebRoot + "tools/GetAppList.aspx?type=" + type + "&page=" + page + "&pagesize=" + pageSize
					+ (key != null ? "&key=" + Setting.UrlEncode(key) : "");
		}

		/**
		 * Adds one AppInfoEx per element named tag ("App" when null) to out.
		 */
		public static void parserAppList(XmlDom xml, ArrayList<AppInfoEx> out, String tag) {
			// out is appended to, not cleared, so successive pages add up. Parsed entries keep
			// type 0 and are never the search entry.
			for (XmlDom app : xml.tags(tag != null ? tag : "App")) {
				AppInfoEx info = new AppInfoEx();
				info.appname = app.text("AppName");
				info.summary = app.text("Summary");
				info.downURL = app.text("DownURL");
				info.pname = app.text("PackageName");
				info.verCode = app.text("VerCode");
				info.downCount = app.text("DownCount");
				info.fileSize = app.text("FileSize");
				info.modou = app.text("Modou");
				info.iconURL = app.text("IconURL");
				out.add(info);
			}
		}
	}
}
