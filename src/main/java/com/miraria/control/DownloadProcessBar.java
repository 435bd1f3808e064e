/*
 * Wraps a file download in a zero-sized AbsoluteLayout that starts downloading as soon as it is
 * constructed. ShowDownloadBar records whether to show UI, then download creates a progress
 * dialog, showing it only when that flag is set. It also runs an Async task whose progress updates
 * rewrite the dialog message with sizes and percent. On completion the dialog is dismissed and the
 * local path is passed to the listener registered through setOnDownloadCompleteListener.
 */
package com.miraria.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.miraria.R;
import com.miraria.mobiletool.Async;
import com.miraria.mobiletool.MemoryStatus;
import com.miraria.mobiletool.Setting;

public class DownloadProcessBar extends AbsoluteLayout
{
	private ProgressDialog progressBar;
	Async asyncTask = null;
	private Context context;
	private EventPool.OperateEventListener completeListener;
	private boolean isShowDownloadBar = true;
	
	public DownloadProcessBar(final Context mainContext, String url,String savePath,LayoutParams lp)
	{
		super(mainContext);
		ShowDownloadBar(mainContext, url, savePath, lp, true);
	}
	
	public DownloadProcessBar(final Context mainContext, String url,String savePath,LayoutParams lp,boolean isShowDownloadBar) 
	{
		super(mainContext);
		ShowDownloadBar(mainContext, url, savePath, lp, isShowDownloadBar);
	}  
	
	public void AdjustPosition(LayoutParams lp)
	{
		lp = new LayoutParams(0,0,0,0);
		setLayoutParams(lp);
	}
	
	public void ShowDownloadBar(final Context mainContext, String url,String savePath,LayoutParams lp,boolean isShowDownloadBar)
	{ 
		// The flag and context must be stored before download runs, since download builds its
		// dialog from context and checks the flag to decide whether to show it.
		this.isShowDownloadBar = isShowDownloadBar;
		context = mainContext;
		lp = new LayoutParams(0,0,0,0);
		setLayoutParams(lp);
		setVisibility(isShowDownloadBar?View.VISIBLE:View.INVISIBLE);
		download(url,savePath);
		setClickable(true);
		// Being clickable with an empty handler makes the view take clicks and do nothing with
		// them.
		setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{	
			}
			
		});
	} 
	
	//下载完后，依次调用从主窗口中传递过来的方法,下载并执行传入的执行事件
	public void setOnDownloadCompleteListener(EventPool.OperateEventListener listener)
	{
		this.completeListener = listener;
	}
	
    public void download(final String urlstr,final String localfile) 
    {
    	
     	// The dialog is created even when it will not be shown; the listeners below still update
     	// and dismiss it.
     	progressBar = new ProgressDialog(context); 
    	progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
    	progressBar.setTitle(Setting.GetText(context, "Tips")); 
    	progressBar.setMessage(String.format(Setting.GetText(context, "DownloadBarTips"),urlstr,localfile)); 
    	progressBar.setIcon(R.drawable.menu_go_to);
    	progressBar.setIndeterminate(true); 
    	progressBar.setCancelable(false);   
 		progressBar.setButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() { 
 		public void onClick(DialogInterface dialog, int whichButton) 
 		{ 
 			asyncTask.cancel(true); 
 			dialog.cancel(); 
 		} 
 		}); 	

		try
		{
			if(this.isShowDownloadBar)
			{
				progressBar.show(); 
			} 
		}
		catch(Exception e)
		{
		}


	
		//启动Async异步线程下载URL中的文件到本地file
		asyncTask = new Async(urlstr,localfile); 
		asyncTask.execute("0"); 
		asyncTask.setOnProgressUpdateListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent oe) 
			{
				String pos = Integer.parseInt(oe.getPara().toString())+"%";
				try
				{   
					progressBar.setProgress(Integer.parseInt(oe.getPara().toString()));
					// The message is filled with the local path, the total length, the bytes
					// received so far and the percent text such as 42%. The two sizes are
					// formatted by MemoryStatus.formatSize, and only a NumberFormatException is
					// caught here.
					progressBar.setMessage(String.format(Setting.GetText(context, "DownloadProcessDesc"),localfile,MemoryStatus.formatSize(asyncTask.length,3),MemoryStatus.formatSize(asyncTask.curSize,3),pos)); 
				}
				catch (NumberFormatException e)
				{
				} 
			}
		});
		asyncTask.setOnDownloadCompleteListener(new EventPool().new OperateEventListener(){
			public void Operate(EventPool.OperateEvent oe) 
			{ 
				try
				{   
					progressBar.dismiss();
				}
				catch (Exception e)
				{
				} 
				
				//下载完成后启动方法
				EventPool.OperateManager om = new EventPool().new OperateManager();
				om.addOperateListener(completeListener);
				om.fireOperate(localfile);
			}
		});
    }
}
