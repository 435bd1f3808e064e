package com.ixrinix.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrinix.ChatFaceConversionUtil;

/** A text view that shows the emoji codes of its text as the emoji images. */
public class MyTextViewEx extends TextView {

	/**
	 * Only the two-argument constructor exists, so this view comes from layouts.
	 */
	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets text, with each emoji code of the loaded tables drawn as its image. */
	public void insertGif(String text) {
		// Replaces the whole text; it does not append to what is shown.
		setText(ChatFaceConversionUtil.getInstace().getExpressionString(getContext(), text));
	}
}
