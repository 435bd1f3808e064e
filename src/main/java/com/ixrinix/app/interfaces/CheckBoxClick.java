package com.ixrinix.app.interfaces;

import android.widget.CheckBox;

/** Told when a checkbox row of a CommItemAdapter list is clicked: the row's index and its box. */
public interface CheckBoxClick {
	/**
	 * box is the clicked row's own CheckBox, so its state can be read or set here.
	 */
	void onClick(int index, CheckBox box);
}
