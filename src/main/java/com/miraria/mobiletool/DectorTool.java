package com.miraria.mobiletool;

/**
 * URLs of the server's statistics functions.
 */
public class DectorTool {

	/** tools/Functions.aspx with function and para1..para4; null values are left out, others go as given. */
	public static String getFunctionsURL(String function, String para1, String para2, String para3, String para4) {
		String[] names = { "function", "para1", "para2", "para3", "para4" };
		String[] values = { function, para1, para2, para3, para4 };
		StringBuilder sb = new StringBuilder(Setting.WebRoot + "tools/Functions.aspx");
		char sep = '?';
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				sb.append(sep).append(names[i]).append('=').append(values[i]);
				sep = '&';
			}
		}
		return sb.toString();
	}
}
