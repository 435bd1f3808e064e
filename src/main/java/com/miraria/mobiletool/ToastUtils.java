/*
 * Shows short and long toasts; the overloads without a context use the Setting instance returned
 * by Setting.getInstance(), while the two-argument showToast uses the context the caller passes.
 */
package com.miraria.mobiletool;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the application context.
 */
public class ToastUtils {

	private static Context context() {
		return Setting.getInstance();
	}

	public static void showToast(int resId) {
		Toast.makeText(context(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(int resId) {
		Toast.makeText(context(), resId, Toast.LENGTH_LONG).show();
	}
}
