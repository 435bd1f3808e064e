/*
 * Drives DecorCenter, the tabbed decoration screen, under Robolectric at 480x800 dp against
 * TestServer, opening it from a launcher intent with or without a Para extra. Static helpers here
 * are also used by the other tests: they lay the window out before reading visible texts or grids,
 * switch tabs and let the pager settle, and tap views found by text or by grid position. Most
 * assertions on server data follow TestServer.waitFor, and the after-step clears any user a test
 * set on Setting.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miraria.data.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		// The tests pass Para values such as 3_null and then find that page current, so its
		// leading number picks the opening page.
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
		// The window is measured and laid out at the full display size first, so the visibility
		// checks in collect use current positions.
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		collect(root, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// Hidden views and views with no part inside the window are skipped together with all
		// their children, so pages the pager keeps off screen add no texts.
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
		// Runs the main-looper tasks due within the next second, such as posted page changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shown(a);
		// Laying out and then drawing into a 480x800 bitmap gives the pager the draw pass its
		// slide advances on.
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	@Config(qualifiers = "+zh")
	public void launcherOpensHomeWithAlbumsListsAndTabBar() throws Exception {
		DecorCenter a = launch(null);
		DecorMobanFragment home = (DecorMobanFragment) a.pagerAdapter.getItem(0);
		// The hot-album pager is set up and the album names appear only once the server's lists
		// have loaded.
		TestServer.waitFor(() -> home.hotPagerAdapter != null && shown(a).contains("Classic Grey") && shown(a).contains("Pink Candy"));
		assertEquals(0, page(a));
		assertEquals(3, home.hotViewPager.getAdapter().getCount());
		assertTrue(home.hotViewPager.isShown());
		List<String> texts = shown(a);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Decoration Center", "Themes made by users",
				"Basic themes", "Home", "DIY", "Themes", "Wallpapers", "Fonts", "Tasks")));
		assertTrue(a.findViewById(R.id.main_bottom_content).isShown());
	}

	@Test
	public void eachTabShowsItsPage() throws Exception {
		DecorCenter a = launch(null);
		tab(a, 2);
		TestServer.waitFor(() -> shown(a).contains("Aero Glass"));
		assertTrue(shown(a).toString(), shown(a).containsAll(Arrays.asList("Themes", "Metro Blue", "Pink Candy", "Classic Grey")));
		tab(a, 3);
		DecorWallpaperFragment walls = (DecorWallpaperFragment) a.pagerAdapter.getItem(3);
		TestServer.waitFor(() -> grid(a, walls.getView()) != null && grid(a, walls.getView()).getCount() > 0);
		assertEquals(7, grid(a, walls.getView()).getCount());
		tab(a, 4);
		TestServer.waitFor(() -> shown(a).contains("Round Hand"));
		assertTrue(shown(a).containsAll(Arrays.asList("Fonts", "DejaVu Sans", "Bold Block")));
		tab(a, 1);
		assertEquals(1, page(a));
		assertFalse(a.findViewById(R.id.main_bottom_content).isShown());
		assertTrue(shown(a).contains("Make a theme"));
		tab(a, 5);
		// No user is set, so the tasks page offers logging in and registering.
		assertTrue(shown(a).containsAll(Arrays.asList("Tasks", "Log in", "Register")));
	}

	@Test
	public void paraAndStarterOpenTheirPages() throws Exception {
		DecorCenter a = launch("3_null");
		assertEquals(3, page(a));
		assertTrue(shown(a).contains("Wallpapers"));
		UserInfo lily = new UserInfo(a);
		lily.mUserName = "lily";
		lily.mPassword = "x";
		// With a user set, go_DecorCenter starts a new DecorCenter for page 5; the test builds
		// that activity itself from the started intent.
		Setting.setUserInfo(lily);
		DecorCenter.go_DecorCenter(a, 5, "success");
		DecorCenter b = open(shadowOf(a).getNextStartedActivity());
		assertEquals(5, page(b));
		// lily has not entered an invitation code, but "success" leaves its task out.
		TestServer.waitFor(() -> shown(b).contains(b.getString(R.string.daily_attendance)));
		assertTrue(shown(b).contains(b.getString(R.string.task_make_theme)));
		assertFalse(shown(b).contains(b.getString(R.string.invite_code_input)));
	}

	@Test
	public void categoryPopupsFilterTheLists() throws Exception {
		DecorCenter a = launch("2_null");
		DecorThemeFragment themes = (DecorThemeFragment) a.pagerAdapter.getItem(2);
		a.titleLeft.performClick();
		assertTrue(themes.popupWindow.isShowing());
		// Picking category 0 closes the popup and starts a DecorSearch, which the test builds from
		// the started intent.
		pick(themes.popupWindow, 0);
		assertFalse(themes.popupWindow.isShowing());
		Activity search = Robolectric.buildActivity(DecorSearch.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> shown(search).contains("Classic Grey"));
		assertEquals(1, grid(search, search.getWindow().getDecorView()).getCount());
		tab(a, 3);
		DecorWallpaperFragment walls = (DecorWallpaperFragment) a.pagerAdapter.getItem(3);
		a.titleLeft.performClick();
		assertTrue(walls.popupWindow.isShowing());
		pick(walls.popupWindow, 2);
		DecorWallpaperAlbum album = Robolectric.buildActivity(DecorWallpaperAlbum.class, shadowOf(a).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> grid(album, album.getWindow().getDecorView()) != null && grid(album, album.getWindow().getDecorView()).getCount() > 0);
		assertEquals(3, grid(album, album.getWindow().getDecorView()).getCount());
		// Every wallpaper in the opened album must belong to the directory of category 2.
		for (DecorCenter.DecorWallpaperInfo w : ((DecorWallpaperItemFragment) album.getSupportFragmentManager().findFragmentById(R.id.content)).infos)
			assertEquals("Scenery", w.parentDirName);
	}

	static void pick(PopupWindow popup, int i) {
		GridView types = (GridView) popup.getContentView().findViewById(R.id.gridbase);
		// getView builds a fresh item view off screen and clicks it, so the click works only if
		// the adapter sets the item's listener in getView.
		types.getAdapter().getView(i, null, types).performClick();
	}

	@Test
	public void backOnAPageThatConsumesItStaysOtherwiseLeaves() {
		DecorCenter a = launch("2_null");
		DecorThemeFragment themes = (DecorThemeFragment) a.pagerAdapter.getItem(2);
		a.titleLeft.performClick();
		// The first back press only closes the theme popup.
		a.onBackPressed();
		assertFalse(themes.popupWindow.isShowing());
		tab(a, 1);
		// From page 1, back returns to page 0 and brings the tab bar back, with no dialog.
		a.onBackPressed();
		assertEquals(0, page(a));
		assertTrue(a.findViewById(R.id.main_bottom_content).isShown());
		assertNull(ShadowDialog.getLatestDialog());
		// On page 0, back asks to exit with a dialog instead of finishing.
		a.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(a.isFinishing());
		click(exit.getWindow().getDecorView(), Setting.GetText(a, "Confirm"));
		assertTrue(a.isFinishing());
	}

	static void click(View v, String text) {
		// Every TextView whose text equals text is clicked, not just the first, and the search
		// goes on into every child.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) v.performClick();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
	}

	/** The grid on show under v (the current page of a tabbed page), or null. */
	static GridView grid(Activity a, View v) {
		// Lays the window out first so the visible-rect test in find sees current positions.
		shown(a);
		return find(v);
	}

	static GridView find(View v) {
		// Depth-first, the first GridView with some part inside the window wins; grids on hidden
		// pager pages are passed over.
		if (v instanceof GridView && v.getGlobalVisibleRect(new Rect())) return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = find(((ViewGroup) v).getChildAt(i));
			if (g != null) return g;
		}
		return null;
	}
}
