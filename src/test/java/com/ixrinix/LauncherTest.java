/*
 * Checks Launcher.updateSystemUI on a plain Robolectric activity's window: false must set
 * FLAG_FULLSCREEN in the window's layout flags and true must clear it, each read by masking the
 * flags with that one bit.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void hidingSetsFullScreenAndShowingClearsIt() {
		Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
		Launcher.updateSystemUI(window, false);
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Launcher.updateSystemUI(window, true);
		assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
