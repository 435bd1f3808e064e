package com.miraria.mobiletool;

/**
 * Base64 (standard alphabet, no line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		// DEFAULT decoding also accepts input that contains line breaks.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
