package com.ixrinix;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side shadow of WallpaperManager with only what the app calls. It takes the place of
 * Robolectric's own ShadowWallpaperManager, which on SDK 35 names android.app.wallpaper classes
 * that android-all 35 lacks (NoClassDefFoundError). No live wallpaper is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerLite {

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		// A new instance on every call, built with the no-argument constructor and no context.
		return ReflectionHelpers.callConstructor(WallpaperManager.class);
	}

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		// Null tells the app that no live wallpaper is set.
		return null;
	}
}
