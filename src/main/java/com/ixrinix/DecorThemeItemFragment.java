/*
 * Shows a grid of themes fetched one page at a time, with pull down to reload and pull up to load
 * the next page. onCreateView binds an adapter to the shared themeInfos list and starts the first
 * load. Both pull handlers and that first load go through ajax_get, whose success handler parses
 * results into the list, moves the page counter forward and notifies the adapter and any
 * registered callback. The request's onStop then finishes the pull indicator through
 * verifyGetInfoComplete. setStyle clears the state between queries but does not fetch anything
 * itself.
 */
package com.ixrinix;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.ixrinix.DecorCenter.DecorThemeInfo;
import com.ixrinix.DecorCenter.DectorTool;
import com.ixrinix.DecorCenter.ThemeItemAdapter;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.NetworkUtils.NetworkFialEnum;
import com.miraria.mobiletool.NetworkUtils.NetworkResult;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class DecorThemeItemFragment extends BaseFragment{
	public ArrayList<DecorThemeInfo> themeInfos=new ArrayList<DecorThemeInfo>();
	PullToRefreshGridView pullGridView;
	ThemeItemAdapter themeAdapter;
	/**
	 * This flag is reset before each request and set once the request stops; verifyGetInfoComplete
	 * only ends the pull animation when it is true.
	 */
	boolean isGetThemeInfo=false;
	ThemeGetSuccessCallback callback;
	String type,username,style,key,color;
	/**
	 * Holds the index of the next page to request, and it advances only after a full page arrives.
	 */
	int page=0;
	
	/**
	 * The list and page are reset, and the adapter and callback are notified with the now-empty
	 * list, so the views clear before a later initGetData or getMoreData loads the new query.
	 */
	public void setStyle(String username,String type,String style){
		this.username=username;
		this.style=style;
		this.type=type;
		page=0;
		themeInfos.clear();
		if(themeAdapter!=null)
			themeAdapter.notifyDataSetChanged();
		if(callback!=null)
			callback.callback(themeInfos);
	}
	
	public void setCallback(ThemeGetSuccessCallback callback){
		this.callback=callback;
	}
	
	public DecorThemeItemFragment(){}
	
	public DecorThemeItemFragment(FragmentManager fm,String type){
		super(fm);
		this.type=type;
	}
	
	/**
	 * This constructor is used for filtered lists, which also carry a search key and a color.
	 */
	public DecorThemeItemFragment(FragmentManager fm,String style,String type,String key,String color){
		super(fm);
		this.style=style;
		this.type=type;
		this.key=key;
		this.color=color;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fos_decor_theme_item, null);
		initAQuery(view);
		// The adapter holds this same list object, so appending to themeInfos and calling
		// notifyDataSetChanged is enough to update the grid.
		themeAdapter=new ThemeItemAdapter(mContext, themeInfos, themeWidth, themeHeight);
		pullGridView=(PullToRefreshGridView) view.findViewById(R.id.gridbase);
		pullGridView.getRefreshableView().setNumColumns(getColumn(themeWidth));
		pullGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullGridView.setAdapter(themeAdapter);
		pullGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getMoreData(false);
			}  
			
		});
		// The first load passes true while the pull handlers pass false; ajax_get inverts this
		// flag before handing it to goNetWork.
		initGetData(true);
		return view;
	}
	
	/**
	 * A fresh load starts again at page 0 and turns pull-up back on, which a short earlier page
	 * may have switched off. Outside DecorSearch it also takes the current system style; a search
	 * keeps the style it was opened with.
	 */
	public void initGetData(boolean isCache){
		isGetThemeInfo=false;
		page=0;
		pullGridView.setMode(Mode.BOTH);
		if(!(getActivity() instanceof DecorSearch))
			style=SystemInfo.getCurrentStyle();
		ajax_get(style,type,key,color,page,false,isCache);
	}
	
	public void getMoreData(boolean isCache){
		isGetThemeInfo=false;
		// This requests whatever page the last success left in page, and unlike initGetData it
		// keeps the current style.
		ajax_get(style,type,key,color,page,true,isCache);
	}
		
	void ajax_get(String style,String type,String key,String color,int page_,final boolean isAdd,boolean isCache){
		// username stays null unless setStyle has been called.
		String strurl=DectorTool.getThemeListURL(type, color, key, page_, themePageSize, style, username);
		NetworkUtils.goNetWork(getActivity(), strurl, null, XmlDom.class, !isCache, true, new NetworkResult<XmlDom>() {
			
			@Override
			public void onSuccess(XmlDom obj, String url) {
				if(obj!=null){
					if(!isAdd){
						DectorTool.parserThemeList(obj, themeInfos);
						// The whole list is compared with the page size. For example, with a page
						// size of 20, receiving 12 themes turns pull-up off and leaves page at 0,
						// while receiving 20 sets page to 1.
						if(themeInfos.size()<themePageSize){
							pullGridView.setMode(Mode.PULL_FROM_START);
						}else{
							page++;
						}
						themeAdapter.notifyDataSetChanged();
					}else{
						// The new page is parsed into a separate list so that its own size decides
						// whether it was full, before it is appended.
						ArrayList<DecorThemeInfo> tempthemeInfos=new ArrayList<DecorThemeInfo>();
						DectorTool.parserThemeList(obj, tempthemeInfos);
						if(tempthemeInfos.size()<themePageSize){
							pullGridView.setMode(Mode.PULL_FROM_START);
						}else{
							page++;
						}
						addThemeInfos(tempthemeInfos);
						themeAdapter.notifyDataSetChanged();
					}
					// The callback always receives the whole accumulated list, not just the page
					// that arrived.
					if(callback!=null){
						callback.callback(themeInfos);
					}
					// An empty result is handled only inside DecorSearch. With the action
					// go_decorcenter it opens DecorCenter and closes the search; otherwise it
					// shows a toast.
					if(themeInfos.size()==0){
						Activity act=DecorThemeItemFragment.this.getActivity();
						if(act!=null && act instanceof DecorSearch){
							DecorSearch search=(DecorSearch)act;
							final String action=search.getAction();
							if(action!=null && action.equals("go_decorcenter")){
								// Page 2 of DecorCenter holds the themes of either style.
								DecorCenter.go_DecorCenter(mContext,2,"favor:album");
								search.finish();
							}else{
								Setting.ShowFosToast(act, R.string.decor_seach_cue);
							}
						}
					}
				}
			}
			
			@Override
			public void onStop(String url) {
				isGetThemeInfo=true;
				// A pull-down load (isAdd false) updates the header's time label, and a pull-up
				// load updates the footer's.
				verifyGetInfoComplete(!isAdd);
			}
			
			@Override
			public void onStart(String url) {
				
			}
			
			@Override
			public void onFail(NetworkFialEnum nenum, String errmsg, String url) {
				
			}
		});
	}
	
	public void parserAddThemeList(String url, XmlDom obj, AjaxStatus status){
		parserAddThemeListCache(url, obj, status,false);
	}
	
	public void parserAddThemeList1(String url, XmlDom obj, AjaxStatus status){
		parserAddThemeListCache(url, obj, status,true);
	}
	
	/**
	 * This callback path takes an AjaxStatus: on HTTP 200 it appends a page the same way the isAdd
	 * branch does. On any other status in a non-cache pass, it returns early when ajax_useCache
	 * returns true and names parserAddThemeList1, whose pass runs with isCache true and so never
	 * takes this retry branch.
	 */
	public void parserAddThemeListCache(String url, XmlDom obj, AjaxStatus status,boolean isCache){
		if(status.getCode()==200){
			if(obj!=null){
				ArrayList<DecorThemeInfo> tempthemeInfos=new ArrayList<DecorThemeInfo>();
				DectorTool.parserThemeList(obj, tempthemeInfos);
				if(tempthemeInfos.size()<themePageSize){
					pullGridView.setMode(Mode.PULL_FROM_START);
				}else{
					page++;
				}
				addThemeInfos(tempthemeInfos);
				themeAdapter.notifyDataSetChanged();
			}
		}else if(!isCache){
			if(ajax_useCache(status, url, "parserAddThemeList1"))
				return;
		}
		isGetThemeInfo=true;
		verifyGetInfoComplete(false);
	}
	
	/**
	 * Items are appended in order into the same list object that the adapter holds.
	 */
	void addThemeInfos(ArrayList<DecorThemeInfo> thInfos){
		for (DecorThemeInfo decoreThemeInfo : thInfos) {
			themeInfos.add(decoreThemeInfo);
		}
	}
	
	void verifyGetInfoComplete(Boolean isRefresh){
		if(isGetThemeInfo){
			// The label shows the current date and time in abbreviated form, prefixed with the
			// last-update text.
			final String label=DateUtils.formatDateTime(mContext, System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			if(isRefresh)
				pullGridView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+" "+label);
			else
				pullGridView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+" "+label);
			// This stops the pull indicator; it runs only after isGetThemeInfo has been set.
			pullGridView.onRefreshComplete();
		}
	}

	/**
	 * Listeners receive the full theme list after each successful load and after each reset made
	 * by setStyle.
	 */
	interface ThemeGetSuccessCallback{
		void callback(ArrayList<DecorThemeInfo> themeInfos);
	}
}
