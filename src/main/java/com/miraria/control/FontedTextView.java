package com.miraria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view used for the app's tips and empty-list texts.
 */
public class FontedTextView extends TextView {

	/**
	 * Both constructors pass straight to TextView; nothing is added here.
	 */
	public FontedTextView(Context context) {
		super(context);
	}

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
