/*
 * Builds a search screen with three parts: a text box and search button, a pull-to-refresh set of
 * keyword labels fetched from the network, and two rows of color swatches built from a fixed list.
 * A label tap, a swatch tap or a non-empty search each call DecorSearch.go_Search with the current
 * style, passing either a keyword or a color's label. onViewCreated wires the views, fills the
 * swatch rows through initInfo and initColor, then requests keywords. A successful reply fills
 * keywords and initLabel redraws the label rows. The request's onStop sets isGetInfo, which lets
 * verifyGetInfoComplete stamp the update time and end the pull-down.
 */
package com.ixrinix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.miraria.control.FontedTextView;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class DecorSearchFragment extends BaseFragment{
	PullToRefreshScrollView pullView;
	/**
	 * Holds the rows of keyword labels that initLabel rebuilds after each reply.
	 */
	LinearLayout labelAdd;
	/**
	 * Holds the two swatch rows built by initColor.
	 */
	LinearLayout labelColor;
	
	/**
	 * Serves initLabel as a ruler: each keyword is set on it and measured to decide where rows
	 * break.
	 */
	TextView simple;
	
	/**
	 * Keyword texts from the last parsed reply, in the order initLabel lays them out.
	 */
	ArrayList<String> keywords=new ArrayList<String>();
	/**
	 * Swatch entries built by initInfo; createColorItemView splits each one at ':' into the value
	 * for Color.parseColor and the label passed to the search.
	 */
	ArrayList<String> colors=new ArrayList<String>();
	
	/**
	 * Set only in the request's onStop; verifyGetInfoComplete does nothing while it is false, and
	 * initGetData clears it before each request.
	 */
	boolean isGetInfo=false;

	EditText editText;
	
	/**
	 * Read once in onViewCreated and passed to every search this screen starts.
	 */
	String style;
	public DecorSearchFragment(){
		super();
	}
	public DecorSearchFragment(FragmentManager fm){
		super(fm);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null root, so layout_ attributes on the layout's root are not applied;
		// initAQuery runs here, before onViewCreated uses aq.
		View mainView= inflater.inflate(R.layout.fos_decor_search,null);
		initAQuery(mainView);
		return mainView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		pullView=(PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		labelAdd=(LinearLayout) view.findViewById(R.id.search_label);
		labelColor=(LinearLayout) view.findViewById(R.id.search_color);
		
		simple=(TextView) view.findViewById(R.id.search_simple);
		editText=(EditText) view.findViewById(R.id.search_input);
		
		aq.id(R.id.search_ok).clickable(true).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_click();
			}
		});
		
		
		style=SystemInfo.getCurrentStyle();
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initGetData(false);
			}
		});
		// Swatches come from local resources, so they are built before the keyword request and do
		// not wait on it.
		initInfo();
		
		// Starts the first keyword request; the pull-down listener above repeats the same call.
		initGetData(true);
		
		super.onViewCreated(view, savedInstanceState);
	}
	void initInfo(){
		colors.clear();
		// The array must hold at least ten entries, because strs[0] to strs[9] are read by index
		// and a shorter array throws ArrayIndexOutOfBoundsException.
		String[] strs=mContext.getResources().getStringArray(R.array.ex_ar_decor_serch);
		// each entry is "color:label"
		colors.add("#000000:"+strs[0]);
		colors.add("#ffffff:"+strs[1]);
		colors.add("#cccccc:"+strs[2]);
		colors.add("#e74c3c:"+strs[3]);
		colors.add("#2ecc71:"+strs[4]);
		colors.add("#3498db:"+strs[5]);
		colors.add("#9b59b6:"+strs[6]);
		colors.add("#e67e22:"+strs[7]);
		colors.add("#f1c40f:"+strs[8]);
		colors.add("#ff7ab2:"+strs[9]);
		initColor();
	}
	public void initGetData(boolean isCache){
		// Reset before each request; the request's onStop sets it again and then ends the refresh.
		isGetInfo=false;
		parserSearchListCache(DecorCenter.DectorTool.getKeywordListURL(DecorSearch.PAGE_SIZE_KEYWORKD),false);
	}

	public void parserSearchListCache(String url,boolean isCache){
		NetworkUtils.goNetWork(mContext, url, null, XmlDom.class,!isCache, 
				true, new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStop( String url) {
						// Marks the request done and passes true, so the time goes on the
						// pull-down header.
						isGetInfo=true;
						verifyGetInfoComplete(true);
					}

					@Override
					public void onStart( String url) {
						
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}
					private void parseData(XmlDom xml){
						// A null reply leaves the previous labels on screen.
						if(xml==null) return;
						
						// parserKeywordList clears keywords before filling it, so a pull-down
						// replaces the labels.
						DecorCenter.DectorTool.parserKeywordList(xml,keywords);
						
						initLabel();
					}
					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum,String message, String url) {
						
					}
				});
	}
	/**
	 * isRefresh picks the loading layout: true labels the pull-down header (start) and false the
	 * pull-up footer (end). onRefreshComplete then hides the indicator.
	 */
	void verifyGetInfoComplete(Boolean isRefresh){
		if(isGetInfo){
			// Formats the current time as an abbreviated date and time in the device locale.
			String label =  DateUtils.formatDateTime(mContext, System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL);
			if(isRefresh){
				pullView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+" "+label);
			}else{
				pullView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(mResources.getString(R.string.decor_last_update)+" "+label);
			}
			pullView.onRefreshComplete();
		}
	}
	// lays the keyword labels out in rows that fit the screen width
	void initLabel(){
		labelAdd.removeAllViews();
		
		// P and m read the same margin dimension: P trims both screen edges from the usable width,
		// while m is the margin on each side of one label.
		int P=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		int p=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		int m=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		// Example: screen width 720 and margin 10 give maxw 700.
		int maxw= Setting.ScreenWidth-P*2;
		int addw=0;
		
		LinearLayout hor=createLabelLayout();
		for(int i=0;i<keywords.size();i++){
			String key=keywords.get(i);
			simple.setText(key);
			// UNSPECIFIED as the spec lets the text take its natural one-line width; the result
			// matches the real labels only while simple is styled like the views from
			// createLabelItemView.
			simple.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int w=simple.getMeasuredWidth();
			// Space one label takes in a row: text plus padding and margin on both sides, for
			// example 100 + 2*8 + 2*10 = 136.
			int all=w+(p*2)+(m*2);
			// A keyword wider than a whole row is left out rather than placed alone.
			if(all<=maxw){
				// Row break example: with maxw 700 and labels of 300, 300 and 200, the third gives
				// 800 > 700, so the first two close a row and the third starts a new one.
				if(addw+all>maxw){
					labelAdd.addView(hor);
					addw=0;
					hor=createLabelLayout();
				}
				hor.addView(createLabelItemView(key));
				addw+=all;
			}
		}
		// The last row is always added, so an empty keyword list leaves one empty row.
		labelAdd.addView(hor);
		
	}
	void initColor(){
		labelColor.removeAllViews();
		LinearLayout hor1=createLabelLayout();
		LinearLayout hor2=createLabelLayout();
		for(int i=0;i<colors.size();i++){
			String key=colors.get(i);
			View it=createColorItemView(key);
			// The first half goes to the top row: ten colors put indices 0–4 above and 5–9 below,
			// and an odd count puts the extra one below.
			if(i<colors.size()/2)hor1.addView(it);
			else hor2.addView(it);
		}
		labelColor.addView(hor1);
		labelColor.addView(hor2);
		
	}
	LinearLayout createLabelLayout(){
		// Each call makes a new full-width horizontal row with the same vertical padding.
		int paddingLine=mResources.getDimensionPixelSize(R.dimen.decor_search_item_padding);
		
		LinearLayout lin=new LinearLayout(mContext);
		LinearLayout.LayoutParams linParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lin.setLayoutParams(linParams);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		lin.setPadding(0, paddingLine, 0, paddingLine);
		return lin;
	}
	TextView createLabelItemView(String key){
		int p=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		int m=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		// The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
		// second time.
		float fontsize=mResources.getDimensionPixelSize(R.dimen.decor_search_fontsize);
		final TextView txt=new FontedTextView(mContext);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=m;
		lp.rightMargin=m;
		txt.setLayoutParams(lp);
		txt.setText(key);
		txt.setIncludeFontPadding(false);
		txt.setSingleLine();
		txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
		txt.setPadding(p, p, p, p);
		txt.setBackgroundResource(R.drawable.fos_decor_item_bg);
		txt.setClickable(true);
		txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the keyword back from the tapped view; this local simple shadows the ruler
				// field.
				TextView simple=(TextView) v;
				String key=simple.getText().toString();
				DecorSearch.go_Search(mContext, style,null, key,null);
			}
		});
		return txt;
	}
	
	TextView createColorItemView(String key){
		// cstr[0] must be a color that Color.parseColor accepts, or it throws
		// IllegalArgumentException; any text after a second ':' is not in cstr[1].
		final String[] cstr=key.split(":");
		
		int p=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_padding);
		int m=mResources.getDimensionPixelSize(R.dimen.decor_search_textview_margin);
		
		TextView txt=new FontedTextView(mContext);
		// Width 0 with weight 1 makes the swatches in a row share its width equally.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lp.leftMargin=m;
		lp.rightMargin=m;
		txt.setLayoutParams(lp);
		txt.setPadding(p, p, p, p);
		// Swatches carry no text, only their background color.
		txt.setBackgroundColor(Color.parseColor(cstr[0]));
		txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The color's label, not its hex value, goes to the search as the last argument.
				DecorSearch.go_Search(mContext, style,null, null, cstr[1]);
			}
		});
		txt.setClickable(true);
		return txt;
	}

	public void search_click(){
		String key= editText.getText().toString();
		// Only empty text is refused; whitespace-only text is searched as typed.
		if(TextUtils.isEmpty(key)){
			Setting.ShowFosToast(mContext, R.string.decor_seach_hint);
		}else{
			DecorSearch.go_Search(mContext, style,null, key, null);
		}
	}
}
