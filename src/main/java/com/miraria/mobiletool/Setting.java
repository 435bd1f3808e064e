package com.miraria.mobiletool;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

/**
 * The application base: holds the running instance, the open activities, the screen size, the
 * storage paths and the server root, and reads and writes the app's config (SharedPreferences).
 */
public class Setting extends Application {
	private static final String CONFIG = "config";

	public static String AppPackageName = "";
	public static boolean IsEnglish = false;
	/** Server root, ends with "/". */
	public static String WebRoot = "http://localhost:8080/";

	public static String LoginUser = "";
	public static String LoginPass = "";
	public static String LoginNick = "";

	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	public static int int10 = 0;
	public static int int300 = 0;
	public static int SDK_INT = Build.VERSION.SDK_INT;

	public static boolean hasShowedFlashWindow = false;
	public static boolean IsUseCustomBack = false;
	public static String DesktopVerticalBgImg = "";
	public static String ThemePackage = "";

	public static String CurrentAppPath = "";
	public static String decorCachePath = "";
	public static String decorWallpaperPath = "";
	public static String decorFontPath = "";

	public static PackageManager pm;

	/** Names of the string-array resources holding the emoji tables. */
	public static String chatFile = "emoji_chat";
	public static String chat_emoji = "emoji_shake";
	public static String all_emoji = "emoji_all";

	private static Setting instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static Setting getInstance() {
		return instance;
	}

	/** Overridden by the app; windows style when true. */
	public boolean isWindows() {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		if (AppPackageName == null || AppPackageName.length() == 0) {
			AppPackageName = getPackageName();
		}
		pm = getPackageManager();
		IsEnglish = isEnglish(getResources().getConfiguration());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		setScreenSize(dm.widthPixels, dm.heightPixels);

		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getFilesDir();
		}
		CurrentAppPath = base.getAbsolutePath() + File.separator;
		decorCachePath = makeDir(CurrentAppPath + "cache" + File.separator);
		decorWallpaperPath = makeDir(CurrentAppPath + "wallpaper" + File.separator);
		decorFontPath = makeDir(CurrentAppPath + "font" + File.separator);
		ReSet(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		IsEnglish = isEnglish(newConfig);
	}

	private static boolean isEnglish(Configuration config) {
		return config.locale == null || !"zh".equals(config.locale.getLanguage());
	}

	private static String makeDir(String path) {
		new File(path).mkdirs();
		return path;
	}

	/** Keeps the open activities; finished ones are dropped. */
	public void addActivity(Activity activity) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** One stored config value. */
	public static class ConfigValue {
		private final Context context;
		private final String key;

		public ConfigValue(Context context, String key) {
			this.context = context;
			this.key = key;
		}

		public void setValue(String value) {
			SetConfig(context, key, value);
		}
	}

	// ---- config ----

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static String GetConfig(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void SetConfig(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void SetConfig(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void SetUseCustomBg(Context context, boolean use) {
		IsUseCustomBack = use;
		SetConfig(context, "IsUseCustomBack", use);
	}

	/** Re-reads the stored settings into the static fields. */
	public static void ReSet(Context context) {
		SharedPreferences sp = prefs(context);
		hasShowedFlashWindow = sp.getBoolean("hasShowedFlashWindow", false);
		IsUseCustomBack = sp.getBoolean("IsUseCustomBack", false);
		ThemePackage = sp.getString("ThemePackage", "");
	}

	// ---- screen ----

	private static void setScreenSize(int w, int h) {
		ScreenWidth = w;
		ScreenHeight = h;
		int10 = Ratio(10);
		int300 = Ratio(300);
	}

	public static void InitSettingPara(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setScreenSize(dm.widthPixels, dm.heightPixels);
	}

	public static void GetRealScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		setScreenSize(dm.widthPixels, dm.heightPixels);
	}

	/** Scales a size designed for a 480 px wide screen to this screen. */
	public static int Ratio(int size) {
		int w = Math.min(ScreenWidth, ScreenHeight > 0 ? ScreenHeight : ScreenWidth);
		return w > 0 ? size * w / 480 : size;
	}

	// ---- texts ----

	/** The string resource named key, or key itself when there is none. */
	public static String GetText(Context context, String key) {
		Resources res = context.getResources();
		int id = res.getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : res.getString(id);
	}

	public static String UrlEncode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String DealNull(String s) {
		return s == null ? "" : s;
	}

	public static String GetUrl(Context context, String path) {
		return WebRoot + (path.startsWith("/") ? path.substring(1) : path);
	}

	public static String GenerateCheckCode(int len) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random r = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static String GetPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String n = tm.getLine1Number();
			return n == null ? "" : n;
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetSystemInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT;
	}

	// ---- messages ----

	public static void ShowFosToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ShowFosToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The refresh notice shown while a list reloads. */
	public static void showToast(Context context) {
		ShowFosToast(context, GetText(context, "Loading"));
	}

	public static void ShowMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(GetText(activity, "Tips")).setMessage(message)
				.setPositiveButton(GetText(activity, "Confirm"), null).show();
	}

