/*
 * Runs when a portrait wallpaper download completes. It records the downloaded path, copies the
 * image to bg_v.jpg under CurrentAppPath, then turns on the custom background flags and calls
 * Setting.ReSet.
 */
package com.ixrinix.controller;

import android.content.Context;

import com.miraria.control.EventPool;
import com.miraria.mobiletool.FileOperate;
import com.miraria.mobiletool.Setting;

import java.io.File;

class VerticalBackgroundDownloadedListener extends EventPool.OperateEventListener {

	private final Context context;

	VerticalBackgroundDownloadedListener(EventPool pool, final Context context) {
		pool.super();
		this.context=context;
	}

    /**
     * 将下载的图片设为竖屏桌面背景
     *
     * @param event 参数为下载后的本地文件路径
     */
	@Override
	public void Operate(final EventPool.OperateEvent event) {
		String localfile = event.getPara().toString();

		// This assignment happens before the copy, so it stays in place even when the copy fails.
		Setting.DesktopVerticalBgImg = localfile;

		FileOperate fo = new FileOperate();
		try {
			fo.copyFile(new File(localfile), new File(
					Setting.CurrentAppPath + "bg_v.jpg"));
		} catch (Exception e) {
			// Any copy failure returns here, so the flags and ReSet below run only after a
			// successful copy.
			return;
		}

    	Setting.SetUseCustomBg(context, true);
    	Setting.SetConfig(context, "FAVOR_SET_WALLPAPER", "true");
    	Setting.ReSet(context);
	}
}
