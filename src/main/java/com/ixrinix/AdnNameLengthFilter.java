package com.ixrinix;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at max characters: input that would pass the cap is cut to what still fits.
 */
public class AdnNameLengthFilter implements InputFilter {

	private final int max;

	public AdnNameLengthFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		// Room left once the replaced range is taken out. For example, max 10 with 8 chars in
		// dest, replacing 2 of them, leaves 10 - (8 - 2) = 4.
		int keep = max - (dest.length() - (dend - dstart));
		// When dest is already at or over max, every insert is rejected and the existing text
		// stays.
		if (keep <= 0) {
			return "";
		}
		if (keep >= end - start) {
			// Null tells the field to take the input unchanged.
			return null;
		}
		return source.subSequence(start, start + keep);
	}
}
