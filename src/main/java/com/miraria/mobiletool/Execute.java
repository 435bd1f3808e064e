package com.miraria.mobiletool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miraria.control.Download;
import com.miraria.control.EventPool;

/**
 * Starting activities and other apps, sharing, and downloading an APK to install it.
 */
public class Execute {

	public static void goActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Shares an image file with a subject and text. */
	public static void Share(Context context, Uri file, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, file);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	public static void ExcuteApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Starts one activity of an app, passing para as the "Para" extra. */
	public static void ExcuteApp(Context context, String packageName, String className, String para) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className));
		intent.putExtra("Para", para);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Downloads the APK at url with a progress dialog titled title, then opens the installer. */
	public static void downApk(final Context context, String title, String url) {
		String path = Setting.decorCachePath + Setting.GenerateCheckCode(6) + ".apk";
		Download d = new Download(context, url, title, path);
		d.setOnDownloadedListener(new EventPool().new OperateEventListener() {
			public void Operate(EventPool.OperateEvent e) {
				String file = e.getPara().toString();
				BaseHelper.chmod("644", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
	}
}
