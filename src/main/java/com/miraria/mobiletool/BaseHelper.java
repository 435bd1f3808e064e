package com.miraria.mobiletool;

/**
 * File mode changes.
 */
public class BaseHelper {

	/** Runs chmod mode path, e.g. chmod("644", apk) so the installer can read the file. */
	public static void chmod(String mode, String path) {
		try {
			// Waits for chmod to finish; any failure is ignored without notice.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
		}
	}
}
