/*
 * Runs when an APK download completes. If an id was given, it sends an AddThemeDownloadNum request
 * for that id, then installs the file whose local path arrives as the event parameter.
 */
package com.ixrinix.controller;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;
import com.miraria.control.EventPool;
import com.miraria.mobiletool.DectorTool;

class ApkDownloadedListener extends EventPool.OperateEventListener {

    /**
     * apk的id
     */
	private final String id;
	
	private final Context context;

    /**
     *
     * @param pool
     * @param id apk的id
     * @param context
     */
	ApkDownloadedListener(EventPool pool, final String id,final Context context) {
		// OperateEventListener is a non-static inner class of EventPool, so the superclass
		// constructor is invoked on the given pool.
		pool.super();
		this.id=id;
		this.context=context;
	}

    /**
     * 下载完成后统计下载次数并安装apk
     *
     * @param event 参数为下载后的本地文件路径
     */
	@Override
	public void Operate(final EventPool.OperateEvent event) {
		//请求后台服务器统计
		if (id != null) {
			// The count request uses an empty callback, so its result is ignored and installation
			// does not wait for it.
			AQuery aq = new AQuery(context);
			aq.ajax(DectorTool.getFunctionsURL(
					"AddThemeDownloadNum", id, null, null, null), XmlDom.class, -1,
					new AjaxCallback<XmlDom>());
		}

		// Installation runs whether or not id was null.
		Execute.InstallAPK(context, event.getPara().toString());
	}
}
