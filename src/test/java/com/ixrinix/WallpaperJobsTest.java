/*
 * Robolectric tests for the wallpaper screens: the saved list, the detail screen, the puzzle, the
 * album list and the slider, with ShadowWallpaperManagerLite in place of the wallpaper manager.
 * png writes pictures in which every block has a known colour, so the puzzle test can tell tiles
 * apart by a single pixel. localDetail builds the detail screen for one such saved file, and the
 * album test also uses the local TestServer.
 */
package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixrinix.DecorCenter.DecorWallpaperInfo;
import com.ixrinix.puzzle.PuzzleImgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowWallpaperManagerLite.class)
public class WallpaperJobsTest {

	/** A 60 x 90 picture of nine 20 x 30 blocks, block i in colour 0xff000000 + i * 20. */
	static void png(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		// Block index is row * 3 + column, with row y / 30 and column x / 20. For example, pixel
		// (45, 70) lies in row 2, column 2, so block 8, coloured 0xff000000 + 160. Indexes 0 to 8
		// give values up to 160, which stay inside the blue byte.
		for (int x = 0; x < 60; x++) for (int y = 0; y < 90; y++) b.setPixel(x, y, 0xff000000 + (y / 30 * 3 + x / 20) * 20);
		try (FileOutputStream o = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}

	/** The detail screen of a saved wallpaper, as the local list opens it. */
	static DecorWallpaperDetail localDetail() throws Exception {
		DecorWallpaperInfo info = new DecorWallpaperInfo();
		// The file goes into decorWallpaperPath, the folder the local wallpaper list reads.
		info.dirName = Setting.decorWallpaperPath + "one.png";
		png(info.dirName);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorWallpaperDetail.go_WallpaperDetail(from, info);
		return Robolectric.buildActivity(DecorWallpaperDetail.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void myWallpapersListsSetsAndDeletesSavedOnes() throws Exception {
		png(Setting.decorWallpaperPath + "one.png");
		png(Setting.decorWallpaperPath + "two.png");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorWallpaperLocal.go_Local(from);
		DecorWallpaperLocal local = Robolectric.buildActivity(DecorWallpaperLocal.class, shadowOf(from).getNextStartedActivity()).setup().get();
		GridView grid = local.fragment.pullGridView.getRefreshableView();
		// The two saved files make the adapter count 5, and the test treats entries 3 and 4 as the
		// saved ones.
		assertEquals(5, grid.getAdapter().getCount());
		DecorWallpaperInfo saved = local.fragment.list.get(3), other = local.fragment.list.get(4);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
		DecorWallpaperDetail w = Robolectric.buildActivity(DecorWallpaperDetail.class, shadowOf(local).getNextStartedActivity()).setup().get();
		// Opening a saved file must mark the screen as already holding the wallpaper and keep the
		// progress bar hidden.
		assertTrue(w.isGetWallpaper);
		assertEquals(View.GONE, w.progress.getVisibility());
		// Setting the wallpaper must record its path under DecorCurrentWallpaper, write bg_v.jpg
		// into CurrentAppPath and close the screen.
		w.findViewById(R.id.detail_download).performClick();
		assertEquals(saved.dirName, Setting.GetConfig(w, "DecorCurrentWallpaper", ""));
		assertTrue(new File(Setting.CurrentAppPath + "bg_v.jpg").exists());
		assertTrue(w.isFinishing());
		// A long click offers deletion in a dialog. Confirming it must delete the file and drop
		// the entry from both the list and the adapter.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(4, null, grid), 4, 0);
		DecorCenterTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Setting.GetText(local, "Confirm"));
		assertFalse(new File(other.dirName).exists());
		assertEquals(4, grid.getAdapter().getCount());
		assertFalse(local.fragment.list.contains(other));
	}

	@Test
	public void puzzleShufflesTheWallpaperIntoTilesAndTellsWhenTheyAreBack() throws Exception {
		DecorWallpaperDetail w = localDetail();
		w.findViewById(R.id.puzzle).performClick();
		PuzzleImgActivity p = Robolectric.buildActivity(PuzzleImgActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		// The start toast appears as soon as the puzzle opens.
		assertEquals(p.getString(R.string.puzzle_start), ShadowToast.getTextOfLatestToast());
		((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Tapping the first content child starts the game, which shows the 9 tiles and the hint
		// text.
		GridView grid = DecorCenterTest.grid(p, p.getWindow().getDecorView());
		assertEquals(9, grid.getCount());
		assertTrue(DecorCenterTest.shown(p).contains(p.getString(R.string.puzzle_hint)));
		int misplaced = 0;
		for (int cell = 0; cell < 9; cell++) {
			// Cells before this one are already solved, so the tile with this cell's colour lies
			// at this index or later. Clicking its position and then the cell swaps the two tiles.
			// If no tile matches, at runs past 8 and getItem fails.
			int at = cell;
			while (tile(grid, at).getPixel(0, 0) != 0xff000000 + cell * 20) at++;
			if (at == cell) continue;
			misplaced++;
			grid.performItemClick(null, at, at);
			grid.performItemClick(null, cell, cell);
		}
		// Any misplaced tile proves that the start shuffled the picture.
		assertTrue(misplaced > 0);
		// Every tile must be entirely its block's colour, 20 x 30 = 600 pixels, so tiles must be
		// cut exactly on block edges.
		for (int cell = 0; cell < 9; cell++) assertEquals(20 * 30, count(tile(grid, cell), 0xff000000 + cell * 20));
		assertTrue(DecorCenterTest.shown(p).contains(p.getString(R.string.puzzle_solved)));
		assertEquals(p.getString(R.string.puzzle_solved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperListsKeepOneCopyWithTheirKeysAfterRotation() throws Exception {
		// The album list loads from the server, unlike the local tests above.
		TestServer.start();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorWallpaperAlbum.go_WallpaperAlbum(from, null, "Mountains", "WallPaperSubject", "mountains");
		// recreate rebuilds the album as a rotation does. Afterwards the fragment must be the only
		// child of R.id.content, and its first entry must carry the key "mountains" that was
		// passed in.
		ActivityController<DecorWallpaperAlbum> album = Robolectric.buildActivity(DecorWallpaperAlbum.class, shadowOf(from).getNextStartedActivity()).setup().recreate();
		DecorWallpaperItemFragment list = (DecorWallpaperItemFragment) album.get().getSupportFragmentManager().findFragmentById(R.id.content);
		TestServer.waitFor(() -> list.infos.size() > 0);
		assertEquals(1, ((ViewGroup) album.get().findViewById(R.id.content)).getChildCount());
		assertEquals(2, list.pullGridView.getRefreshableView().getAdapter().getCount());
		assertEquals("mountains", list.infos.get(0).dirName);
		DecorWallpaperLocal.go_Local(from);
		DecorWallpaperLocal local = Robolectric.buildActivity(DecorWallpaperLocal.class, shadowOf(from).getNextStartedActivity()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) local.findViewById(R.id.content)).getChildCount());
		// After recreation, the fragment field must be the fragment that is actually attached, not
		// a copy left behind from before.
		assertEquals(local.fragment, local.getSupportFragmentManager().findFragmentById(R.id.content));
	}

	@Test
	public void sliderClickSendsTheCursorToTheOtherEnd() throws Exception {
		WallpaperSlider s = localDetail().slider;
		s.performClick();
		// Idling one second lets the cursor animation end before its position is read. The first
		// click ends it at the container's right edge, and the second click returns it to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(s.svContainer.getWidth(), s.switchCursor.getRight());
		s.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, s.switchCursor.getLeft());
	}

	static Bitmap tile(GridView grid, int cell) {
		// The puzzle adapter's items are the tile bitmaps themselves.
		return (Bitmap) grid.getAdapter().getItem(cell);
	}

	/** Pixels of the given colour in b. */
	static int count(Bitmap b, int color) {
		// Checks every pixel, so the largest possible count equals width times height, which is
		// 600 for one tile.
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) n++;
		return n;
	}
}
