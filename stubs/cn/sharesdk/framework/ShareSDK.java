/*
 * Plain stand-in for the outside ShareSDK share and sign-in SDK (cn.sharesdk.framework), which no
 * registry serves: no platform is configured or signed in here, so it shares nothing (the app's
 * OnekeyShare hands sharing to the system chooser).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