	// ---- bitmaps ----

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	public static Bitmap readBitMap(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : readBitMap(context, id);
	}

	public static Bitmap readBitMap(Context context, String name, int width) {
		return scale(readBitMap(context, name), width);
	}

	/** A drawable of another installed package, e.g. a theme's thumbnail. */
	public static Bitmap readBitMap(String packageName, String name, int width) {
		try {
			Context other = instance.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			int id = other.getResources().getIdentifier(name, "drawable", packageName);
			return id == 0 ? null : scale(BitmapFactory.decodeResource(other.getResources(), id), width);
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap readBitMap(File file, int size) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opt);
		opt.inSampleSize = sampleSize(opt, size, size);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opt);
	}

	public static Bitmap getBmpFromFile(String path, int maxW, int maxH) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			opt.inSampleSize = sampleSize(opt, maxW, maxH);
			opt.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int sampleSize(BitmapFactory.Options opt, int w, int h) {
		int s = 1;
		while (w > 0 && h > 0 && opt.outWidth / (s * 2) >= w && opt.outHeight / (s * 2) >= h) {
			s *= 2;
		}
		return s;
	}

	private static Bitmap scale(Bitmap b, int width) {
		if (b == null || width <= 0 || b.getWidth() == width) {
			return b;
		}
		return Bitmap.createScaledBitmap(b, width, Math.max(1, b.getHeight() * width / b.getWidth()), true);
	}

	// ---- launcher and theme ----

	public static void go_Launcher(Context context) {
		go_Launcher(context, null);
	}

	/** Goes to the home screen, passing para to it as the "Para" extra. */
	public static void go_Launcher(Context context, String para) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (para != null) {
			intent.putExtra("Para", para);
		}
		context.startActivity(intent);
	}

	/** Restarts this app from its launch screen. */
	public static void Reboot(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	/** Switches to a built-in theme: jdfg (true) or clfg (false), stored as the empty package. */
	public static void SwitchEmptyStyle(Activity activity, boolean jdfg, boolean disableRestart) {
		ThemePackage = "";
		SetConfig(activity, "ThemePackage", "");
		SetConfig(activity, "EmptyStyle", jdfg ? "jdfg" : "clfg");
		if (!disableRestart) {
			go_Launcher(activity);
		}
	}

	public static void SwitchEmptyStyleWithDialog(final Activity activity, final boolean jdfg, final boolean disableRestart) {
		new AlertDialog.Builder(activity).setTitle(GetText(activity, "Tips"))
				.setMessage(GetText(activity, "SwitchStyleConfirm"))
				.setPositiveButton(GetText(activity, "Confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SwitchEmptyStyle(activity, jdfg, disableRestart);
					}
				}).setNegativeButton(GetText(activity, "Cancel"), null).show();
	}

	/**
	 * Asks the server for the newest version code of this app (tools/CheckVersion.aspx, field
	 * "Version") and offers the download when it is newer than the installed one.
	 */
	public static void checkVersion(final Context context, int appType, final boolean showTips, final boolean showDialog) {
		String url = WebRoot + "tools/CheckVersion.aspx?app=" + UrlEncode(context.getPackageName()) + "&type=" + appType;
		new AQuery(context).ajax(url, XmlDom.class, -1, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				int current = 0;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
				}
				int latest = xml == null ? 0 : StringUtil.toInt(xml.text("Version"));
				if (xml == null) {
					if (showTips) ShowFosToast(context, GetText(context, "comm_error_network"));
				} else if (latest > current && showDialog) {
					new AlertDialog.Builder(context).setTitle(GetText(context, "Tips"))
							.setMessage(GetText(context, "NewVersion"))
							.setPositiveButton(GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Execute.downApk(context, context.getPackageName(), WebRoot + "resource/download/ixrinix.apk");
								}
							}).setNegativeButton(GetText(context, "Cancel"), null).show();
				} else if (showTips) {
					ShowFosToast(context, GetText(context, latest > current ? "NewVersion" : "LatestVersion"));
				}
			}
		});
	}

	/** Deletes the app's caches and the contents of the given folders. */
	public static void cleanApplicationData(Context context, String... dirs) {
		FileOperate.deleteContents(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			FileOperate.deleteContents(context.getExternalCacheDir());
		}
		for (String dir : dirs) {
			if (dir != null && dir.length() > 0) {
				FileOperate.deleteContents(new File(dir));
			}
		}
	}
}
