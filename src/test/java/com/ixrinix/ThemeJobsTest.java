/*
 * Robolectric tests that drive the theme screens against the local TestServer on a 480 x 800 dp
 * screen. Each test launches a screen from another activity, uses next to build the activity that
 * was started, and polls with TestServer.waitFor until the server's reply has reached the views.
 * It then asserts on the visible text, adapter counts or the intents that were started. setUp
 * points every URL at the server before any screen is built, and logOut clears the user afterwards
 * so that no login carries over into the next test. View lookups such as shown, grid, click, page
 * and launch come from DecorCenterTest.
 */
package com.ixrinix;

import static com.ixrinix.DecorCenterTest.grid;
import static com.ixrinix.DecorCenterTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.miraria.control.CommonDialog;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ThemeJobsTest {
	/**
	 * Must run before any activity is built, because TestServer.start rewrites Setting.WebRoot and
	 * the CommonConfig URLs that the screens read.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void logOut() {
		// The logged-out review test depends on no user being left logged in by an earlier test.
		Setting.setUserInfo(null);
	}

	/** Builds the next activity of the given class that a started from. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		// getNextStartedActivity removes intents in start order, so intents of other classes are
		// skipped and lost. If no intent of class c was started, i becomes null and the class-name
		// check throws NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		while (!c.getName().equals(i.getComponent().getClassName())) i = shadowOf(a).getNextStartedActivity();
		// setup takes the activity through create, start, resume and visible, so its views exist
		// when this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * A bare activity that serves as the launcher, so the intents the go_ helpers start are
	 * recorded on its shadow.
	 */
	static Activity from() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Taps the sixth colour swatch (blue) of the themes tab's search page. */
	static DecorSearch blueSwatch() {
		DecorCenter a = DecorCenterTest.launch("2_null");
		// Pager item 2 of the center is the themes fragment, and its inner pager holds the search
		// page.
		DecorThemeFragment themes = (DecorThemeFragment) a.pagerAdapter.getItem(2);
		// The search page sits at index 3 in English and at index 4 in other languages.
		themes.viewPager.setCurrentItem(Setting.IsEnglish ? 3 : 4);
		shown(a);
		// The swatch is the first view inside the second child of labelColor, and clicking it
		// starts DecorSearch.
		DecorSearchFragment search = (DecorSearchFragment) ((DecorThemeFragment.ThemeFragmentAdapter) themes.viewPager.getAdapter()).searchFragment;
		((ViewGroup) search.labelColor.getChildAt(1)).getChildAt(0).performClick();
		return next(a, DecorSearch.class);
	}

	@Test
	public void colourSwatchFindsThemesOfThatColour() throws Exception {
		DecorSearch s = blueSwatch();
		// The search only shows "Metro Blue" after the server answers. The title must be the one
		// getFormatTitle builds for style "windows" and colour "Blue", and the grid must hold
		// exactly one entry.
		TestServer.waitFor(() -> shown(s).contains("Metro Blue"));
		assertTrue(shown(s).contains(DecorSearch.getFormatTitle(s, null, "windows", "Blue")));
		assertEquals(1, grid(s, s.getWindow().getDecorView()).getCount());
	}

	@Test
	@Config(qualifiers = "+zh")
	public void chineseColourSwatchFindsThemesOfThatColour() throws Exception {
		// Under the zh qualifier the colour reaches getFormatTitle as its Chinese name, while the
		// theme name the server returns stays the same.
		DecorSearch s = blueSwatch();
		TestServer.waitFor(() -> shown(s).contains("Metro Blue"));
		assertTrue(shown(s).contains(DecorSearch.getFormatTitle(s, null, "windows", "蓝")));
	}

	@Test
	public void loggedOutReviewAsksToLogInInsteadOfPosting() throws Exception {
		Activity from = from();
		DecorDetail.go_Detail(from, "3", "com.velneno.theme.favorstyle.forest");
		DecorDetail d = next(from, DecorDetail.class);
		// The title only fills in once the detail request returns, so the review button is not
		// tapped before then.
		TestServer.waitFor(() -> "Forest".equals(DecorScreensTest.text(d, R.id.detail_title)));
		d.findViewById(R.id.detail_add).performClick();
		// detail_add opens the comment screen for a result. receiveResult then hands back
		// RESULT_OK_DECORDETAIL with a "comment" extra, as if the user had written a review.
		Intent mood = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(mood, DecorDetail.RESULT_OK_DECORDETAIL, new Intent().putExtra("comment", "1_Leaves look fresh and green"));
		// No user is logged in, so instead of posting, a CommonDialog must show the need-login
		// text.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof CommonDialog && tip.isShowing());
		assertTrue(DecorScreensTest.has(tip.getWindow().getDecorView(), d.getString(R.string.ex_task_need_login)));
		DecorCenterTest.click(tip.getWindow().getDecorView(), Setting.GetText(d, "Confirm"));
		// Confirming the dialog must start a screen whose DECORCENTER_WHICH is 5. The default of 0
		// makes a missing extra fail the assertion.
		assertEquals(5, shadowOf(d).getNextStartedActivity().getIntExtra("DECORCENTER_WHICH", 0));
	}

	@Test
	public void myThemesListsAnInstalledStoreThemeUntilItIsUninstalled() throws Exception {
		Activity from = from();
		DecorSearch.go_Search(from, "windows", null, "metro", null);
		DecorSearch s = next(from, DecorSearch.class);
		TestServer.waitFor(() -> s.fragment.themeInfos.size() == 1);
		// The package name is taken from the server's search result, so the local list matches it
		// against a theme the store knows.
		String pkg = s.fragment.themeInfos.get(0).packageName;
		// The shadow package manager gets the package with a launcher activity and label "Metro
		// Blue", which is how DecorLocal sees an installed theme.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = "Metro Blue";
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		DecorLocal.go_Local(from, "windows");
		DecorLocal local = next(from, DecorLocal.class);
		TestServer.waitFor(() -> shown(local).contains("Metro Blue"));
		assertTrue(shown(local).contains("Metro Blue"));
		// Removing the package from the shadow manager alone does not notify the screen. The
		// ACTION_PACKAGE_REMOVED broadcast with a package: URI is what the open list is expected
		// to react to.
		pm.removePackage(pkg);
		local.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
		TestServer.waitFor(() -> !shown(local).contains("Metro Blue"));
		assertFalse(shown(local).contains("Metro Blue"));
		// After removal the grid still counts one cell.
		assertEquals(1, grid(local, local.getWindow().getDecorView()).getCount());
	}

	@Test
	@Config(qualifiers = "+zh")
	public void albumsAndSearchesOfTheOtherStyleListTheirThemes() throws Exception {
		DecorCenter a = DecorCenterTest.launch(null);
		DecorMobanFragment home = (DecorMobanFragment) a.pagerAdapter.getItem(0);
		// hotPagerAdapter stays null until the home page's server reply arrives.
		TestServer.waitFor(() -> home.hotPagerAdapter != null);
		// Scans the hot albums for the one keyed "flower". If there is none, get runs past the end
		// and throws IndexOutOfBoundsException. instantiateItem in a throwaway ViewPager yields
		// that album's view, and clicking it starts DecorSearch.
		int flowers = 0;
		while (!"flower".equals(home.hotPagerAdapter.items.get(flowers).key)) flowers++;
		((View) home.hotPagerAdapter.instantiateItem(new ViewPager(a), flowers)).performClick();
		DecorSearch s = next(a, DecorSearch.class);
		TestServer.waitFor(() -> shown(s).contains("Lavender"));
		assertTrue(shown(s).containsAll(java.util.Arrays.asList("Lavender", "Sunflower")));

		// A second search with style "android" and key "blue" must list only "Blue Sky", under the
		// title built for that key and style.
		DecorSearch.go_Search(a, "android", null, "blue", null);
		DecorSearch android = next(a, DecorSearch.class);
		TestServer.waitFor(() -> shown(android).contains("Blue Sky"));
		assertTrue(shown(android).contains(DecorSearch.getFormatTitle(android, "blue", "android", null)));
		assertEquals(1, grid(android, android.getWindow().getDecorView()).getCount());
	}

	@Test
	public void backToTheCenterOpensTheThemesPage() throws Exception {
		Activity from = from();
		// The key matches nothing and the action is "go_decorcenter". The search screen is
		// expected to finish by itself and start DecorCenter on pager page 2, inner page 3.
		DecorSearch.go_Search(from, "windows", null, "nothing like this", null, "go_decorcenter");
		DecorSearch s = next(from, DecorSearch.class);
		TestServer.waitFor(s::isFinishing);
		DecorCenter c = next(s, DecorCenter.class);
		assertEquals(2, DecorCenterTest.page(c));
		assertEquals(3, ((DecorThemeFragment) c.pagerAdapter.getItem(2)).viewPager.getCurrentItem());

		// The true flag sets DECORDETAIL_BACKCENTER, so finishing the detail must start
		// DecorCenter on page 2.
		DecorDetail.go_Detail(from, "4", "com.velneno.theme.favorstyle.nightcity", true);
		DecorDetail d = next(from, DecorDetail.class);
		d.finish();
		assertEquals(2, DecorCenterTest.page(next(d, DecorCenter.class)));
	}

	@Test
	public void installedFontsSitSideBySideWithoutOverlapping() throws Exception {
		Activity from = from();
		// DecorFontList separates entries with "$@" and the fields of each entry with "#$": name,
		// font path and preview URL. Two fonts are listed, yet the grid counts 3 cells.
		Setting.SetConfig(from, "DecorFontList", "Round Hand#$/fonts/round.ttf#$" + Setting.WebRoot + "r.png$@Bold Block#$/fonts/bold.ttf#$" + Setting.WebRoot + "b.png");
		DecorFontLocal.go_Local(from);
		DecorFontLocal local = next(from, DecorFontLocal.class);
		GridView fonts = grid(local, local.getWindow().getDecorView());
		assertEquals(3, fonts.getCount());
		// Compares each pair of neighbouring cells. Each cell must end inside the grid, and two
		// cells on the same row must not overlap.
		for (int i = 0; i + 1 < fonts.getChildCount(); i++) {
			View cell = fonts.getChildAt(i), right = fonts.getChildAt(i + 1);
			assertTrue(cell.getRight() <= fonts.getWidth());
			if (right.getTop() == cell.getTop()) assertTrue(cell.getRight() <= right.getLeft());
		}
	}

	@Test
	public void searchRecreatedAfterRotationShowsOneResultList() throws Exception {
		Activity from = from();
		DecorSearch.go_Search(from, "windows", null, "metro", null);
		// recreate rebuilds the activity as a rotation does. If a second result fragment were
		// added on recreation, R.id.content would hold 2 children instead of 1.
		ActivityController<DecorSearch> c = Robolectric.buildActivity(DecorSearch.class, shadowOf(from).getNextStartedActivity()).setup();
		c.recreate();
		DecorSearch s = c.get();
		TestServer.waitFor(() -> shown(s).contains("Metro Blue"));
		assertEquals(1, ((ViewGroup) s.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void diyStarterOpensTheCentersDiyPage() throws Exception {
		Activity from = from();
		StyleDiy.go_Activity(from, null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(DecorCenter.class.getName(), i.getComponent().getClassName());
		// The DIY starter is checked only through the intent it builds, which must open
		// DecorCenter on page 1.
		assertEquals(1, DecorCenterTest.page(DecorCenterTest.open(i)));
	}

	/** User names of the theme masters the stand-in ranks, in order. */
	static List<String> masters() throws Exception {
		List<String> out = new ArrayList<String>();
		// Reads every master from page 0 with page size 1000 and collects each UserName in
		// document order. The pattern stops at the first '<', so a name containing one is cut
		// short.
		Matcher m = Pattern.compile("<UserName>([^<]*)</UserName>").matcher(SettingTest.get("GetThemeMaster", "?page=0&pagesize=1000"));
		while (m.find()) out.add(m.group(1));
		return out;
	}

	/**
	 * Registers masters until the count is above 10 and not a multiple of 10. The fragment loads
	 * 10 first, so the last page comes back short. For example, 20 masters becomes 21 after one
	 * registration, whose last page holds 1.
	 */
	@Test
	public void mastersPullUpFetchesTheShortLastPageAgain() throws Exception {
		while (masters().size() <= 10 || masters().size() % 10 == 0) SettingTest.register("ixMaster" + masters().size(), "secret1");
		// No screen of the app hosts the masters list yet, so a plain FragmentActivity does.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DecorThemeMasterFrament f = new DecorThemeMasterFrament();
		// Runs the pending transaction at once so the fragment starts its first request before the
		// wait begins.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		TestServer.waitFor(() -> f.masterInfos.size() == 10);
		int n = masters().size();
		// Pulls up once per page until every master is held. held is copied on each pass because
		// the lambda needs an effectively final value.
		while (f.masterInfos.size() < n) {
			int held = f.masterInfos.size();
			pullUp(a, f.listView);
			TestServer.waitFor(() -> f.masterInfos.size() > held);
		}
		// One more master is added after the list is complete. The next pull must fetch the short
		// last page again and pick up the new name, and the final list must match the server's
		// order exactly.
		SettingTest.register("ixMaster" + n, "secret1");
		pullUp(a, f.listView);
		TestServer.waitFor(() -> f.masterInfos.size() == n + 1);
		List<String> shown = new ArrayList<String>();
		for (FriendInfoManage m : f.masterInfos) shown.add(m.getUserName());
		assertEquals(masters(), shown);
	}

	/**
	 * Scrolls to the last row and lays out. It then sends down, move and up events 50 ms apart,
	 * dragging 200 px upward from 10 px above the bottom edge, which the pull-to-refresh view
	 * takes as a pull at the end of the list.
	 */
	static void pullUp(Activity a, PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		DecorCenterTest.shown(a);
		long t = SystemClock.uptimeMillis();
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
	}
}
