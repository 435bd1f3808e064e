/*
 * Tests of the task center's screens: sign-in, mood, chat and exchanges, as a logged-in user with
 * 100 coins reaches them. logIn registers a random user, gives it a 100-coin task, stores its
 * login and restarts the app, waiting until the user reports those coins. Each test acts through a
 * screen, then checks both what the screen shows and what the server holds, read through reply.
 * logOut clears the static user and IsFromBackTaskCenter so later tests start clean.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miraria.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The task center's jobs against the server stand-in, as a logged-in user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
	private Setting app;
	private String me;

	@Before
	public void logIn() throws Exception {
		app = (Setting) RuntimeEnvironment.getApplication();
		TestServer.start();
		// A random suffix keeps the user distinct per test on the shared server.
		me = "task" + UUID.randomUUID().toString().substring(0, 6);
		SettingTest.register(me, "secret1");
		// A task worth 100 sets the coin balance the exchange and sign-in checks count from.
		SettingTest.post("AddTask", "UserName", me, "TaskName", "t", "Money", "100", "Guid", UUID.randomUUID().toString());
		SettingTest.storeLogin(me, "secret1");
		Setting.setUserInfo(null);
		app.onCreate();
		// Waits until the asynchronous login reports the 100 coins.
		TestServer.waitFor(() -> Setting.getUserInfo(app).mCurrentModou == 100);
	}

	@After
	public void logOut() {
		Setting.setUserInfo(null);
		Setting.IsFromBackTaskCenter = null; // the mood screen leaves it for the task page
	}

	/** A reply of the server stand-in, as text. */
	private String reply(String tool, String query) throws Exception {
		// query is appended after UserName, so it must start with "&" or be empty.
		return SettingTest.get(tool, "?UserName=" + me + query);
	}

	@Test
	public void signInWithoutAnEmojiPostsTodaysEntryAndListsIt() throws Exception {
		DecorTaskSignInActivity a = Robolectric.buildActivity(DecorTaskSignInActivity.class).setup().get();
		// The condition never holds, so this waits out TestServer.waitFor's full span, letting the
		// screen's first loads settle before typing.
		TestServer.waitFor(() -> false);
		((EditText) a.findViewById(R.id.signin_edit)).setText("Signing in again, a fine day");
		a.findViewById(R.id.btn_send).performClick();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.signin_listview_detail)).getRefreshableView();
		// Waits for more than one row with my entry first, so the new sign-in has been listed.
		TestServer.waitFor(() -> list.getAdapter().getCount() > 1 && ((SignInInfo) list.getAdapter().getItem(0)).getUserName().equals(me));
		assertEquals(me, ((SignInInfo) list.getAdapter().getItem(0)).getUserName());
		// With no emoji chosen the custom sign-in view stays hidden.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.custom_signin).getVisibility());
		// Signing in raises coins from 100 to 110 on the server.
		assertTrue(reply("GetUserDetail", "").contains("<Modou>110</Modou>"));
	}

	@Test
	public void moodIsPostedAsTask() throws Exception {
		DecorTaskMoodActivity a = Robolectric.buildActivity(DecorTaskMoodActivity.class).setup().get();
		((EditText) a.findViewById(R.id.mood_msg_edit)).setText("Blue skies and a new theme");
		a.findViewById(R.id.btn_send).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.published_comment_success), ShadowToast.getTextOfLatestToast());
		// The mood must appear in the server's recent feed for this user.
		assertTrue(reply("GetUserRecently", "").contains("Blue skies and a new theme"));
	}

	@Test
	public void chatMessageIsSentAndShownOnReopen() throws Exception {
		Intent intent = new Intent(app, DecorTaskChatActivity.class).putExtra("userName", me)
				.putExtra("talkerName", "lily").putExtra("talkerNickName", "Lily").putExtra("filePath", "");
		// Loads the chat faces before the screen is built.
		ChatFaceConversionUtil.getInstace().getFileText(app, 18, false, Setting.chatFile);
		ActivityController<DecorTaskChatActivity> first = Robolectric.buildActivity(DecorTaskChatActivity.class, intent).setup();
		DecorTaskChatActivity a = first.get();
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("Hello Lily [Happy]");
		a.findViewById(R.id.btn_send).performClick();
		// Waits on the server record, not the screen, so the message is known to be stored.
		TestServer.waitFor(() -> reply("GetUserTalkRecord", "&TalkerName=lily").contains("Hello Lily [Happy]"));
		first.pause(); // a chat left stops checking for new messages, so none outlives the test
		ActivityController<DecorTaskChatActivity> second = Robolectric.buildActivity(DecorTaskChatActivity.class, intent).setup();
		DecorTaskChatActivity again = second.get();
		ListView list = ((PullToRefreshListView) again.findViewById(R.id.listview)).getRefreshableView();
		// The reopened chat loads the stored history from the server.
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		second.pause();
		assertEquals("Hello Lily [Happy]", ((ChatMsgEntity) list.getAdapter().getItem(0)).getText());
	}

	@Test
	public void exchangeFromMyExchangesSpendsCoins() throws Exception {
		// Seeds one exchange of good 4 so My exchanges has a row to open.
		SettingTest.post("ExchangeGoods", "UserName", me, "ID", "4");
		Intent mine = new Intent(app, DecorMineMainActivity.class).putExtra("fragment", "ProductFragment").putExtra("username", me);
		DecorMineMainActivity a = Robolectric.buildActivity(DecorMineMainActivity.class, mine).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.product_listView)).getRefreshableView();
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Clicks row 0 with no row view, which starts ProductDetail.
		list.performItemClick(null, 0, 0);
		ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.immediately_convert).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.example_exchange_success), ShadowToast.getTextOfLatestToast());
		// Coins fall from 100 to 60 across the seeded exchange and the one made here.
		assertTrue(reply("GetUserDetail", "").contains("<Modou>60</Modou>"));
	}

	@Test
	public void myExchangesListOnlyMyGoodsAfterTheScreenIsRecreated() throws Exception {
		SettingTest.post("ExchangeGoods", "UserName", me, "ID", "4");
		Intent mine = new Intent(app, DecorMineMainActivity.class).putExtra("fragment", "ProductFragment").putExtra("username", me);
		// recreate rebuilds the page as the system would, so content may hold more than one
		// product page.
		DecorMineMainActivity a = Robolectric.buildActivity(DecorMineMainActivity.class, mine).setup().recreate().get();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.content);
		TestServer.waitFor(() -> {
			for (int i = 0; i < content.getChildCount(); i++) {
				// Any page still empty means its load has not come yet.
				if (products(content.getChildAt(i)).getCount() == 0) return false;
			}
			return true;
		});
		for (int i = 0; i < content.getChildCount(); i++) {
			// Each page must list exactly the one good this user exchanged.
			assertEquals(1, products(content.getChildAt(i)).getCount());
		}
	}

	/** The goods listed by the product page whose view is given. */
	private static ListAdapter products(View page) {
		// Reads the adapter of the list wrapped by the page's PullToRefreshListView.
		return ((PullToRefreshListView) page.findViewById(R.id.product_listView)).getRefreshableView().getAdapter();
	}
}
