package com.miraria.mobiletool;

import android.content.Context;

import com.miraria.R;

/**
 * String checks and formatting used by the input screens.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null as "". */
	public static String none(String s) {
		return s == null ? "" : s;
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** Only ASCII letters and digits. */
	public static boolean isAbcNum(String s) {
		return s != null && s.matches("^[A-Za-z0-9]*$");
	}

	/** Contains a Chinese character. */
	public static boolean haveCh(String s) {
		return s != null && s.matches(".*[\\u4e00-\\u9fa5].*");
	}

	/** The "please enter ..." prompt for the field named by resId. */
	public static String hintText(Context context, int resId) {
		return context.getString(R.string.ctr_hint_head, context.getString(resId));
	}

	public static String stringFormat(Context context, int resId, String arg) {
		return context.getString(resId, arg);
	}

	public static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
