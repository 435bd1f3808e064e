package com.ixrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.ixrinix.DecorCenter.DecorWallpaperInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = ShadowWallpaperManagerLite.class)
public class WallpaperJobsTest {

	static void png(String path, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}

	@Test
	public void myWallpapersListsSetsAndDeletesSavedOnes() throws Exception {
		png(Setting.decorWallpaperPath + "one.png", 0xff3366cc);
		png(Setting.decorWallpaperPath + "two.png", 0xffcc6633);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DecorWallpaperLocal.go_Local(from);
		DecorWallpaperLocal local = Robolectric.buildActivity(DecorWallpaperLocal.class, shadowOf(from).getNextStartedActivity()).setup().get();
		GridView grid = local.fragment.pullGridView.getRefreshableView();
		assertEquals(5, grid.getAdapter().getCount());
		DecorWallpaperInfo saved = local.fragment.list.get(3), other = local.fragment.list.get(4);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
		DecorWallpaperDetail w = Robolectric.buildActivity(DecorWallpaperDetail.class, shadowOf(local).getNextStartedActivity()).setup().get();
		assertTrue(w.isGetWallpaper);
		assertEquals(View.GONE, w.progress.getVisibility());
		w.findViewById(R.id.detail_download).performClick();
		assertEquals(saved.dirName, Setting.GetConfig(w, "DecorCurrentWallpaper", ""));
		assertTrue(new File(Setting.CurrentAppPath + "bg_v.jpg").exists());
		assertTrue(w.isFinishing());
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(4, null, grid), 4, 0);
		DecorCenterTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Setting.GetText(local, "Confirm"));
		assertFalse(new File(other.dirName).exists());
		assertEquals(4, grid.getAdapter().getCount());
		assertFalse(local.fragment.list.contains(other));
	}
}
