package com.ixrinix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixrinix.ProcessActivity;
import com.ixrinix.R;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.Setting;
import com.miraria.mobiletool.SystemInfo;

import java.io.File;

/**
 * The decoration center's actions: open a screen, apply a theme package or a font (after a
 * confirmed download when it is missing), hand a change to the launcher, share, install an apk.
 */
public class Execute {

	public static void goActivity(Context context, Class<?> cls) {
		com.miraria.mobiletool.Execute.goActivity(context, cls);
	}

	public static void Share(Context context, Uri file, String title, String text) {
		com.miraria.mobiletool.Execute.Share(context, file, title, text);
	}

	public static void InstallAPK(Context context, String localPath) {
		ProcessActivity.InstallAPK(context, localPath);
	}

	/** The text with its HTML tags removed. */
	public static String filterHtml(String str) {
		// Example: "<b>Hi</b>" gives "Hi". An unclosed "<" is kept and entities are not decoded.
		// str must not be null.
		return str.replaceAll("<[^>]*>", "");
	}

	/**
	 * Makes the installed theme package the current theme and, unless disableRestart, returns to
	 * the launcher; with isShowDialog it asks first.
	 */
	public static void TransData(final Activity activity, String name, final String packageName,
			boolean isShowDialog, final boolean disableRestart) {
		if (isShowDialog) {
			new CommonDialog(activity).setTitle(name)
					.setMessage(Setting.GetText(activity, "SwitchStyleConfirm"))
					.setPositiveButton(Setting.GetText(activity, "Confirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// After confirmation this runs again without the dialog. name is used
							// only by the dialog, so null is enough.
							TransData(activity, null, packageName, false, disableRestart);
						}
					}).setNegativeButton(Setting.GetText(activity, "Cancel"), null).show();
			return;
		}
		// Both the in-memory value and the stored config are set.
		Setting.ThemePackage = packageName;
		Setting.SetConfig(activity, "ThemePackage", packageName);
		if (!disableRestart) {
			Setting.go_Launcher(activity);
		}
	}

	/**
	 * pkgList is "package|apk address" (the address may be empty). An installed package is
	 * applied; otherwise, once confirmed, the apk (by default WebRoot/ThemeFile/package/package.apk)
	 * is downloaded, counted for theme id and installed.
	 */
	public static void InstallTheme(Activity activity, String pkgList, String id) {
		// split drops trailing empty strings, so "pkg|" gives only ["pkg"] and the default address
		// is used.
		String[] parts = pkgList.split("\\|");
		String packageName = parts[0];
		PackageManager pm = activity.getPackageManager();
		if (SystemInfo.hasInstalled(activity, packageName)) {
			CharSequence label = packageName;
			try {
				// If the lookup fails, the package name stands as the label.
				label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
			} catch (PackageManager.NameNotFoundException e) {
			}
			TransData(activity, label.toString(), packageName, true, false);
		} else {
			// Example: package p with no address gives WebRoot + "ThemeFile/p/p.apk".
			String apk = parts.length > 1 ? parts[1] : Setting.WebRoot + "ThemeFile/" + packageName + "/" + packageName + ".apk";
			confirmDownload(activity, packageName, new ApkDownloadListener(activity, apk, id));
		}
	}

	/**
	 * Makes the font fontName current, downloading it first (once confirmed) when it is not in the
	 * font folder; the download also adds it to the local font list.
	 */
	public static void SetFont(Context context, String fontName, String fontPreviewUrl) {
		// Example: fontName "A" gives decorFontPath + "A.ttf".
		String fontPath = Setting.decorFontPath + fontName + ".ttf";
		if (new File(fontPath).exists()) {
			Setting.SetConfig(context, "DecorCurrentFont", fontPath);
			// The launcher is told "DecorCurrentFont_" followed by the full path.
			ReSet(context, "DecorCurrentFont_" + fontPath);
		} else {
			confirmDownload(context, fontName, new FontPreviewDownloadListener(fontName, context, fontPath, fontPreviewUrl));
		}
	}

	/** Re-reads the stored settings and returns to the launcher, telling it what changed. */
	public static void ReSet(Context context, String para) {
		Setting.ReSet(context);
		Setting.go_Launcher(context, para);
	}

	/**
	 * The download listener runs only on Confirm. Cancel just closes the dialog.
	 */
	private static void confirmDownload(Context context, String name, DialogInterface.OnClickListener download) {
		new CommonDialog(context).setTitle(Setting.GetText(context, "Tips"))
				.setMessage(context.getString(R.string.ex_download_confirm, name))
				.setPositiveButton(Setting.GetText(context, "Confirm"), download)
				.setNegativeButton(Setting.GetText(context, "Cancel"), null).show();
	}
}
