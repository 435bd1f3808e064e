/*
 * Handles a dialog button by downloading the image at url. A VerticalBackgroundDownloadedListener
 * then makes the image the portrait desktop background.
 */
package com.ixrinix.controller;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrinix.R;
import com.miraria.control.Download;
import com.miraria.control.EventPool;

class VerticalBackgroundDownloadListener implements DialogInterface.OnClickListener {

    /**
     * 图片地址
     */
	private final String url;
	private final Context context;


	/**
	 *
	 * @param context
	 * @param url 地址
	 */
	VerticalBackgroundDownloadListener(final Context context,final String url) {

		this.context=context;
		this.url=url;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Download down = new Download(context, url, context.getString(R.string.ex_wallpaper_downloading));

		EventPool pool =new EventPool();
		// A new EventPool is created per click to own the inner-class completion listener.
		down.setOnDownloadedListener(new VerticalBackgroundDownloadedListener(pool, context));
	}
}
