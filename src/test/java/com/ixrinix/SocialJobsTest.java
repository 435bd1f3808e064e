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
		String name = "soc" + UUID.randomUUID().toString().substring(0, 6);
		SettingTest.register(name, "secret1");
		return name;
	}

	private void logIn() throws Exception {
		SettingTest.storeLogin(me, "secret1");
		Setting.setUserInfo(null);
		app.onCreate();
		TestServer.waitFor(() -> Setting.isLogined(app));
	}

	/** A page of DecorMineMainActivity, opened as the "Mine" rows open it. */
	private static DecorMineMainActivity mine(String fragment, String user, boolean self) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorMineMainActivity.class)
				.putExtra("fragment", fragment).putExtra("username", user).putExtra("isSelf", self);
		return Robolectric.buildActivity(DecorMineMainActivity.class, intent).setup().get();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static ActivityController<DecorTaskChatActivity> chat(String me, String talker) {
		ChatFaceConversionUtil.getInstace().getFileText(RuntimeEnvironment.getApplication(), 18, false, Setting.chatFile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorTaskChatActivity.class).putExtra("userName", me)
				.putExtra("talkerName", talker).putExtra("talkerNickName", "").putExtra("filePath", "");
		return Robolectric.buildActivity(DecorTaskChatActivity.class, intent).setup();
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private String talk(String talker) throws Exception {
		return SettingTest.get("GetUserTalkRecord", "?UserName=" + me + "&TalkerName=" + talker);
	}

	@Test
	public void pokeFromAnotherUsersFriendsIsSentAsMeAndReadsRightInMessages() throws Exception {
		logIn();
		String owner = newUser(), pal = newUser();
		SettingTest.post("AddFriends", "UserName", owner, "FriendName", pal);
		DecorMineMainActivity page = mine("DecorTaskFriendsFrament", owner, false);
		ListView friends = list(page, R.id.listView_friend);
		TestServer.waitFor(() -> friends.getCount() > 0);
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.frame).performClick();
		ShakeHimActivity poke = Robolectric.buildActivity(ShakeHimActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) poke.findViewById(R.id.editText_chat)).setText("Hello Cat [Hug]");
		poke.findViewById(R.id.shake_send).performClick();
		TestServer.waitFor(poke::isFinishing);
		ListView messages = list(mine("DecorTaskMessageFrament", pal, true), R.id.listView_message);
		TestServer.waitFor(() -> messages.getCount() > 0);
		assertEquals(me, ((MessageManager) messages.getAdapter().getItem(0)).getUserName());
		TextView content = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_content);
		assertEquals("@" + pal + "Hello Cat [Hug]", content.getText().toString());
	}

	@Test
	public void addFriendSaysFriendOnlyOnceAdded() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		for (boolean loggedIn : new boolean[] { false, true }) {
			if (loggedIn) logIn();
			DecorTaskFriends.go_Activity(from, newUser(), Setting.getUserInfo(app).mUserName);
			DecorTaskFriends page = Robolectric.buildActivity(DecorTaskFriends.class, shadowOf(from).getNextStartedActivity()).setup().get();
			TestServer.waitFor(() -> page.findViewById(R.id.add_panel) != null);
			page.findViewById(R.id.add_panel).performClick();
			TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			TextView label = (TextView) page.findViewById(R.id.add_friend_label);
			assertEquals(app.getString(loggedIn ? R.string.new_task_app_addfriend2 : R.string.new_task_app_addfriend1), label.getText().toString());
			assertEquals(loggedIn ? app.getString(R.string.ctr_success, app.getString(R.string.new_task_app_addfriend1))
					: app.getString(R.string.ex_task_need_login), ShadowToast.getTextOfLatestToast());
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
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(0)).getStatus() == 1);
		SettingTest.register(pal, "secret1");
		send(c.get(), "Hello");
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(1)).getStatus() == 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_resend).performClick();
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(0)).getStatus() == 0);
		c.pause();
		assertTrue(talk(pal).contains("Are you there?"));
	}

	@Test
	public void chatHoldingAFullPageStillShowsNewMessagesOnceAfterTheScreenIsLeftAndReopened() throws Exception {
		logIn();
		String pal = newUser();
		for (int i = 0; i < 11; i++) SettingTest.post("SendMesssage", "UserName", pal, "TalkerName", me, "Message", "Note " + i);
		ActivityController<DecorTaskChatActivity> c = chat(me, pal);
		ListView list = list(c.get(), R.id.listview);
		TestServer.waitFor(() -> list.getCount() == 10);
		c.pause().stop().restart().start().resume();
		send(c.get(), "Mine");
		TestServer.waitFor(() -> ((ChatMsgEntity) list.getAdapter().getItem(10)).getStatus() == 0);
		SettingTest.post("SendMesssage", "UserName", pal, "TalkerName", me, "Message", "Still there?");
		TestServer.waitFor(() -> list.getCount() > 11); // the first check comes 5 s after the screen shows
		c.pause();
		assertEquals(12, list.getCount());
		assertEquals("Note 1", ((ChatMsgEntity) list.getAdapter().getItem(0)).getText());
		assertEquals("Mine", ((ChatMsgEntity) list.getAdapter().getItem(10)).getText());
		assertEquals("Still there?", ((ChatMsgEntity) list.getAdapter().getItem(11)).getText());
	}

	@Test
	public void emptyRecentPageSaysSo() throws Exception {
		DecorMineMainActivity a = mine("DecorTaskRecentlyFrament", me, true);
		String none = a.getString(R.string.no_recent);
		TestServer.waitFor(() -> DecorCenterTest.shown(a).contains(none));
		assertTrue(DecorCenterTest.shown(a).contains(none));
	}

	@Test
	public void messagesPullUpLoadsTheNextPage() throws Exception {
		for (int i = 0; i < 21; i++) SettingTest.post("SendMesssage", "UserName", "tom", "TalkerName", me, "Message", "Note " + i);
		DecorMineMainActivity a = mine("DecorTaskMessageFrament", me, true);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listView_message);
		ListView list = pull.getRefreshableView();
		TestServer.waitFor(() -> list.getCount() == 20);
		list.setSelection(19);
		DecorCenterTest.shown(a); // lays the list out at its end
		long t = SystemClock.uptimeMillis();
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
		TestServer.waitFor(() -> list.getCount() == 21);
		assertEquals(21, list.getCount());
	}

	@Test
	public void messageEndingInPercentShowsInMessages() throws Exception {
		SettingTest.post("SendMesssage", "UserName", "tom", "TalkerName", me, "Message", "Theme done 100%");
		ListView messages = list(mine("DecorTaskMessageFrament", me, true), R.id.listView_message);
		TestServer.waitFor(() -> messages.getCount() > 0);
		TextView content = (TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.msg_content);
		assertEquals("Theme done 100", content.getText().toString());
	}

	@Test
	public void onlyTheMessageNoticeOnPostsNoNewThemeNotice() throws Exception {
		logIn();
		ListView rows = (ListView) mine("SettingFragment", me, true).findViewById(R.id.setting_listView);
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ServiceController<NotifyService> service = null;
		for (int row = 0; row < 2; row++) { // the message notice, then the new-theme notice switched on
			rows.getAdapter().getView(row, null, rows).performClick();
			Intent start = shadowOf(app).getNextStartedService();
			service = service == null ? Robolectric.buildService(NotifyService.class, start).create() : service.withIntent(start);
			service.startCommand(0, row + 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the theme check runs 3 s after a start
			long until = System.currentTimeMillis() + 2000;
			TestServer.waitFor(() -> notices.size() > 0 || System.currentTimeMillis() > until);
			assertEquals(row, notices.size());
		}
		assertNotNull(notices.getNotification(10221)); // the new-theme notice
	}
}
