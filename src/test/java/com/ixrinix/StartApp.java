package com.ixrinix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The start command (not a test): starts the server stand-in, launches DecorCenter as the launcher
 * does (with -Dpara=... as its "Para" extra), saves the window as target/start.png and prints the
 * texts it shows, on a 480x800 phone set to Chinese (English builds leave out the home page's
 * albums). Run: mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h800dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		TestServer.start();
		// Views play their real animations, which the 3 s wait below gives time to run before the
		// capture.
		ShadowView.setUseRealViewAnimations(true);
		// Para is null when -Dpara is not given.
		Activity a = DecorCenterTest.launch(System.getProperty("para"));
		long end = System.currentTimeMillis() + 3000;
		// Keeps the main looper running for 3 s, inside waitFor's 10 s limit.
		TestServer.waitFor(() -> System.currentTimeMillis() > end);
		List<String> texts = DecorCenterTest.shown(a);
		View v = a.getWindow().getDecorView();
		// A full-colour bitmap of the window's size. A zero width or height throws
		// IllegalArgumentException.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target").mkdirs();
		// PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream o = new FileOutputStream("target/start.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		// Empty texts are left out of the printout.
		for (String text : texts) if (!text.isEmpty()) System.out.println(text);
	}
}
