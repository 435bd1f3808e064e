/*
 * Draws a slice of a wallpaper bitmap behind this view's children. The slice has the view's aspect
 * ratio, fills the view, and is moved across the bitmap by an offset. setWallpaper stores the
 * bitmap and centres the slice; setCurrentOffset slides it and redraws.
 */
package com.ixrinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class WallpaperImage extends View {

	Context context;
	private BitmapDrawable mWallpaperDrawable;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int  wallpaperWidth = 0;
	private int wallpaperHeight = 0;
	/**
	 * A fraction of the free width: 0 puts the slice at the left edge of the bitmap, 1 at the
	 * right edge, and 0.5 centres it.
	 */
	private float currentOffset = 0;
	private int wallpaperX = 0;
	private int viewWidth = 0;
	private int wallpaperCutWidth = 0;
	private int viewHeight = 0;
	
	public WallpaperImage(Context context) {
		super(context);
	}

	public WallpaperImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		if(mWallpaperDrawable != null) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		    // Sizes are read on every draw; if the view has zero width or height, nothing is
		    // drawn, which also avoids a division by zero.
		    if (mWallpaperDrawable != null && viewWidth != 0 && viewHeight != 0) {
				viewWidth = getWidth();
				viewHeight = getHeight();
				// Keeps the full bitmap height and takes the width that matches the view's shape.
				// For a 1440x1280 bitmap and a 720x1280 view, the slice is 720 wide, and an offset
				// of 0.5 gives x = 0.5 * (1440 - 720) = 360, so columns 360 to 1080 are scaled
				// onto the view.
				wallpaperCutWidth = wallpaperHeight  * viewWidth / viewHeight;				
				wallpaperX = (int) (currentOffset  * (wallpaperWidth - wallpaperCutWidth));	    
			    Bitmap bitmap = mWallpaperDrawable.getBitmap();

			    if (canvas != null && bitmap != null) {
			        canvas.drawBitmap(bitmap, new Rect(wallpaperX, 0, wallpaperCutWidth + wallpaperX, wallpaperHeight), new Rect(0, 0, viewWidth, viewHeight),
			                paint);
			    }
		    }
		}
		
		// The bitmap is drawn first, so any child views appear on top of it.
		super.dispatchDraw(canvas);
		
	}

	public void setWallpaper(Drawable deskBgDrawable) {
		// The drawable must be a non-null BitmapDrawable; its size is cached here because the
		// drawing code reads only these fields.
		mWallpaperDrawable = (BitmapDrawable)deskBgDrawable;
	    wallpaperWidth = mWallpaperDrawable.getBitmap().getWidth();
		wallpaperHeight = mWallpaperDrawable.getBitmap().getHeight();
		currentOffset = 0.5f;
		paint.setFilterBitmap(true);
		
		invalidate();
		requestLayout();
	}
	
	public void setCurrentOffset(float f) {
		currentOffset = f;
		invalidate();
	}
}
