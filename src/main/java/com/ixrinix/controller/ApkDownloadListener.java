/*
 * Handles a dialog button by downloading the APK at apkPath under a "downloading" label. It
 * attaches an ApkDownloadedListener that receives the APK id and installs the file once the
 * download finishes.
 */
package com.ixrinix.controller;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrinix.R;
import com.miraria.control.Download;
import com.miraria.control.EventPool;

class ApkDownloadListener implements DialogInterface.OnClickListener {

    /**
     * apkPath apk的地址, id apk的id
     */
	private final String apkPath;
	private final String id;
	private final Context context;


    /**
     *
     * @param context
     * @param apkPath apk的地址
     * @param id apk的id
     */
	ApkDownloadListener(final Context context,final String apkPath,final String id) {

		this.context=context;
		this.apkPath=apkPath;
		this.id=id;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {

		final Download down = new Download(context,
				apkPath,
				context.getString(R.string.ex_app_downloading));

		// A fresh EventPool is needed because the completion listener is an inner class of
		// EventPool and must be built on an instance.
		EventPool pool =new EventPool();
		down.setOnDownloadedListener(new ApkDownloadedListener(pool, id,context));

	}
}
