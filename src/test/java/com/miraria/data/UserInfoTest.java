package com.miraria.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	/**
	 * A fixed input gives a fixed digest, so a change of key or letter case fails here.
	 */
	@Test
	public void fingerPrintIsLowerCaseMd5OfValueAndKey() {
		// md5("abc" + CommonConfig.sMd5KEY), lower case as callers compare it with the server's lowered echo
		assertEquals("dcc1aff3e1ebc23861b94de95ae79b27", UserInfo.getFingerPrint("abc"));
	}
}
