/*
 * Downloads a URL to a local file on a background Async task, optionally showing a spinner dialog
 * with a cancel button and percentage text, then passes the local file path to a listener. All
 * work starts in the constructor, so the listener set later through setOnDownloadedListener is
 * read only when the download completes.
 */
package com.miraria.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miraria.R;
import com.miraria.mobiletool.Async;
import com.miraria.mobiletool.Setting;

import java.io.File;

public class Download
{
	private ProgressDialog progressBar = null;
	private Async asyncTask = null;
	private EventPool.OperateEventListener downloadedListener;
	
	public Download(final Context context,String urlstr,final String tips,String savePath ) 
	{
		BeginDownload(context,urlstr,tips,savePath);
	}  	
	
	public Download(final Context context,String urlstr,final String tips) 
	{
		BeginDownload(context,urlstr,tips,"");
	}  	
	
	private void BeginDownload(final Context context,String urlstr,final String tips,String savePath)
	{
		try
		{
			// With no save path, the extension comes from the last dot in the URL, so ".../a.apk"
			// gives ".apk". The file name is a 6-character code from Setting.GenerateCheckCode,
			// placed in the cache dir. A URL with no dot makes substring(-1) throw, which the
			// outer catch swallows, so no download starts.
			if(savePath.equals(""))
			{
				String ext = urlstr.substring(urlstr.lastIndexOf("."));
				File cacheDir = context.getCacheDir(); 
				String tmpDir = cacheDir.getAbsolutePath();   
				savePath = tmpDir + File.separator + Setting.GenerateCheckCode(6) + ext;
			}
			
			final String localfile = savePath;
			// An empty tips string skips the dialog and leaves progressBar null; both listeners
			// check for null before touching it.
			if(!tips.equals(""))
			{ 
				progressBar = new ProgressDialog(context); 
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				progressBar.setTitle(context.getString(R.string.ex_download_tips)); 
				progressBar.setIndeterminate(true); 
				progressBar.setCancelable(false);   
				progressBar.setButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					asyncTask.cancel(true); 
					dialog.cancel(); 
				} 
				}); 	
	
				if (progressBar != null) 
				{
					progressBar.show(); 
				}
			}
	
			//启动Async异步线程下载URL中的文件到本地file
			asyncTask = new Async(urlstr,localfile); 
			asyncTask.execute("0"); 
			asyncTask.setOnProgressUpdateListener(new EventPool().new OperateEventListener(){
				public void Operate(EventPool.OperateEvent oe) 
				{
					// A parameter of 42 gives the text 42%, which is appended after tips in the
					// dialog message.
					String pos = Integer.parseInt(oe.getPara().toString())+"%";
					try
					{   
						if(progressBar != null)
						{   
							progressBar.setProgress(Integer.parseInt(oe.getPara().toString()));
							progressBar.setMessage(tips+context.getString(R.string.ex_download_message, pos)); 
						}
					}
					catch (Exception e)
					{
					} 
				}
			});
			asyncTask.setOnDownloadCompleteListener(new EventPool().new OperateEventListener(){
				public void Operate(EventPool.OperateEvent oe) 
				{ 
					try
					{   
						if(progressBar != null)
						{   
							progressBar.dismiss(); 
						}
					}
					catch (Exception e)
					{
					} 
					
					//下载完后，依次调用从主窗口中传递过来的方法
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(downloadedListener);
					om.fireOperate(localfile);						
				}
			});
		}
		catch(Exception e) 
		{
		}
	}

	public void setOnDownloadedListener(EventPool.OperateEventListener listener)
	{
		this.downloadedListener = listener;
	}
}
