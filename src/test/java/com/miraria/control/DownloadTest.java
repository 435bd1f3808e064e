/*
 * Tests the two download helpers against the local TestServer by fetching a system font that the
 * server serves under Resource/fonts. A shared listener copies the completion event's parameter
 * into done[0], so each test polls until it is set. The tests check where the file lands, its
 * length, and how the progress dialog behaves on success, on a missing file and on cancel.
 */
package com.miraria.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixrinix.TestServer;
import com.miraria.mobiletool.Setting;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The expected length is read from the same font on the test machine. File.length gives 0 if
	 * the file is missing there.
	 */
	private static final long FONT_SIZE = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").length();
	/**
	 * A one-element array, so the anonymous listener can store the result in a field that stays
	 * final.
	 */
	private final String[] done = new String[1];
	/**
	 * OperateEventListener is an inner class of EventPool, so it needs an EventPool instance to be
	 * created.
	 */
	private final EventPool.OperateEventListener listener = new EventPool().new OperateEventListener() {
		public void Operate(EventPool.OperateEvent e) {
			done[0] = e.getPara().toString();
		}
	};

	@Test
	public void progressBarFetchesFontIntoAppFolder() throws Exception {
		TestServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String path = Setting.decorFontPath + "DejaVu Sans.ttf";
		// The URL encodes the space as %20, while the target path keeps the literal space.
		DownloadProcessBar bar = new DownloadProcessBar(activity, Setting.WebRoot + "Resource/fonts/DejaVu%20Sans.ttf", path, null);
		bar.setOnDownloadCompleteListener(listener);
		// The progress dialog is already showing right after construction, before any download
		// data arrives.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TestServer.waitFor(() -> done[0] != null);
		assertEquals(path, done[0]);
		assertEquals(FONT_SIZE, new File(path).length());
		// After completion, the message must end at (100%) and the dialog must close.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("(100%)"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadSavesIntoCacheWithTheUrlsExtension() throws Exception {
		TestServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Download picks its own file. It must land directly in the cache folder and keep the
		// URL's .ttf extension.
		Download down = new Download(activity, Setting.WebRoot + "Resource/fonts/DejaVu%20Sans.ttf", "DejaVu Sans");
		down.setOnDownloadedListener(listener);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> done[0] != null);
		File file = new File(done[0]);
		assertEquals(activity.getCacheDir(), file.getParentFile());
		assertTrue(file.getName().endsWith(".ttf"));
		assertEquals(FONT_SIZE, file.length());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void missingFileLeavesNoFileAndCancelClosesTheBar() throws Exception {
		TestServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String path = Setting.decorFontPath + "Nothing.ttf";
		DownloadProcessBar bar = new DownloadProcessBar(activity, Setting.WebRoot + "Resource/fonts/Nothing.ttf", path, null);
		bar.setOnDownloadCompleteListener(listener);
		// The wait is on the task itself, because a missing file never calls the listener.
		TestServer.waitFor(() -> bar.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AsyncTask.Status.FINISHED, bar.asyncTask.getStatus());
		assertEquals(null, done[0]);
		assertFalse(new File(path).exists());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// On failure the dialog stays open, and its positive button must close it.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
	}
}
