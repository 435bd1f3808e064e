package com.ixrinix.puzzle;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ixrinix.Setting;

/**
 * Shows the wallpaper file given as the Uri extra "imgBitmap", decoded at screen size and fitted
 * to the screen.
 */
public class PuzzleImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getParcelableExtra("imgBitmap");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(Setting.getBmpFromFile(uri.getPath(), dm.widthPixels, dm.heightPixels));
		setContentView(image);
	}
}
