/*
 * Fragment with no behavior of its own: onCreateView defers to the base Fragment, which supplies
 * no view unless overridden.
 */
package com.velneno.webtheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DecorFavorThemeFragment extends BaseFragment {

	public DecorFavorThemeFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
