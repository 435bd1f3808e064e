package com.ixrinix.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

/** Lets the caller adjust the share content for one platform just before it is shared. */
public interface ShareContentCustomizeCallback {
	/**
	 * OnekeyShare accepts this callback but never invokes it.
	 */
	void onShare(Platform platform, ShareParams paramsToShare);
}
