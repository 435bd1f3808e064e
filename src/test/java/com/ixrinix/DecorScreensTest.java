/*
 * Drives the theme detail, wallpaper detail and search screens under Robolectric against
 * TestServer. Each test builds a screen from the intent another activity would start, acts on it
 * through clicks, activity results or a synthetic drag, and waits with TestServer.waitFor for the
 * server's reply before asserting; texts and grids are read through helpers here and in
 * DecorCenterTest. A user is set on Setting only where a step needs one, and the after-step clears
 * it.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miraria.data.UserInfo;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DecorScreensTest {
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void logOut() {
		Setting.setUserInfo(null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean has(View v, String text) {
		return find(v, text) != null;
	}

	/** The TextView under v that shows text, or null. */
	static TextView find(View v, String text) {
		// Depth-first, so the first match in child order is returned; contentEquals compares the
		// characters of the text whatever spans it carries.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	@Test
	public void themeDetailLikesFavouritesAndTakesAComment() throws Exception {
		// A bare activity only supplies the intent that go_Detail starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorDetail.go_Detail(from, "4", "com.theme.nightcity");
		DecorDetail d = Robolectric.buildActivity(DecorDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();
		ListView reviews = (ListView) d.findViewById(R.id.mood_listview_detail);
		TestServer.waitFor(() -> "Night City".equals(text(d, R.id.detail_title)));
		assertEquals("Tom", text(d, R.id.detail_author));
		// The like count before the tap; one tap must raise it by exactly one.
		int likes = Integer.parseInt(text(d, R.id.detail_dingcount));
		d.findViewById(R.id.detail_ding).performClick();
		TestServer.waitFor(() -> text(d, R.id.detail_dingcount).equals(String.valueOf(likes + 1)));
		assertEquals(String.valueOf(likes + 1), text(d, R.id.detail_dingcount));
		UserInfo lily = new UserInfo(d);
		lily.mUserName = "lily";
		lily.mNickName = "Lily";
		lily.mPassword = "x";
		// The later favourite and comment are made as lily.
		Setting.setUserInfo(lily);
		d.findViewById(R.id.detail_save).performClick();
		TestServer.waitFor(() -> d.detail.isFavorites == 1);
		assertEquals(1, d.detail.isFavorites);
		d.findViewById(R.id.detail_add).performClick();
		Intent mood = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(DecorTaskMoodActivity.class.getName(), mood.getComponent().getClassName());
		// Feeds back the comment the mood screen would return, in the form 1_ followed by the
		// text, as if the user had posted it.
		shadowOf(d).receiveResult(mood, DecorDetail.RESULT_OK_DECORDETAIL, new Intent().putExtra("comment", "1_Neon lights look great"));
		TestServer.waitFor(() -> reviews.getAdapter().getCount() == 1);
		assertEquals(d.getString(R.string.decor_detail_review, "1"), text(d, R.id.detail_reviewcount));
		assertEquals(1, reviews.getAdapter().getCount());
		// The new review row shows the commenter's nickname, not the user name.
		assertTrue(has(reviews.getAdapter().getView(0, null, reviews), "Lily"));
	}

	@Test
	public void wallpaperDetailDownloadsAndSetsTheWallpaper() throws Exception {
		DecorCenter c = DecorCenterTest.launch("3_null");
		DecorWallpaperFragment walls = (DecorWallpaperFragment) c.pagerAdapter.getItem(3);
		TestServer.waitFor(() -> DecorCenterTest.grid(c, walls.getView()) != null && DecorCenterTest.grid(c, walls.getView()).getCount() > 0);
		DecorCenterTest.grid(c, walls.getView()).getChildAt(0).performClick();
		Intent intent = shadowOf(c).getNextStartedActivity();
		while (!DecorWallpaperDetail.class.getName().equals(intent.getComponent().getClassName())) intent = shadowOf(c).getNextStartedActivity();
		int count = Integer.parseInt(intent.getStringExtra(DecorWallpaperDetail.KEY_COUNT));
		DecorWallpaperDetail w = Robolectric.buildActivity(DecorWallpaperDetail.class, intent).setup().get();
		// Opening the detail must raise the count passed in KEY_COUNT by one, e.g. 41 to 42.
		TestServer.waitFor(() -> w.isGetWallpaper && text(w, R.id.detail_dingcount).equals(String.valueOf(count + 1)));
		assertEquals(String.valueOf(count + 1), text(w, R.id.detail_dingcount));
		w.findViewById(R.id.detail_download).performClick();
		String current = Setting.GetConfig(w, "DecorCurrentWallpaper", "");
		// Downloading stores the file under decorWallpaperPath and records it as
		// DecorCurrentWallpaper; the lines after check bg_v.jpg in the app path, the home intent
		// and the finish.
		assertTrue(current, current.startsWith(Setting.decorWallpaperPath) && new File(current).exists());
		assertTrue(new File(Setting.CurrentAppPath + "bg_v.jpg").exists());
		assertEquals(Intent.CATEGORY_HOME, shadowOf(w).getNextStartedActivity().getCategories().iterator().next());
		assertTrue(w.isFinishing());
	}

	@Test
	public void keywordSearchListsTheMatchingThemes() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts a search for the keyword classic, with the other arguments left null.
		DecorSearch.go_Search(from, null, null, "classic", null);
		DecorSearch s = Robolectric.buildActivity(DecorSearch.class, shadowOf(from).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> DecorCenterTest.shown(s).contains("Classic Grey"));
		((TextView) s.findViewById(R.id.search_input)).setText("metro");
		s.findViewById(R.id.search_ok).performClick();
		TestServer.waitFor(() -> DecorCenterTest.shown(s).contains("Metro Blue"));
		GridView results = DecorCenterTest.grid(s, s.getWindow().getDecorView());
		assertEquals(1, results.getCount());
		// The screen's title must be the one getFormatTitle builds for the new keyword.
		assertTrue(DecorCenterTest.shown(s).containsAll(Arrays.asList(DecorSearch.getFormatTitle(s, "metro", null, null), "Metro Blue")));
	}

	@Test
	public void detailReviewsPageOnAndStayWhenACommentIsNotPosted() throws Exception {
		// Twelve comments on theme 5, notes 0 to 11, so the reviews span more than one page.
		for (int i = 0; i < 12; i++) SettingTest.post("Functions", "function", "AddThemeComment", "para1", "5", "para2", "Ann", "para3", "Snow note " + i);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorDetail.go_Detail(from, "5", "com.velneno.theme.favorstyle.snow");
		DecorDetail d = Robolectric.buildActivity(DecorDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();
		ListView reviews = (ListView) d.findViewById(R.id.mood_listview_detail);
		// The first page holds nine reviews; one pull adds the last three, 9 + 3 = 12.
		TestServer.waitFor(() -> reviews.getAdapter().getCount() == 9);
		pullUp(d);
		TestServer.waitFor(() -> reviews.getAdapter().getCount() == 12);
		pullUp(d);
		// A second pull finds nothing more: once loading ends the count is still 12, newest first.
		TestServer.waitFor(() -> d.isGetReviewInfo);
		assertEquals(12, reviews.getAdapter().getCount());
		assertTrue(has(reviews.getAdapter().getView(0, null, reviews), "Snow note 11"));

		d.findViewById(R.id.detail_add).performClick();
		Intent mood = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(mood, DecorDetail.RESULT_OK_DECORDETAIL, new Intent().putExtra("comment", "1_Cold and white"));
		// Checked as soon as the result arrives, the list still holds its 12 rows.
		assertEquals(12, reviews.getAdapter().getCount());
	}

	/** Pulls the detail screen up at its end. */
	static void pullUp(DecorDetail d) {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) d.findViewById(R.id.pull_refresh_scrollview);
		DecorCenterTest.shown(d);
		// Scrolling to the top and then to 100000, which ScrollView clamps to the end, leaves the
		// content at its bottom edge.
		pull.getRefreshableView().scrollTo(0, 0);
		pull.getRefreshableView().scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 pixels above the bottom, in the middle column, and moves 200 pixels
		// up within 100 ms.
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
	}
}
