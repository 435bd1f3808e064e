package com.miraria.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wallpaper view panned by an offset; the drawing is com.ixrinix.WallpaperImage's.
 */
public class WallpaperImage extends com.ixrinix.WallpaperImage {

	/**
	 * The parent has the same simple name, so it is named with its full package.
	 */
	public WallpaperImage(Context context) {
		super(context);
	}

	public WallpaperImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
