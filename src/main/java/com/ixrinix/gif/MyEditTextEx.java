package com.ixrinix.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit field of the emoji screens. Emojis are appended as spans built by
 * ChatFaceConversionUtil.addFace, so it needs nothing beyond EditText.
 */
public class MyEditTextEx extends EditText {

	/**
	 * Only the two-argument constructor exists, so this field is created by layout inflation.
	 */
	public MyEditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
