/*
 * Handles a dialog button by downloading a .ttf font from the server's font folder. A
 * FontDownloadedListener then copies the file to fontPath and makes it the current font.
 */
package com.ixrinix.controller;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrinix.R;
import com.miraria.control.Download;
import com.miraria.control.EventPool;
import com.miraria.mobiletool.Setting;

class FontDownloadListener implements DialogInterface.OnClickListener {

	private final String fontName;
	private final Context context;
	private final String fontPath;

    /**
     *
     * @param fontName 字体文件名称
     * @param context
     * @param fontPath 字体文件路径
     */
	FontDownloadListener(final String fontName,final Context context,final String fontPath) {
		this.fontName=fontName;
		this.context=context;
		this.fontPath=fontPath;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		// The URL is built as WebRoot + "Resource/fonts/" + encoded name + ".ttf". Any '+' in the
		// encoded name becomes %20, so an encoder that writes a space as '+' turns "My Font" into
		// "My%20Font.ttf".
		String fontSource = Setting.WebRoot
				+ "Resource/fonts/"
				+ Setting.UrlEncode(fontName).replace(
						"+", "%20") + ".ttf";
		
		
		final Download down = new Download(context,
				fontSource, context.getString(R.string.ex_font_downloading));
		
		EventPool pool =new EventPool();
		down.setOnDownloadedListener(new FontDownloadedListener(pool, fontPath,context, fontName));
	}
}
