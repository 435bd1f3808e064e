/*
 * Lists the theme choices for one style in a pull-to-refresh grid: a built-in default entry
 * followed by installed theme packages found by package prefix. A tap applies a theme, and a long
 * press starts uninstalling one. getHomes fills the shared infos table, and the adapter, the click
 * handlers and the package receiver all address that table by grid position. onCreateView calls
 * init before the first initGetData, so curThemePkg is set before rows compare against it. The
 * package receiver lives from onCreate to onDestroy and keeps the grid in step with installs and
 * removals.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixrinix.controller.Execute;
import com.miraria.mobiletool.NoSortHashtable;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

@SuppressLint("ValidFragment")
public class DecorThemeLocalFragment extends BaseFragment{
	
	private PullToRefreshGridView pullGridView;
	
	/**
	 * Package id of the active theme, compared with each entry to show the mask and to block
	 * uninstalling that entry; set by init.
	 */
	protected String curThemePkg;
	
	/**
	 * Passed to getHomes: a style ending in "windows" gives the jdfg default, any other non-null
	 * value gives the clfg default, and null leaves the list empty.
	 */
	protected String style;
	
	/**
	 * Ordered AppInfo entries keyed by package name but read back by integer position, so a grid
	 * position and a table index must refer to the same entry.
	 */
	protected NoSortHashtable infos = new NoSortHashtable();
			
	private ThemeItemAdapter themeAdapter;
	
	/**
	 * Leaves style null, so getHomes lists nothing for a fragment built this way.
	 */
	public DecorThemeLocalFragment(){ }

	public DecorThemeLocalFragment(FragmentManager fragmentManager,String style){
		super(fragmentManager);

		this.style = style;
	}
	
	protected IntentFilter filter;
    
	@Override    
	public void onCreate(Bundle savedInstanceState) {    
	    super.onCreate(savedInstanceState);    
	    
		// The "package" data scheme is needed because these broadcasts carry a package: URI, and a
		// filter without a data scheme would match none of them.
		filter=new IntentFilter(Intent.ACTION_PACKAGE_ADDED); 
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		mContext.registerReceiver(mBroadcastReceiver, filter); 
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver); 
		super.onDestroy();
	}
	
	BroadcastReceiver  mBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The scheme-specific part of a package: URI is the bare package name.
			String pkgName = intent.getData().getSchemeSpecificPart();
			// The entry is dropped on either action; for an addition the rebuild below lists it
			// again.
			removeList(pkgName);
			themeAdapter.notifyDataSetChanged();
			// A new package is listed by rebuilding the list.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) initGetData(true);
		}
	};
	
	/**
	 * Scans by position and removes the first entry with this package name; the break exits right
	 * after the removal, before shifted indices are read. No match leaves the table unchanged.
	 */
	public void removeList(String pkgName){
		for(int i = 0;i < this.infos.size();i++){
			AppInfo info = (AppInfo) this.infos.get(i);
			if(info.packageName.equals(pkgName)){
				this.infos.remove(info);
				break;
			}
		}
	}
	
	public void init(){
		this.curThemePkg = getCurrentThemePath();
	}
	
	/**
	 * Falls back to the ids getHomes gives its built-in entries, "clfg" when
	 * SystemInfo.isFavorStyle() is true and "jdfg" otherwise, so an empty Setting.ThemePackage
	 * still marks the default entry as current.
	 */
	public static String getCurrentThemePath(){
		return TextUtils.isEmpty(Setting.ThemePackage) ?
				(!SystemInfo.isFavorStyle() ? "jdfg" : "clfg") : Setting.ThemePackage;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item, null);
		
		initAQuery(view);

		pullGridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		pullGridView.getRefreshableView().setNumColumns(getColumn(themeWidth));
		pullGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only a pull from the top refreshes, which is why onPullUpToRefresh is empty.
		pullGridView.setMode(Mode.PULL_FROM_START);
		
		// Runs before initGetData below so curThemePkg is non-null when getView compares against
		// it.
		init();
		
		pullGridView.setOnRefreshListener(new OnRefreshListener2<GridView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				initGetData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) { }
		});
			
		pullGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the table directly because the adapter's getItem returns null; the dialog
				// is shown and restart is not disabled.
				AppInfo info = (AppInfo) infos.get(position);
				applyTransTheme(getActivity(), info.packageName,info.name,true,false);
			}
		});
		
		pullGridView.getRefreshableView().setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the built-in default that getHomes puts first, so it is never
				// offered for uninstall; the active theme is skipped too.
				if(position > 0){
					AppInfo info = (AppInfo) infos.get(position);
					
					if(!curThemePkg.equals(info.packageName)){
						uninstallTheme(info);
					}
					
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
			
		});
		
		initGetData(true);
		return view;
	}
		
	/**
	 * The package that is already active just returns to the launcher. "jdfg" and "clfg" switch to
	 * the built-in style with true and false respectively, and any other package goes to
	 * Execute.TransData. isShowDialog picks the dialog form of the built-in switch. For example,
	 * with Setting.ThemePackage empty and packageName "jdfg", the first test fails and the jdfg
	 * branch runs SwitchEmptyStyle with true.
	 */
	public static void applyTransTheme(Activity activity,String packageName,String name,boolean isShowDialog,boolean disableRestart){
		if(Setting.ThemePackage.equals(packageName)){
			Setting.go_Launcher(activity);
		}else{
			if(packageName.equals("jdfg")){
				if(isShowDialog){
					Setting.SwitchEmptyStyleWithDialog(activity,true, disableRestart);
				}else{
					Setting.SwitchEmptyStyle(activity,true, disableRestart);
				}
			}else if(packageName.equals("clfg")){
				if(isShowDialog){
					Setting.SwitchEmptyStyleWithDialog(activity,false, disableRestart);
				}else{
					Setting.SwitchEmptyStyle(activity,false, disableRestart);
				}
			}else{
				Execute.TransData(activity,name, packageName,isShowDialog,disableRestart);	
			}
		}
	}
	
	void uninstallTheme(AppInfo info){
		String packageName = info.packageName;
		String className = info.className;
        // Builds package:<name>#<class>, with the class name placed in the URI fragment.
        Intent deleteIntent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, className));
        deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(deleteIntent);
	}
	
	/**
	 * One grid entry. packageName doubles as the table key and the id tested for built-ins;
	 * className is the launcher activity, or the same id for built-ins; bmpName is the thumbnail
	 * name handed to Setting.readBitMap.
	 */
	public static class AppInfo 
	{  
	       public String packageName; 
	       public String name;
	       public String className;
	       
	       public String bmpName;
	}  
	
	/**
	 * Posting to the grid's view queue runs the rebuild on the UI thread after the current pass,
	 * whether it is called from the receiver, the pull listener or onCreateView. Each run clears
	 * and refills infos, sets a fresh adapter and ends the pull indicator.
	 */
	public void initGetData(boolean imageCache){
		pullGridView.getRefreshableView().post(new Runnable(){
			@Override
			public void run() {
				getHomes(mContext,infos,style);
				themeAdapter = new ThemeItemAdapter(mContext, infos,themeWidth,themeHeight);
				pullGridView.setAdapter(themeAdapter);
				pullGridView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * getItem returns null and getItemId 0; the click handlers read infos themselves.
	 */
	private class ThemeItemAdapter extends BaseAdapter{

		Context context;
		int itemWidth;
		int itemHeight;
		
		NoSortHashtable themeInfo;
		
		final AQuery aq = new AQuery(getActivity());
		
		public ThemeItemAdapter(Context context, NoSortHashtable themeInfo,int itemW,int itemH){
			this.context = context;
			this.themeInfo = themeInfo;
			this.itemWidth = itemW;
			this.itemHeight = itemH;
		}
		
		@Override
		public int getCount() {
			return themeInfo != null ? themeInfo.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		private class ThemeHolder{
			TextView tView;
			ImageView iView;
			ImageView mView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			// Setup runs only for new rows: the image height is fixed to itemHeight and the row
			// width to itemWidth, the download badge is hidden, the bottom strip is made
			// transparent, and the holder is stored in the tag for reuse.
			if(convertView == null){
				LinearLayout layout = DecorCenter.DectorTool.createThemeView(this.context);
				
				View view = layout.findViewById(R.id.theme_image);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = this.itemHeight;
				view.setLayoutParams(lp);
				
				layout.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				convertView = layout;
				
				ThemeHolder holder = new ThemeHolder();
				
				holder.tView = (TextView) layout.findViewById(R.id.theme_name);
				holder.iView = (ImageView) layout.findViewById(R.id.theme_image);
				holder.iView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.mView = (ImageView) layout.findViewById(R.id.mask);
				
				View bottomView = (View) convertView.findViewById(R.id.bottom);
				View downloadView = (View) convertView.findViewById(R.id.theme_download);
				
				bottomView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				downloadView.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			}
			
			// Rebinds the one shared AQuery to this row before its views are set.
			AQuery rowQuery = aq.recycle(convertView);
			AppInfo info = (AppInfo) themeInfo.get(position);
			
			ThemeHolder holder = (ThemeHolder) convertView.getTag();
			
			rowQuery.id(holder.tView).text(info.name);
			
			rowQuery.id(holder.iView).image(new MyBitmapAjaxCallback(info.packageName, info.bmpName));
			
			// The else branch matters because a recycled row may still show the mask from another
			// entry.
			if(curThemePkg.equals(info.packageName)){
				rowQuery.id(holder.mView).visible();
			}else{
				rowQuery.id(holder.mView).gone();
			}

			return convertView;
		}
		
		/**
		 * Thumbnails load locally rather than over the network: the url is "<package>/<bmpName>",
		 * and the memory and file caches are off.
		 */
		private class MyBitmapAjaxCallback extends BitmapAjaxCallback{
			public MyBitmapAjaxCallback(String pName,String rName) {
				super();
				this.type(Bitmap.class).memCache(false).fileCache(false);
				StringBuffer temSbf = new StringBuffer();
				temSbf.append(pName).append("/").append(rName);
				url(temSbf.toString());
			}

			@Override
			protected Bitmap datastoreGet(String url) {
				if(url != null){
					String[] tem = url.split("/");
					if(tem != null){
						if(tem.length == 2){
							return tem[0].equals("jdfg") ||  tem[0].equals("clfg") ? 
									Setting.readBitMap(mContext, tem[1], itemWidth) : Setting.readBitMap(tem[0], tem[1], itemWidth);
						}
					}
				}	
				return null;
			}
		}
	}
	
	/**
	 * Rebuilds infos in place: it clears the table, adds the style's built-in default, then adds
	 * launcher activities whose package starts with the windows-style or favor-style prefix. A
	 * null style leaves the table empty; an exception in the query is swallowed, keeping the
	 * entries added so far.
	 */
	public static void getHomes(Context context,NoSortHashtable infos,String style){
		infos.clear();
		
		PackageManager packageManager = context.getPackageManager();
			
		if(style != null){	
			//先添加默认主题
			if(style.endsWith("windows")){
				AppInfo windowsApp = new AppInfo();
				windowsApp.name = context.getResources().getString(R.string.decor_local_default);
				windowsApp.packageName = "jdfg";
				windowsApp.className = "jdfg";
				
				windowsApp.bmpName = "fos_decor_jdfg";
				
				infos.put(windowsApp.packageName, windowsApp);
			}else{
				AppInfo favorApp = new AppInfo();
				favorApp.name =  context.getResources().getString(R.string.decor_local_default);
				favorApp.packageName = "clfg";
				favorApp.className = "clfg";
				
				favorApp.bmpName = "fos_decor_clfg";
				
				infos.put(favorApp.packageName, favorApp);
			}
			
			
			try{
				boolean isWindowsStyle = style.equals("windows");
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				    
				List<ResolveInfo> acList = packageManager.queryIntentActivities(intent, 0);  
				
				for(ResolveInfo ri : acList){  
					if(ri.activityInfo.packageName.startsWith(isWindowsStyle ? "com.velneno.theme.windowsstyle" : "com.velneno.theme.favorstyle")){
						AppInfo app = new AppInfo();
						app.name=ri.loadLabel(Setting.pm).toString();
						app.packageName = ri.activityInfo.packageName;
	
						// Installed themes share one thumbnail name, read from each theme's own
						// package.
						app.bmpName = "theme_thumb";
						
						app.className = ri.activityInfo.name;
						
						infos.put(app.packageName,app);
					}
			    }
			}catch(Exception e){ }
		}	
	}
}
