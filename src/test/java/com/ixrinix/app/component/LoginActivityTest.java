/*
 * Robolectric tests for the login and register screens against the local TestServer. setUp clears
 * the user and starts the server, so every test begins logged out. type fills the input inside one
 * form row, and sentLogin looks for the "login" broadcast that a successful login or registration
 * sends. Each test checks the toast or dialog shown, whether the screen closes, and what is stored
 * in the login preferences.
 */
package com.ixrinix.app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixrinix.R;
import com.ixrinix.Setting;
import com.ixrinix.SettingTest;
import com.ixrinix.TestServer;
import com.miraria.mobiletool.Base64;
import com.miraria.mobiletool.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Setting.setUserInfo(null);
		TestServer.start();
	}

	/**
	 * Each form row (p_0 to p_3) holds an EditText with id input.
	 */
	private static void type(android.app.Activity a, int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.input)).setText(text);
	}

	/**
	 * Checks every broadcast the application has sent during the test.
	 */
	private boolean sentLogin() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("login".equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void loginScreenRefusesEmptyRejectsWrongAndAcceptsRightPassword() throws Exception {
		SettingTest.register("ixLoginer", "secret1");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// With the id empty, the screen must only toast the id hint. With the id filled, it must
		// toast the password hint, and no dialog may appear, so no request is made.
		a.findViewById(R.id.button).performClick();
		assertEquals(StringUtil.hintText(a, R.string.comm_id), ShadowToast.getTextOfLatestToast());
		type(a, R.id.p_0, "ixLoginer");
		a.findViewById(R.id.button).performClick();
		assertEquals(StringUtil.hintText(a, R.string.comm_password), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong password must toast login_error and leave the user logged out with the screen
		// open.
		type(a, R.id.p_1, "wrong99");
		a.findViewById(R.id.button).performClick();
		TestServer.waitFor(() -> a.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
		assertFalse(Setting.isLogined(a));
		assertFalse(a.isFinishing());

		type(a, R.id.p_1, "secret1");
		a.findViewById(R.id.button).performClick();
		// On success the screen closes. The nickname falls back to comm_no_name, and the name and
		// password are stored Base64-encoded under sConfigLogin.
		TestServer.waitFor(() -> a.isFinishing());
		assertTrue(a.isFinishing());
		assertTrue(Setting.isLogined(a));
		assertEquals(a.getString(R.string.comm_no_name), Setting.getUserInfo(a).mNickName);
		SharedPreferences sp = a.getSharedPreferences(Setting.sConfigLogin, 0);
		assertEquals("ixLoginer", new String(Base64.decode(sp.getString("UserName", ""))));
		assertEquals("secret1", new String(Base64.decode(sp.getString("Password", ""))));
		assertTrue(sentLogin());
	}

	@Test
	public void registerScreenRegistersAndLogsTheNewUserIn() throws Exception {
		final RegirsterActivity a = Robolectric.buildActivity(RegirsterActivity.class).setup().get();
		// Rows are name, password, password repeated and e-mail address. On success the new user
		// must be logged in with an invite code and the login broadcast sent.
		type(a, R.id.p_0, "ixNewbie");
		type(a, R.id.p_1, "secret2");
		type(a, R.id.p_2, "secret2");
		type(a, R.id.p_3, "ixnewbie@example.com");
		a.findViewById(R.id.button).performClick();
		TestServer.waitFor(() -> a.isFinishing());
		assertTrue(a.isFinishing());
		assertTrue(Setting.isLogined(a));
		assertFalse(Setting.getUserInfo(a).mInvteCode.isEmpty());
		SharedPreferences sp = a.getSharedPreferences(Setting.sConfigLogin, 0);
		assertEquals("ixNewbie", new String(Base64.decode(sp.getString("UserName", ""))));
		assertTrue(sentLogin());
	}

	@Test
	public void registeringATakenNameRemembersNoLogin() throws Exception {
		SettingTest.register("ixTaken", "secret3");
		final RegirsterActivity a = Robolectric.buildActivity(RegirsterActivity.class).setup().get();
		type(a, R.id.p_0, "ixTaken");
		type(a, R.id.p_1, "secret4");
		type(a, R.id.p_2, "secret4");
		type(a, R.id.p_3, "ixtaken@example.com");
		a.findViewById(R.id.button).performClick();
		// A ProgressDialog is itself an AlertDialog, so the wait skips it and only ends when the
		// server's error dialog appears.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(a.getString(R.string.ctr_error_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		// A failed registration must store no LoginUser and must not set the taken name as the
		// nickname.
		assertNull(Setting.GetConfig(a, "LoginUser", null));
		assertFalse("ixTaken".equals(Setting.LoginNick));
	}
}
