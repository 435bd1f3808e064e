/*
 * Shows the about layout under a title taken from the settings function list, with the installed
 * app version filled into the about_version text.
 */
package com.ixrinix;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrinix.app.base.BaseTitleBar;

/**
 * The "about" screen of the settings: the about text and the installed version.
 */
public class AboutInfoDetail extends BaseTitleBar {

	@Override
	protected boolean isOverlay() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_info_detail);
		// Index 4 of setting_functions is the entry used as this screen's title.
		setTitle(getResources().getStringArray(R.array.setting_functions)[4]);
		setTitleLeftIcon(R.drawable.fos_dc_back);
		String version = "";
		try {
			// If the package lookup fails, version stays "" and the version text is formatted with
			// an empty value.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}
}
