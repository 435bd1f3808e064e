package com.miraria.control;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * One page of a ScrollLayout: a drawable shown over the whole page.
 */
public class SlidePage extends ImageView {

	public SlidePage(Context context, AbsoluteLayout.LayoutParams lp, int resId) {
		super(context);
		setLayoutParams(lp);
		// FIT_XY stretches the drawable over the whole page, ignoring its aspect ratio.
		setScaleType(ScaleType.FIT_XY);
		setImageResource(resId);
	}
}
