package com.miraria.mobiletool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's style (from Setting.isWindows of the running application) and installed packages.
 */
public class SystemInfo {

	/** "windows" or "android". */
	public static String getCurrentStyle() {
		return isWindowsStyleToDecorCenter() ? "windows" : "android";
	}

	/** The favor (Android) style. */
	public static boolean isFavorStyle() {
		return !isWindowsStyleToDecorCenter();
	}

	public static boolean isWindowsStyleToDecorCenter() {
		return Setting.getInstance() != null && Setting.getInstance().isWindows();
	}

	public static boolean hasInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
