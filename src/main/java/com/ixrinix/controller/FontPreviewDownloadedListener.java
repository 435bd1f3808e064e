/*
 * Runs when a previewable font download completes. It copies the downloaded file to fontPath and,
 * only if that file then exists, registers the font in the local font list. It then sets it as
 * current through the Activity intent, the "DecorCurrentFont" config entry and Execute.ReSet. Any
 * exception on the way is swallowed, which ends the update silently.
 */
package com.ixrinix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrinix.DecorCenter;
import com.ixrinix.DecorFontLocalFragment;
import com.miraria.control.EventPool;
import com.miraria.mobiletool.FileOperate;
import com.miraria.mobiletool.Setting;

import java.io.File;

class FontPreviewDownloadedListener extends EventPool.OperateEventListener {

    /**
     * 待下载字体的本地文件名，包括路径
     */
	private final String fontPath;
	private final String fontName;
	private final String fontPreviewUrl;
    private final Context context;

    /**
     * @param pool
     * @param fontPath 待下载字体的本地文件名，包括路径
     * @param fontName 字体名称
     * @param fontPreviewUrl 字体预览图地址
     * @param context
     */
	FontPreviewDownloadedListener(EventPool pool, final String fontPath, final String fontName, final String fontPreviewUrl,final Context context) {
		pool.super();
		this.fontPath=fontPath;
		this.fontName=fontName;
		this.fontPreviewUrl=fontPreviewUrl;
		this.context=context;
	}

	@Override
	public void Operate(final EventPool.OperateEvent event) {
		
		String orgDescPath = event.getPara().toString();
		try {
			File downloaded = new File(orgDescPath);
			if (orgDescPath.equals("") || downloaded == null
					|| downloaded.isDirectory()) {
				return;
			}
			FileOperate fo = new FileOperate();
			fo.copyFile(new File(orgDescPath), new File(fontPath));
			
			File font=new File(fontPath);
			// Checking the target file means a copy that leaves no file adds nothing to the list
			// and changes no setting.
			if(font.exists())
			{
				// The font entry reuses the wallpaper info record: photoName holds the font name,
				// dirName the local path and sImageUrl the preview URL.
				DecorCenter.DecorWallpaperInfo ret = new DecorCenter.DecorWallpaperInfo();
				ret.photoName = fontName;
				ret.dirName = fontPath;
				ret.sImageUrl = fontPreviewUrl;
				DecorFontLocalFragment.addlist(context,ret);
				//更新intent中的当前字体
				Activity a=(Activity)context;
				Intent intent=a.getIntent();
				intent.putExtra("DecorCurrentFont", fontPath);
				a.setIntent(intent);
				
				// Unlike FontDownloadedListener, this stores the font path rather than the name,
				// under the same key as the intent extra.
				Setting.SetConfig(context, "DecorCurrentFont", fontPath);		
				Execute.ReSet(context, "DecorCurrentFont_"+fontPath);
			}
		} catch (Exception e) {
			
		}
	
	
	}
}
