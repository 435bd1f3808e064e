/*
 * Runs when an app-list background download completes. It copies the image to a fixed file under
 * Setting.CurrentAppPath, records that path under "AppListBg", and calls Setting.ReSet.
 */
package com.ixrinix.controller;

import android.content.Context;

import com.miraria.control.EventPool;
import com.miraria.mobiletool.FileOperate;
import com.miraria.mobiletool.Setting;

import java.io.File;
import java.io.IOException;

class ListBackgroundDownloadedListener extends EventPool.OperateEventListener {

	private final Context context;

	ListBackgroundDownloadedListener(EventPool pool, final Context context) {
		pool.super();
		this.context=context;
	}

    /**
     * 将下载的图片复制为应用列表背景
     *
     * @param event 参数为下载后的本地文件路径
     */
	@Override
	public void Operate(final EventPool.OperateEvent event) {
		//自定义图片的路径
		String orgDescPath = event.getPara().toString();
		try {
			File pic = new File(orgDescPath);
			if (orgDescPath.equals("") || pic == null
					|| pic.isDirectory()) {
				// An empty path or a directory returns before ReSet as well, so nothing at all
				// changes.
				return;
			}

			// The file name is fixed, so each new background overwrites the previous copy.
			String newDescPath = Setting.CurrentAppPath + "wndbg.jpg";
			FileOperate fo = new FileOperate();
			fo.copyFile(new File(orgDescPath), new File(
					newDescPath));

			Setting.SetConfig(context, "AppListBg"
					, newDescPath);
		} catch (IOException e) {

		}
		// ReSet runs after a successful copy and also after an IOException. It does not run after
		// the early return above.
		Setting.ReSet(context);
	}
}
