/*
 * Runs the account screens under Robolectric against TestServer: most tests first register a fresh
 * user through SettingTest and store its login, then open AccountSetting or
 * PasswordModifyActivity, tap rows or buttons, and wait with TestServer.waitFor until the server's
 * reply shows. Tests run in name order, and the after-step clears the in-memory user so no login
 * carries into the next test.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinix.app.adapter.CommItemAdapter;
import com.ixrinix.app.component.AccountSetting;
import com.ixrinix.app.component.PasswordModifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The account screen's jobs against the server stand-in, as a new user tries them. The log-out
 * test runs last: the main screen it opens leaves image loads queued ahead of later requests.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w480dp-h800dp")
public class AccountJobsTest {
	private Setting app;

	@Before
	public void setUp() throws Exception {
		app = (Setting) RuntimeEnvironment.getApplication();
		TestServer.start();
	}

	@After
	public void logOut() {
		Setting.setUserInfo(null);
	}

	/** Registers a new user and stores the login as the app does; returns the name. */
	private String logIn(String password) throws Exception {
		// The first six characters of a random UUID make the name unique per test, e.g. acc3f9a1c,
		// so each test gets its own account on the server.
		String me = "acc" + UUID.randomUUID().toString().substring(0, 6);
		SettingTest.register(me, password);
		SettingTest.storeLogin(me, password);
		// Clears the in-memory user, leaving only the stored login behind.
		Setting.setUserInfo(null);
		return me;
	}

	/** Taps the account row with the given index and returns the dialog it opens. */
	private static Dialog tap(AccountSetting a, int index) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are matched by the Item's mIndex, not by list position, so rows that are not
			// Items do not shift the count; if nothing matches, no click happens and an older
			// dialog may be returned.
			if (item instanceof CommItemAdapter.Item && ((CommItemAdapter.Item) item).mIndex == index) list.performItemClick(null, i, i);
		}
		return ShadowDialog.getLatestDialog();
	}

	/** The dialogs are dark: their texts must be light to read. */
	private static void assertLight(TextView t) {
		assertNotNull("text not shown", t);
		// Color.luminance runs from 0 to 1, so white text (1.0) passes and black text (0.0) fails
		// the 0.5 cut.
		assertTrue(t.getText() + " is dark", Color.luminance(t.getCurrentTextColor()) > 0.5f);
	}

	@Test
	public void changedTwelveCharacterPasswordLogsInOnTheNextStart() throws Exception {
		String me = logIn("twelve12char");
		// A nickname set now shows, after the restart below, that the reloaded user came from the
		// server.
		SettingTest.post("UpdateUserInfo", "UserName", me, "NickName", "Pat");
		PasswordModifyActivity a = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.p_0).findViewById(R.id.input)).setText("twelve12char");
		((EditText) a.findViewById(R.id.p_1).findViewById(R.id.input)).setText("eleven11chr");
		((EditText) a.findViewById(R.id.p_2).findViewById(R.id.input)).setText("eleven11chr");
		a.findViewById(R.id.button).performClick();
		TestServer.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		// Dropping the user and rerunning the application's onCreate acts as a cold start, with
		// only the stored login, now the eleven-character password, to go on.
		Setting.setUserInfo(null);
		app.onCreate();
		TestServer.waitFor(() -> "Pat".equals(Setting.getUserInfo(app).mNickName));
		assertEquals("Pat", Setting.getUserInfo(app).mNickName);
	}

	@Test
	public void logOutLeavesTheTasksPageCountingThePeopleWhoJoined() throws Exception {
		logIn("secret1");
		// Waits until the user's people count has arrived from the server before the screen opens.
		TestServer.waitFor(() -> Setting.getUserInfo(app).mPeopleCount > 0);
		AccountSetting a = Robolectric.buildActivity(AccountSetting.class).setup().get();
		// Row 11 opens the log-out dialog, and its Confirm button carries out the log-out.
		DecorCenterTest.click(tap(a, 11).getWindow().getDecorView(), a.getString(R.string.Confirm));
		assertFalse(Setting.isLogined(app));
		DecorCenter c = DecorCenterTest.open(shadowOf(a).getNextStartedActivity());
		DecorCenterTest.tab(c, 5);
		// Pulls the digits out of the Count element; (?s) lets .* span line breaks, and with no
		// Count element the reply stays whole, so the check below fails.
		String count = SettingTest.get("GetUserCount", "").replaceAll("(?s).*<Count>(\\d+)</Count>.*", "$1");
		String many = DecorScreensTest.text(c, R.id.many);
		assertTrue(many, many.startsWith(count + c.getString(R.string.comm_people)));
	}

	@Test
	public void avatarPickThatWritesNoImageLeavesNothingToSave() throws Exception {
		logIn("secret1");
		// Writes an 8x8 PNG into the crop file beforehand, so a pick that writes nothing meets
		// this older image rather than an empty file.
		FileOutputStream old = new FileOutputStream(new File(Setting.decorCachePath, "wallpaper_temp.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, old);
		old.close(); // an image left by an earlier crop
		AccountSetting a = Robolectric.buildActivity(AccountSetting.class).setup().get();
		tap(a, 0).findViewById(R.id.flcomm_photo).performClick();
		// Returns OK with an empty Intent: the picker reports success but hands back no image.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		a.onBackPressed();
		// Finishing on the first back press shows that nothing was taken as a change to save.
		assertTrue(a.isFinishing());
	}

	@Test
	public void birthdayAndLogOutDialogsFitAndReadOnTheDarkDialog() throws Exception {
		AccountSetting a = Robolectric.buildActivity(AccountSetting.class).setup().get();
		View date = tap(a, 7).getWindow().getDecorView();
		assertLight(DecorScreensTest.find(date, "Please choose"));
		assertLight((TextView) date.findViewById(R.id.wheel_day).findViewById(R.id.text));
		View exit = tap(a, 11).getWindow().getDecorView();
		assertLight(DecorScreensTest.find(exit, a.getString(R.string.Tips)));
		assertLight(DecorScreensTest.find(exit, a.getString(R.string.comm_account_exit)));
	}
}
