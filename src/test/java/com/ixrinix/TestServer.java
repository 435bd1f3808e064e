package com.ixrinix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import server.ThemeServer;

/** Test helper: the server stand-in on a free port, and waiting for replies on the main looper. */
public final class TestServer {
	private static ThemeServer sServer;

	/** Starts the stand-in once and points Setting.WebRoot and every URL of CommonConfig at it. */
	public static String start() throws Exception {
		// One server for the whole JVM, shared by all tests. Port 0 lets the system pick a free
		// port.
		if (sServer == null) {
			sServer = ThemeServer.start(0);
		}
		// Set again on every call, because tests change WebRoot (SettingTest points it elsewhere).
		Setting.WebRoot = "http://localhost:" + sServer.port() + "/";
		CommonConfig.reInitUrl();
		return Setting.WebRoot;
	}

	/** Runs the main looper, where android-query answers, until the condition holds or 10 s pass. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 × 25 ms = 10 s. A timeout does not fail; the caller's assertions decide.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle after the condition holds, so anything it queued also runs.
		shadowOf(getMainLooper()).idle();
	}
}
