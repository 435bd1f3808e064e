/*
 * Runs when a font download completes. It copies the downloaded file from the event's path to
 * fontPath and records fontPath in the hosting Activity's intent extra "DecorCurrentFont". It also
 * stores fontName under "CurrentFontName" and calls Execute.ReSet with a key naming the font path.
 */
package com.ixrinix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miraria.control.EventPool;
import com.miraria.mobiletool.FileOperate;
import com.miraria.mobiletool.Setting;

import java.io.File;

class FontDownloadedListener extends EventPool.OperateEventListener {
	/**
	 * 待下载字体的本地文件名，包括路径
	 */
	private final String fontPath;
	private final Context context;
	private final String fontName;

	/**
	 * @param pool
	 * @param fontPath 待下载字体的本地文件名，包括路径
	 * @param context
	 * @param fontName 字体名称
	 */
	FontDownloadedListener(EventPool pool, final String fontPath,
			final Context context, final String fontName) {
		pool.super();
		this.fontPath=fontPath;
		this.context=context;
		this.fontName=fontName;
	}

	@Override
	public void Operate(final EventPool.OperateEvent event) {
		String orgDescPath = event.getPara().toString();
		try {
			File downloaded = new File(orgDescPath);
			// An empty path or a directory means there is no usable file, so nothing is copied or
			// changed.
			if (orgDescPath.equals("") || downloaded == null
					|| downloaded.isDirectory()) {
				return;
			}
			FileOperate fo = new FileOperate();
			fo.copyFile(new File(orgDescPath), new File(fontPath));
			// 更新intent中的当前字体
			Activity a = (Activity) context;
			Intent intent = a.getIntent();
			intent.putExtra("DecorCurrentFont", fontPath);
			a.setIntent(intent);

			Setting.SetConfig(context, "CurrentFontName", fontName);
			
			Execute.ReSet(context, "DecorCurrentFont_" + fontPath);
		} catch (Exception e) {

		}
	}
}
