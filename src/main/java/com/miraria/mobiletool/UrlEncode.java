package com.miraria.mobiletool;

/**
 * URL-encoding (UTF-8, space as "+").
 */
public class UrlEncode {

	public static String encode(String s) {
		return Setting.UrlEncode(s);
	}
}
