package com.ixrinix.app.base;

import android.os.Bundle;
import android.widget.EditText;

import com.ixrinix.R;

/**
 * Title-bar screen with one input field; a subclass may set a layout of its own instead.
 */
public abstract class BaseInputEditText extends BaseTitleBar {
	protected EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This goes through BaseTitleBar.setContentView, so the field sits under the title bar.
		setContentView(R.layout.comm_input_edit_text);
		mInput = (EditText) findViewById(R.id.input);
	}

	public String getInputText() {
		return mInput.getText().toString();
	}

	public void setInputText(String text) {
		mInput.setText(text);
		// The caret is moved to the end of the new text.
		mInput.setSelection(mInput.getText().length());
	}
}
