/*
 * Handles a dialog button by downloading a .ttf font the same way as FontDownloadListener. It also
 * passes the font's preview image URL on to the completion listener, so the font can be listed
 * locally with a preview.
 */
package com.ixrinix.controller;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrinix.R;
import com.miraria.control.Download;
import com.miraria.control.EventPool;
import com.miraria.mobiletool.Setting;

class FontPreviewDownloadListener implements DialogInterface.OnClickListener {

	private final String fontName;
	private final Context context;
	private final String fontPath;
	private final String fontPreviewUrl;

    /**
     *
     * @param fontName 字体文件名称
     * @param context
     * @param fontPath 字体文件路径
     * @param fontPreviewUrl
     */
	FontPreviewDownloadListener(final String fontName,
			final Context context, final String fontPath, final String fontPreviewUrl) {
		this.fontName=fontName;
		this.context=context;
		this.fontPath=fontPath;
		this.fontPreviewUrl=fontPreviewUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		// The URL is built as WebRoot + "Resource/fonts/" + encoded name + ".ttf", with any '+'
		// from encoding replaced by %20.
		String fontSource = Setting.WebRoot
				+ "Resource/fonts/"
				+ Setting.UrlEncode(fontName).replace(
						"+", "%20") + ".ttf";
		
		
		final Download down = new Download(context,
				fontSource, context.getString(R.string.ex_font_downloading));
		
		EventPool pool =new EventPool();
		down.setOnDownloadedListener(new FontPreviewDownloadedListener(pool, fontPath, fontName, fontPreviewUrl,context));
		
	}
}
