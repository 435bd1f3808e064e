/*
 * Checks that Setting keeps its configuration across a restart. Values are written through
 * SetConfig, SetUseCustomBg and a ConfigValue, and then the static fields are cleared. A fresh
 * Setting attached to the old application's base context must reload them in onCreate, become the
 * instance, and give UserInfo the stored user name.
 */
package com.miraria.mobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.miraria.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void configSurvivesRestartOfTheApplication() {
		Application old = RuntimeEnvironment.getApplication();
		Setting.SetConfig(old, "hasShowedFlashWindow", true);
		Setting.SetUseCustomBg(old, true);
		Setting.SetConfig(old, "ThemePackage", "com.theme.blue");
		new Setting.ConfigValue(old, "IM_UserName").setValue("alice");
		// The statics are reset first, so the later asserts can only pass if onCreate reads the
		// values back from storage.
		Setting.hasShowedFlashWindow = false;
		Setting.IsUseCustomBack = false;
		Setting.ThemePackage = "";

		Setting app = new Setting();
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ClassParameter.from(Context.class, old.getBaseContext()));
		app.onCreate();
		assertSame(app, Setting.getInstance());
		assertTrue(Setting.hasShowedFlashWindow);
		assertTrue(Setting.IsUseCustomBack);
		assertEquals("com.theme.blue", Setting.ThemePackage);
		assertEquals("alice", new UserInfo(app).mUserName);
	}
}
