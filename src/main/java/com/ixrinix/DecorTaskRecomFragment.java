/*
 * Shows a paged, pull-to-refresh list of recommended apps loaded as XML, and opens either the
 * recommendation center or a detail screen when a row or its action label is tapped. requstData
 * builds a page URL from page and pageSize and hands the reply to parserData, which replaces or
 * extends mApps and advances page. verifyGetInfoComplete then stamps the header or footer label
 * and ends the refresh. ItemAdapter reads mApps directly, so each change to that list must be
 * followed by notifyDataSetChanged. Pulling down resets page to zero before the request, and
 * pulling up reuses the current page.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.miraria.control.RecommendCenter;
import com.miraria.control.RecommendCenter.AppInfoEx;
import com.miraria.control.RecommendCenter.RecommendTool;
import com.miraria.control.RecommendDetail;
import com.miraria.data.ActivityData;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.NetworkUtils.NetworkFialEnum;
import com.miraria.mobiletool.NetworkUtils.NetworkResult;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshBase.Mode;
import com.miraria.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 推荐安装 fragment
 */
@SuppressLint("ValidFragment")
public class DecorTaskRecomFragment extends BaseFragment implements OnClickListener {
    /**
     * Backing list for ItemAdapter and onClick; list positions and the position tags set on ri_0
     * both index into it.
     */
    ArrayList<RecommendCenter.AppInfoEx> mApps = new ArrayList<RecommendCenter.AppInfoEx>();
    PullToRefreshListView listView;
    ItemAdapter adapter;
 
    /**
     * Page size sent with each request; a reply with fewer entries than this is treated as the
     * last page.
     */
    int pageSize = 9;
    /**
     * Zero-based index of the next page to request; parserData increments it only after a full
     * page arrives.
     */
    int page = 0;
    public DecorTaskRecomFragment() {
    	super();
	}


