/*
 * Robolectric tests of the Setting application: logging in at start from a stored login, switching
 * the login file and URLs when the locale changes, and the coin thresholds for user levels. The
 * static helpers post, get, register and storeLogin are shared with the other test classes. They
 * seed the test server over HTTP and plant credentials before app.onCreate runs. Tests that call
 * onCreate start TestServer first and poll with TestServer.waitFor, because the user is filled in
 * asynchronously.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.DesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Setting app;

	@Before
	public void setUp() {
		// The cast holds only while the manifest names Setting as the application class.
		app = (Setting) RuntimeEnvironment.getApplication();
		// Clears the static cached user so getUserInfo builds one anew instead of reusing a user
		// left by an earlier test.
		Setting.setUserInfo(null);
	}

	/** Posts name/value pairs to tools/<tool>.aspx of the server stand-in (test set-up only). */
	public static void post(String tool, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv is read in name/value pairs, so it must hold an even count. Only values are
		// URL-encoded: post("X", "A", "1", "B", "x y") sends "A=1&B=x+y".
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The URL is built from the current Setting.WebRoot, so it follows any root a test has
		// set.
		HttpURLConnection c = (HttpURLConnection) new URL(Setting.WebRoot + "tools/" + tool + ".aspx").openConnection();
		// Writing to the output stream turns this HttpURLConnection request into a POST.
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		os.close();
		// getResponseCode sends the request and waits for it; any status but 200 fails the calling
		// test during its set-up.
		assertEquals(200, c.getResponseCode());
		// Closing the reply stream releases the connection.
		c.getInputStream().close();
	}

	/** Registers a user on the server stand-in with the password in the form the app sends it. */
	public static void register(String name, String password) throws Exception {
		// The password is passed through DesUtil.encodeDESValue so the server holds it in the form
		// a login compares against.
		post("RegisterUser", "UserName", name, "Password", DesUtil.encodeDESValue(password), "Email", name + "@example.com");
	}

	/** Stores a login in the file that the start reads, as a log-in leaves it. */
	public static void storeLogin(String name, String password) {
		// The file name is read from Setting.sConfigLogin at call time, so it follows the current
		// locale. commit writes synchronously, so the values are stored before onCreate reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences(Setting.sConfigLogin, 0).edit()
				.putString("UserName", Base64.encode(name.getBytes()))
				.putString("Password", Base64.encode(password.getBytes())).commit();
	}

	/** The reply of tools/<tool>.aspx<query> of the server stand-in, as text. */
	public static String get(String tool, String query) throws Exception {
		// The "\\A" delimiter makes Scanner return the whole reply as one token; an empty reply
		// throws NoSuchElementException. query is appended verbatim, so callers supply the "?" and
		// any encoding.
		return new Scanner(new URL(Setting.WebRoot + "tools/" + tool + ".aspx" + query).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void startWithStoredLoginFillsUserFromServer() throws Exception {
		TestServer.start();
		register("ixStarter", "secret1");
		post("UpdateUserInfo", "UserName", "ixStarter", "NickName", "Star");
		// The 2500 given as Money is what the asserts below expect back as mCurrentModou.
		post("AddTask", "UserName", "ixStarter", "TaskName", "t", "Money", "2500", "Guid", UUID.randomUUID().toString());
		storeLogin("ixStarter", "secret1");
		// Cleared again so onCreate must build the user from the stored file, not from a cached
		// one.
		Setting.setUserInfo(null);
		app.onCreate();
		// Coins stay 0 until the asynchronous login has filled the user from the server.
		TestServer.waitFor(() -> Setting.getUserInfo(app).mCurrentModou != 0);
		UserInfo user = Setting.getUserInfo(app);
		assertEquals("ixStarter", user.mUserName);
		assertEquals("Star", user.mNickName);
		assertEquals(2500, user.mCurrentModou);
	}

	@Test
	public void languageChangeSwitchesLoginFileAndRebuildsUrls() throws Exception {
		// Fills the file the Chinese locale selects, before the locale is switched.
		app.getSharedPreferences("login_zh", 0).edit()
				.putString("UserName", Base64.encode("zhuser".getBytes()))
				.putString("Password", Base64.encode("pw1234".getBytes())).commit();
		Setting.getUserInfo(app);
		String root = Setting.WebRoot;
		// A root unlike the default lets the field check below tell rebuilt URLs from old ones.
		Setting.WebRoot = "http://localhost:1/";
		Configuration zh = new Configuration(app.getResources().getConfiguration());
		zh.setLocale(Locale.CHINA);
		app.onConfigurationChanged(zh);
		assertEquals("login_zh", Setting.sConfigLogin);
		assertEquals("zhuser", Setting.getUserInfo(app).mUserName);
		// Reflection reads every declared field as static. Each String beginning with "http" must
		// now start with the new root, and a failure names the field.
		for (Field f : CommonConfig.class.getDeclaredFields()) {
			Object v = f.get(null);
			if (v instanceof String && ((String) v).startsWith("http")) {
				assertTrue(f.getName(), ((String) v).startsWith(Setting.WebRoot));
			}
		}
		Configuration en = new Configuration(zh);
		en.setLocale(Locale.US);
		app.onConfigurationChanged(en);
		assertEquals("login_en", Setting.sConfigLogin);
		// login_en was never filled here, so the switch back leaves no user logged in.
		assertFalse(Setting.isLogined(app));
		// Restores the root and rebuilds the URLs so later tests reach the real server address.
		Setting.WebRoot = root;
		CommonConfig.reInitUrl();
	}

	@Test
	public void userLevelThresholdsAndLoginState() {
		UserInfo user = new UserInfo(app);
		Setting.setUserInfo(user);
		// Each pair is {coins, expected level} at a threshold and just below it: 1999 gives 0,
		// 2000 gives 1, 10000 gives 2, 30000 gives 3, 40000 gives 4.
		int[][] cases = {{1999, 0}, {2000, 1}, {9999, 1}, {10000, 2}, {29999, 2}, {30000, 3}, {39999, 3}, {40000, 4}};
		for (int[] c : cases) {
			user.mCurrentModou = c[0];
			assertEquals("coins " + c[0], c[1], Setting.getUserLevel(app));
		}
		// A new UserInfo has neither name nor password, and login needs both: the name alone still
		// reads as logged out.
		assertFalse(Setting.isLogined(app));
		user.mUserName = "ann";
		assertFalse(Setting.isLogined(app));
		user.mPassword = "pw";
		assertTrue(Setting.isLogined(app));
	}
}
