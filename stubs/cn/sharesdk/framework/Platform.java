/*
 * Plain stand-in for the outside ShareSDK share and sign-in SDK: one share platform by name
 * (e.g. "WechatMoments") and the parameters of a share. Nothing is sent from here.
 */
package cn.sharesdk.framework;

public class Platform {

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public static class ShareParams {
		private String mTitle;

		public void setTitle(String title) {
			mTitle = title;
		}
	}
}
