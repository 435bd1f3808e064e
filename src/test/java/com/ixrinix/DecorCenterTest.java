package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miraria.data.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DecorCenterTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void logOut() {
		Setting.setUserInfo(null);
	}

	static DecorCenter launch(String para) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (para != null) intent.putExtra("Para", para);
		return open(intent);
	}

	static DecorCenter open(Intent intent) {
		return Robolectric.buildActivity(DecorCenter.class, intent).setup().get();
	}

	/** Texts of the views on screen (shown and inside the window). */
	static List<String> shown(Activity a) {
		List<String> out = new ArrayList<String>();
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		collect(root, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static int page(Activity a) {
		return ((ViewPager) a.findViewById(R.id.tabpager)).getCurrentItem();
	}

	/** Taps tab i and lets the pager's slide finish (it moves as the window draws). */
	static void tab(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.main_bottom_content)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown(a);
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	@Config(qualifiers = "+zh")
	public void launcherOpensHomeWithAlbumsListsAndTabBar() throws Exception {
		DecorCenter a = launch(null);
		DecorMobanFragment home = (DecorMobanFragment) a.pagerAdapter.getItem(0);
		TestServer.waitFor(() -> home.hotPagerAdapter != null && shown(a).contains("Classic Grey") && shown(a).contains("Pink Candy"));
		assertEquals(0, page(a));
		assertEquals(3, home.hotViewPager.getAdapter().getCount());
		assertTrue(home.hotViewPager.isShown());
		List<String> texts = shown(a);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Decoration Center", "Themes made by users",
				"Basic themes", "Home", "DIY", "Themes", "Wallpapers", "Fonts", "Tasks")));
		assertTrue(a.findViewById(R.id.main_bottom).isShown());
	}

	@Test
	public void eachTabShowsItsPage() throws Exception {
		DecorCenter a = launch(null);
		tab(a, 2);
		TestServer.waitFor(() -> shown(a).contains("Aero Glass"));
		assertTrue(shown(a).toString(), shown(a).containsAll(java.util.Arrays.asList("Themes", "Metro Blue", "Pink Candy", "Classic Grey")));
		tab(a, 3);
		DecorWallpaperFragment walls = (DecorWallpaperFragment) a.pagerAdapter.getItem(3);
		TestServer.waitFor(() -> grid(a, walls.getView()) != null && grid(a, walls.getView()).getCount() > 0);
		assertEquals(7, grid(a, walls.getView()).getCount());
		tab(a, 4);
		TestServer.waitFor(() -> shown(a).contains("Round Hand"));
		assertTrue(shown(a).containsAll(java.util.Arrays.asList("Fonts", "DejaVu Sans", "Bold Block")));
		tab(a, 1);
		assertEquals(1, page(a));
		System.out.println("DBG " + a.findViewById(R.id.main_bottom).getVisibility() + " " + a.titleView.getText());
		assertFalse(a.findViewById(R.id.main_bottom).isShown());
		assertTrue(shown(a).contains("Make a theme"));
		tab(a, 5);
		assertTrue(shown(a).containsAll(java.util.Arrays.asList("Tasks", "Log in", "Register")));
	}

	/** The grid on show under v (the current page of a tabbed page). */
	static GridView grid(Activity a, View v) {
		shown(a);
		if (v instanceof GridView && v.getGlobalVisibleRect(new Rect())) return (GridView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(a, ((ViewGroup) v).getChildAt(i));
				if (g != null) return g;
			}
		}
		return null;
	}
}
