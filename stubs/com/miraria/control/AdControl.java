/*
 * Stand-in for the ad SDK's AdControl (no registry serves it). It shows nothing: FeedBack,
 * the SDK's feedback page, does nothing here.
 */
package com.miraria.control;

import android.content.Context;

public class AdControl {

	public static void FeedBack(Context context) {
	}
}
