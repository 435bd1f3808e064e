package com.ixrinix.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Share sheet, done with the system's ACTION_SEND chooser: the title goes as the subject, the
 * text and the title link as the shared text. The chooser picks the target app itself, so there
 * is no per-platform step: the SDK-only settings (SSO, notification, site, comment, customize
 * callback) are accepted and have nothing to act on.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// String concatenation turns a null text or titleUrl into the word "null", so set both
		// before show.
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + titleUrl);
		// The title is also the chooser's heading. A non-Activity context needs
		// FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