    public DecorTaskRecomFragment(FragmentManager fm) {
    	super(fm);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fos_decor_task_logined, null);
        initAQuery(layout);
        listView = (PullToRefreshListView) layout.findViewById(R.id.list);
        init();
        return layout;
    }

    private void init() {
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View item, int position, long id) {
                // Entries of type 1 open the recommendation center; every other entry opens the
                // detail screen keyed by its app name and package name.
                AppInfoEx info = (AppInfoEx) parent.getItemAtPosition(position);
                if(info.type == 1){
                	RecommendCenter.go_Center(getActivity());
                }else{
                	ActivityData data = new ActivityData();
                	data.title = "search";
                	data.key = info.appname;
                	data.action = info.pname;                	
    		        RecommendDetail.go_Activity(mContext, data);
                }
            }
        });
        
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page, and isRefresh true makes parserData
                // clear mApps before adding.
                page = 0;
                requstData(false, true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps page where parserData last left it and appends the result to
                // mApps.
                requstData(false, false);
            }
        });

        // The first load may be served from cache and replaces the list.
        requstData(true, true);
    }

    public void requstData(boolean isCache, final boolean isRefresh) {
    	// Re-enables both pull directions on every request; parserData narrows this to pull-down
    	// only when a short page comes back.
    	listView.setMode(Mode.BOTH);
        // The URL carries the current page and pageSize, so page must be set before this call.
        String url = RecommendCenter.RecommendTool.getAppList("payedapp", null, pageSize, page);
        NetworkUtils.goNetWork(mContext, url, null, XmlDom.class, isCache, true, new NetworkResult<XmlDom>() {
            
            @Override
            public void onStart(String url) {
            	 aq.id(R.id.progress).visible();
            }
            
            @Override
            public void onStop(String url) {
            	aq.id(R.id.progress).gone();
            }
            
            @Override
            public void onSuccess(XmlDom data, String url) {
            	// Parsing runs before the refresh is ended, so the list already holds the new rows
            	// when the indicator closes.
            	parserData(url, data, isRefresh);
                verifyGetInfoComplete(isRefresh);
            }
            
            @Override
            public void onFail(NetworkFialEnum nenum, String message, String url) {
            	// A failed request still ends the refresh and updates the label, but leaves mApps
            	// and page unchanged.
            	verifyGetInfoComplete(isRefresh);
            }
        });
    }

    public void parserData(String url, XmlDom xml, boolean isRefresh) {
    	ArrayList<AppInfoEx> infos = new ArrayList<AppInfoEx>();
    	RecommendTool.parserAppList(xml, infos, null);
    	
    	// Example: 9 entries with pageSize 9 moves page from 0 to 1 and keeps pull-up enabled; 5
    	// entries leaves page at 0 and allows only pull-down.
    	if(infos.size() < pageSize)
    	{
    		listView.setMode(Mode.PULL_FROM_START);
    	}else{
    		page++;
    	}
    	
        // Clearing happens after the new page is parsed, so on a refresh the old rows stay visible
        // until the reply arrives.
        if (isRefresh) {
        	mApps.clear();
        }
    	mApps.addAll(infos);
        adapter.notifyDataSetChanged();
    }

    void verifyGetInfoComplete(Boolean isRefresh) {
        String timeLabel = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // isRefresh selects the header label for a pull-down or the footer label for a pull-up.
        if (isRefresh) {
            listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update) + " " + timeLabel);
        } else {
            listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update) + " " + timeLabel);
        }
        listView.onRefreshComplete();
    }

    // 生成自定义app
    AppInfoEx getCustomApp() {
    	// Builds a type 1 entry, which a tap sends to the recommendation center and whose icon
    	// comes from a bundled bitmap instead of iconURL.
    	AppInfoEx info = new AppInfoEx();
    	info.appname = getString(R.string.new_task_app_search0);
    	info.summary = getString(R.string.new_task_app_search1);
    	info.downURL = "search";
    	info.type = 1;
    	return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onClick(View v) {
        // The tag holds the row position that ItemAdapter.getView stores on ri_0, so it indexes
        // mApps directly.
        int position = (Integer)v.getTag();
        AppInfoEx info = mApps.get(position);

        if (info.type == 1) {
            RecommendCenter.go_Center(getActivity());
        } else {
            ActivityData data = new ActivityData();
            data.title = "search";
            data.key = info.appname;
            data.action = info.pname;
            RecommendDetail.go_Activity(mContext, data);
        }    
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Renders each AppInfoEx in mApps as a row. It routes taps on the ri_0 label back to the
     * fragment's onClick.
     */
    public class ItemAdapter extends BaseAdapter {
        final AQuery laq = new AQuery(mContext);
        /**
         * Target icon width in pixels that is passed to the AQuery image load.
         */
        int itemWidth = mResources.getDimensionPixelSize(R.dimen.recom_app_item_icon_size);
        String key;

        @Override
        public int getCount() {
            return mApps != null ? mApps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mApps != null ? mApps.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           View view = convertView;
            // A row is inflated only when there is no recycled view; its child views are cached
            // once in a Holder kept as the view tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fos_recom_app_item, null);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
             
                Holder holder = new Holder();
                holder.iView = (ImageView) view.findViewById(R.id.icon);
                holder.mi_0 = (TextView) view.findViewById(R.id.mi_0);
                holder.mi_1  = (TextView) view.findViewById(R.id.mi_1);       
                holder.mi_2 = (TextView) view.findViewById(R.id.mi_2);  
                
                holder.mi_v = (TextView) view.findViewById(R.id.mi_v);
                holder.ri_0 = (TextView) view.findViewById(R.id.ri_0);
                holder.ri_1 = (TextView) view.findViewById(R.id.ri_1);

                view.setTag(holder);
            }
            
            // recycle points the shared AQuery at this row's view so the following lookups stay
            // inside it.
            AQuery aq = laq.recycle(view);
            Holder holder = (Holder) view.getTag();
            AppInfoEx info = mApps.get(position);
            
            aq.id(holder.mi_0).text(info.appname);
            aq.id(holder.mi_1).text(info.downCount + " " + info.fileSize);
            // Adds a "v" prefix only when the version has none; otherwise the version shows as is.
            if(info.verCode != null && !info.verCode.contains("v") && !info.verCode.contains("version")  )
            {
            	aq.id(holder.mi_v).text("v" + info.verCode);
            }
            else
            {
            	// A null verCode also ends up here and is passed to text unchanged.
            	aq.id(holder.mi_v).text(info.verCode);
            }
            
            aq.id(holder.mi_2).text(info.summary); 
			
			// Regular apps get a label formatted with their modou value; the type 1 entry gets a
			// fixed label.
			if(info.type != 1)
            {
            	aq.id(holder.ri_0).text(getString(R.string.new_task_app_make, info.modou));
            }else{
            	  aq.id(holder.ri_0).text(getString(R.string.new_task_app_make1));
            }
			// The position tag is rewritten on every bind because recycled views would otherwise
			// carry a stale position into onClick.
			aq.id(holder.ri_0).getView().setTag(position);
			aq.id(holder.ri_0).clicked(DecorTaskRecomFragment.this);

            aq.id(holder.ri_1).text(info.modou);
            
            if(info.type == 1)
            {
            	aq.id(holder.iView).visible().image(Setting.readBitMap(mContext, "search"));
            }else{
            	// Loads iconURL at itemWidth with the memory cache off and the file cache on.
            	// super.callback runs first, so the placeholder set on a null bitmap replaces
            	// whatever it applied.
            	aq.id(holder.iView).image(info.iconURL, false, true, itemWidth, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        super.callback(url, iv, bm, status);
                        if(bm == null) {
                            iv.setImageResource(R.drawable.fos_dc_none);
                        }
                    }
                });
            }
            
           return view;
        }

      
        /**
         * Caches a row's child views so getView does not repeat findViewById when a view is
         * recycled.
         */
        private class Holder {
            ImageView iView;
            TextView mi_0;            
            TextView mi_1;      
            TextView mi_2;  
           
            TextView mi_v;
            TextView ri_0;
            TextView ri_1;
        }
    }
}
