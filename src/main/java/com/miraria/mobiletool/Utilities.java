package com.miraria.mobiletool;

/**
 * Text helpers.
 */
public class Utilities {

	/** The text without its HTML tags. */
	public static String filterHtml(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "");
	}
}
