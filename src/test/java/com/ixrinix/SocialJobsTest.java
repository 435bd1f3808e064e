/*
 * Tests of friends, messages, chat, poke and notices, driven through the real screens against the
 * test server. setUp starts TestServer and registers a fresh random user, me. Tests seed server
 * data with SettingTest.post, open DecorMineMainActivity pages through mine(), and poll with
 * TestServer.waitFor because each page loads asynchronously. logIn is optional per test; logOut
 * clears the static user after each one. dragUp and pullUp make raw touch drags so the
 * pull-to-refresh lists ask for their next page as a finger would.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miraria.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** Friends, messages, chat, poke and notices as a new user tries them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	private Setting app;
	private String me;

	@Before
	public void setUp() throws Exception {
		app = (Setting) RuntimeEnvironment.getApplication();
		TestServer.start();
		me = newUser();
	}

	@After
	public void logOut() {
		Setting.setUserInfo(null);
	}

	private static String newUser() throws Exception {
		// Six characters of a random UUID keep names distinct across tests sharing one server.
		String name = "soc" + UUID.randomUUID().toString().substring(0, 6);
		SettingTest.register(name, "secret1");
		return name;
	}

	private void logIn() throws Exception {
		SettingTest.storeLogin(me, "secret1");
		Setting.setUserInfo(null);
		app.onCreate();
		// The login runs asynchronously, so the test waits until isLogined reports it.
		TestServer.waitFor(() -> Setting.isLogined(app));
	}

	/** A page of DecorMineMainActivity, opened as the "Mine" rows open it. */
	private static DecorMineMainActivity mine(String fragment, String user, boolean self) {
		// The extras pick the page ("fragment"), whose data it shows ("username"), and whether
		// that user is the viewer ("isSelf").
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorMineMainActivity.class)
				.putExtra("fragment", fragment).putExtra("username", user).putExtra("isSelf", self);
		// setup drives create, start and resume, so the page begins loading at once.
		return Robolectric.buildActivity(DecorMineMainActivity.class, intent).setup().get();
	}

	private static ListView list(Activity a, int id) {
		// Rows live in the ListView that PullToRefreshListView wraps, not in the wrapper itself.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static ActivityController<DecorTaskChatActivity> chat(String me, String talker) {
		// Loads Setting.chatFile into the face conversion util before the chat screen is built, as
		// TaskScreensTest does too.
		ChatFaceConversionUtil.getInstace().getFileText(RuntimeEnvironment.getApplication(), 18, false, Setting.chatFile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorTaskChatActivity.class).putExtra("userName", me)
				.putExtra("talkerName", talker).putExtra("talkerNickName", "").putExtra("filePath", "");
		// The controller is returned rather than the activity so tests can pause or restart the
		// screen later.
		return Robolectric.buildActivity(DecorTaskChatActivity.class, intent).setup();
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** A finger drawn 200 px up the list from near its bottom. */
	private static void dragUp(PullToRefreshListView pull) {
		long t = SystemClock.uptimeMillis();
		// Starts at the horizontal middle, 10 px above the bottom edge.
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, 25 ms apart, each 50 px higher than the last: y-50 through y-200.
		for (int i = 1; i <= 4; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE, x, y - 50 * i, 0));
		// Lifts at y-200, 125 ms after the press, ending the 200 px drag.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 125, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/** Drags the list up from its last row, as a user asks for the next page. */
	private static void pullUp(Activity a, PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Moving to the last row puts the list at its end, where an upward drag asks for the next
		// page.
		list.setSelection(list.getCount() - 1);
		DecorCenterTest.shown(a); // lays the list out at its end
		dragUp(pull);
	}

	private static void act(String user, String text) throws Exception {
		// Money 0 leaves coins unchanged; the TaskDesc text is what the recent feed shows.
		SettingTest.post("AddTask", "UserName", user, "TaskName", "t", "TaskDesc", text, "Money", "0", "Guid", UUID.randomUUID().toString());
		Thread.sleep(2); // each activity gets its own time
	}

	private String talk(String talker) throws Exception {
		// The raw talk record between me and talker, as the server stores it.
		return SettingTest.get("GetUserTalkRecord", "?UserName=" + me + "&TalkerName=" + talker);
	}

	@Test
	public void pokeFromAnotherUsersFriendsIsSentAsMeAndReadsRightInMessages() throws Exception {
		logIn();
		// Two more users: owner, whose friends page is opened, and pal, who receives the poke.
		String owner = newUser(), pal = newUser();
		SettingTest.post("AddFriends", "UserName", owner, "FriendName", pal);
		// isSelf false views the owner's friends page as the logged-in user me.
		DecorMineMainActivity page = mine("DecorTaskFriendsFrament", owner, false);
		ListView friends = list(page, R.id.listView_friend);
		TestServer.waitFor(() -> friends.getCount() > 0);
		// The click goes to the frame view inside row 0's view as the adapter builds it, and it
		// starts the poke screen.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.frame).performClick();
		// The intent the friends page started is used to build ShakeHimActivity.
		ShakeHimActivity poke = Robolectric.buildActivity(ShakeHimActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) poke.findViewById(R.id.editText_chat)).setText("Hello Cat [Hug]");
		poke.findViewById(R.id.shake_send).performClick();
		// Sending finishes the poke screen, so isFinishing marks the send as done.
		TestServer.waitFor(poke::isFinishing);
		ListView messages = list(mine("DecorTaskMessageFrament", pal, true), R.id.listView_message);
		TestServer.waitFor(() -> messages.getCount() > 0);
		// The sender must be me, the logged-in user, not owner, whose friends page it came from.
		assertEquals(me, ((MessageManager) messages.getAdapter().getItem(0)).getUserName());
		TextView content = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_content);
		// The message reads with "@" and the pal's name before the typed text, the face code left
		// as typed.
		assertEquals("@" + pal + "Hello Cat [Hug]", content.getText().toString());
	}

	@Test
	public void addFriendSaysFriendOnlyOnceAdded() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The first pass runs logged out; the second logs in, then repeats the same steps.
		for (boolean loggedIn : new boolean[] { false, true }) {
			if (loggedIn) logIn();
			DecorTaskFriends.go_Activity(from, newUser(), Setting.getUserInfo(app).mUserName);
			DecorTaskFriends page = Robolectric.buildActivity(DecorTaskFriends.class, shadowOf(from).getNextStartedActivity()).setup().get();
			// The add panel appears only once the page's data has loaded.
			TestServer.waitFor(() -> page.findViewById(R.id.add_panel) != null);
			page.findViewById(R.id.add_panel).performClick();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			TextView label = (TextView) page.findViewById(R.id.add_friend_label);
			// Logged in, the label turns to addfriend2 and the toast reports success; logged out,
			// the label stays addfriend1 and the toast asks for a login.
			assertEquals(app.getString(loggedIn ? R.string.new_task_app_addfriend2 : R.string.new_task_app_addfriend1), label.getText().toString());
			assertEquals(loggedIn ? app.getString(R.string.ctr_success, app.getString(R.string.new_task_app_addfriend1))
					: app.getString(R.string.ex_task_need_login), ShadowToast.getTextOfLatestToast());
			// Resetting lets the next pass wait for its own toast, not this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void chatResendsTheFailedMessageItself() throws Exception {
		logIn();
		String pal = "soc" + UUID.randomUUID().toString().substring(0, 6); // not registered yet: sending fails
		ActivityController<DecorTaskChatActivity> c = chat(me, pal);
		ListView list = list(c.get(), R.id.listview);
		send(c.get(), "Are you there?");
		// In these waits status 1 marks a failed send and 0 a sent one.
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(0)).getStatus() == 1);
		SettingTest.register(pal, "secret1");
		// A second message that goes through shows the server now accepts pal before the old one
		// is resent.
		send(c.get(), "Hello");
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(1)).getStatus() == 0);
		// The resend icon of row 0 sends that same failed entry again rather than adding a new
		// row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_resend).performClick();
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(0)).getStatus() == 0);
		c.pause();
		// The server's record must now hold the first text.
		assertTrue(talk(pal).contains("Are you there?"));
	}

	@Test
	public void chatHoldingAFullPageStillShowsNewMessagesOnceAfterTheScreenIsLeftAndReopened() throws Exception {
		logIn();
		String pal = newUser();
		// Eleven incoming notes, Note 0 to Note 10; the chat shows one page of 10, leaving out
		// Note 0.
		for (int i = 0; i < 11; i++) SettingTest.post("SendMesssage", "UserName", pal, "TalkerName", me, "Message", "Note " + i);
		ActivityController<DecorTaskChatActivity> c = chat(me, pal);
		ListView list = list(c.get(), R.id.listview);
		TestServer.waitFor(() -> list.getCount() == 10);
		// The screen is left and reopened through a full lifecycle before anything new is sent.
		c.pause().stop().restart().start().resume();
		send(c.get(), "Mine");
		// Row 10 is the message sent here, after the ten loaded notes.
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(10)).getStatus() == 0);
		SettingTest.post("SendMesssage", "UserName", pal, "TalkerName", me, "Message", "Still there?");
		TestServer.waitFor(() -> list.getCount() > 11); // the first check comes 5 s after the screen shows
		c.pause();
		// 12 rows: Notes 1 to 10, then Mine, then Still there?, with no row repeated after the
		// reopen.
		assertEquals(12, list.getCount());
		assertEquals("Note 1", ((ChatMsgEntity) list.getAdapter().getItem(0)).getText());
		// getMsgType is true for row 0, which came from pal.
		assertTrue(((ChatMsgEntity) list.getAdapter().getItem(0)).getMsgType());
		assertEquals("Mine", ((ChatMsgEntity) list.getAdapter().getItem(10)).getText());
		assertEquals("Still there?", ((ChatMsgEntity) list.getAdapter().getItem(11)).getText());
	}

	@Test
	public void emptyRecentPageSaysSo() throws Exception {
		DecorMineMainActivity a = mine("DecorTaskRecentlyFrament", me, true);
		String none = a.getString(R.string.no_recent);
		// DecorCenterTest.shown collects the texts on screen; the empty page's no_recent text must
		// appear once loading is done.
		TestServer.waitFor(() -> DecorCenterTest.shown(a).contains(none));
		assertTrue(DecorCenterTest.shown(a).contains(none));
	}

	@Test
	public void messagesPullUpLoadsTheNextPage() throws Exception {
		// 21 messages, one more than the first page of 20, so only a pull-up can show the last
		// one.
		for (int i = 0; i < 21; i++) SettingTest.post("SendMesssage", "UserName", "tom", "TalkerName", me, "Message", "Note " + i);
		DecorMineMainActivity a = mine("DecorTaskMessageFrament", me, true);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listView_message);
		ListView list = pull.getRefreshableView();
		TestServer.waitFor(() -> list.getCount() == 20);
		pullUp(a, pull);
		TestServer.waitFor(() -> list.getCount() == 21);
		assertEquals(21, list.getCount());
	}

	@Test
	public void recentPullUpAfterAShortPageFetchesThatPageAgainAndKeepsTheNewestRows() throws Exception {
		String pal = newUser();
		// Seven pal rows first, then 13 of mine; act spaces them in time, so their order is fixed.
		for (int i = 0; i < 7; i++) act(pal, "Pal " + i);
		for (int i = 0; i < 13; i++) act(me, "Mine " + i);
		DecorMineMainActivity a = mine("DecorTaskRecentlyFrament", me, true);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.recently_listview_detail);
		ListView list = pull.getRefreshableView();
		// The first page holds my ten newest rows.
		TestServer.waitFor(() -> list.getCount() == 10);
		pullUp(a, pull);
		// The second page is short: only the remaining 3 rows, making 13.
		TestServer.waitFor(() -> list.getCount() == 13);
		SettingTest.post("AddFriends", "UserName", me, "FriendName", pal); // the pal's older rows join the end of the feed
		// The page after the short one is fetched again. Rows 0 to 12 stay Mine 12 down to Mine 0,
		// and rows 13 to 19 add Pal 6 down to Pal 0, making 20.
		pullUp(a, pull);
		TestServer.waitFor(() -> list.getCount() == 20);
		assertEquals(20, list.getCount());
		assertEquals("Mine 12", ((SignInInfo) list.getAdapter().getItem(0)).getMessage());
		assertEquals("Mine 0", ((SignInInfo) list.getAdapter().getItem(12)).getMessage());
		assertEquals("Pal 0", ((SignInInfo) list.getAdapter().getItem(19)).getMessage());
	}

	@Test
	public void listsScrolledWhileAPullDownIsUnderwayKeepTheirRows() throws Exception {
		// Each pass adds a messaging, befriended user and a mood of mine, so all three pages have
		// exactly 10 rows.
		for (int i = 0; i < 10; i++) {
			String pal = newUser();
			SettingTest.post("SendMesssage", "UserName", pal, "TalkerName", me, "Message", "Hi");
			SettingTest.post("AddFriends", "UserName", me, "FriendName", pal);
			act(me, "Mood");
		}
		String[] pages = { "DecorTaskMessageFrament", "DecorTaskFriendsFrament", "DecorTaskRecentlyFrament" };
		int[] lists = { R.id.listView_message, R.id.listView_friend, R.id.recently_listview_detail };
		for (int i = 0; i < pages.length; i++) {
			DecorMineMainActivity a = mine(pages[i], me, true);
			PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(lists[i]);
			ListView list = pull.getRefreshableView();
			TestServer.waitFor(() -> list.getCount() == 10);
			// Lays the page out so the drag below lands on a sized list.
			DecorCenterTest.shown(a);
			// setRefreshing starts a pull-down refresh, whose reply the upward drag then races.
			pull.setRefreshing();
			dragUp(pull); // before the new first page has come
			// After both requests settle the list must still hold exactly its 10 rows, neither
			// lost nor doubled.
			TestServer.waitFor(() -> list.getCount() == 10);
			assertEquals(pages[i], 10, list.getCount());
		}
	}

	@Test
	public void pagesOfAUserSurviveTheirScreenBeingRecreated() throws Exception {
		SettingTest.post("SendMesssage", "UserName", "tom", "TalkerName", me, "Message", "Hi");
		SettingTest.post("AddFriends", "UserName", me, "FriendName", "tom");
		act(me, "Mood");
		String[][] pages = { { "DecorTaskMessageFrament", "Hi" }, { "DecorTaskRecentlyFrament", "Mood" }, { "DecorTaskFriendsFrament", "Tom" },
				{ "DecorTaskThemeFrament", app.getString(R.string.make_task_app_themes, 0) } };
		for (String[] p : pages) {
			Intent intent = new Intent(app, DecorMineMainActivity.class).putExtra("fragment", p[0]).putExtra("username", me);
			// A turn of the phone: the system makes the page again with its empty constructor.
			DecorMineMainActivity a = Robolectric.buildActivity(DecorMineMainActivity.class, intent).setup().recreate().get();
			TestServer.waitFor(() -> DecorCenterTest.shown(a).contains(p[1]));
			assertTrue(p[0], DecorCenterTest.shown(a).contains(p[1]));
		}
	}

	@Test
	public void messageEndingInPercentShowsInMessages() throws Exception {
		// The message's last character is "%".
		SettingTest.post("SendMesssage", "UserName", "tom", "TalkerName", me, "Message", "Theme done 100%");
		ListView messages = list(mine("DecorTaskMessageFrament", me, true), R.id.listView_message);
		TestServer.waitFor(() -> messages.getCount() > 0);
		TextView content = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_content);
		// The shown text drops the trailing "%".
		assertEquals("Theme done 100", content.getText().toString());
	}

	@Test
	public void onlyTheMessageNoticeOnPostsNoNewThemeNotice() throws Exception {
		logIn();
		ListView rows = (ListView) mine("SettingFragment", me, true).findViewById(R.id.setting_listView);
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<NotifyService> service = null;
		for (int row = 0; row < 2; row++) { // the message notice, then the new-theme notice switched on
			// Clicking a setting row starts NotifyService with an intent, read back from the
			// shadow.
			rows.getAdapter().getView(row, null, rows).performClick();
			Intent start = shadowOf(app).getNextStartedService();
			// The service is created on the first pass; the second reuses it with the new intent.
			service = service == null ? Robolectric.buildService(NotifyService.class, start).create() : service.withIntent(start);
			// Start ids 1 and 2, one per row clicked.
			service.startCommand(0, row + 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the theme check runs 3 s after a start
			// Waits up to 2 s of wall time for a notice, so the pass where none is due does not
			// hang.
			long until = System.currentTimeMillis() + 2000;
			TestServer.waitFor(() -> notices.size() > 0 || System.currentTimeMillis() > until);
			// No notice after the first row, one after the second.
			assertEquals(row, notices.size());
		}
		assertNotNull(notices.getNotification(10221)); // the new-theme notice
	}
}
