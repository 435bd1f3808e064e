/*
 * Shows installed fonts in a pull-to-refresh grid and lets the user apply or delete them. The font
 * list is kept in the DecorFontList config as one string: records are joined by $@, and each
 * record holds a name, a path and a preview image joined by #$. loadlist parses that string into
 * the shared list, initGetData then puts the built-in default (dirName mrbz) at index 0, and the
 * adapter draws from the same list object, so grid positions equal list indices. savelist and
 * addlist write the string back, and deleteFont removes a font's file and record and then calls
 * Execute.ReSet.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixrinix.controller.Execute;
import com.miraria.control.CommonDialog;
import com.miraria.mobiletool.FileOperate;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

/**
 * 本地字体列表的fragment
 */
@SuppressLint("ValidFragment")
public class DecorFontLocalFragment extends BaseFragment {
	PullToRefreshGridView pullGridView;
	LocalWallpaperItemAdapter adapter;
	/**
	 * Shared with the adapter by reference; once initGetData has run, index 0 is always the
	 * default font entry.
	 */
	ArrayList<DecorCenter.DecorWallpaperInfo> list = new ArrayList<DecorCenter.DecorWallpaperInfo>();
	//当前字体
	String currentFontPath;

	public DecorFontLocalFragment() {

	}

	public DecorFontLocalFragment(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_theme_item, null);
		initAQuery(view);
		// fontWidth sets each cell's width and fontHeight the height of its preview image.
		adapter = new LocalWallpaperItemAdapter(mContext, list,fontWidth,fontHeight);
		pullGridView = (PullToRefreshGridView) view.findViewById(R.id.gridbase);
		// The column count comes from fontWidth, the width the cells are built with.
		pullGridView.getRefreshableView().setNumColumns(
				getColumn(fontWidth));
		pullGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only pulling from the top is enabled, so a reload comes only through
		// onPullDownToRefresh.
		pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullGridView.setAdapter(adapter);
		pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the default font and is never applied here. Tapping it opens the
				// delete dialog, and confirming that dialog for mrbz clears the current-font
				// setting instead of deleting a file.
				if(position==0){
					deleteFont(mContext,list,list.get(position));
					
				}else{
					DecorCenter.DecorWallpaperInfo info=list.get(position);
					// Other positions apply the font using its display name and stored image URL.
					Execute.SetFont(mContext, info.photoName, info.sImageUrl);
				}
			}
		});
		
		pullGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long-press deletes only non-default fonts that differ from the current one. For
				// example, with currentFontPath /f/a.ttf, long-pressing that entry does nothing.
				// Returning true consumes the event, so the item click does not also fire.
				if(position>0){
				    DecorCenter.DecorWallpaperInfo info=list.get(position);
				    if(!currentFontPath.equals(info.dirName)){
				    	deleteFont(mContext, list, list.get(position));
				    }
				}
				return true;
			}
		});
		
		//取出当前字体
	    String temp=Setting.GetConfig(mContext, "DecorCurrentFont", "");
	    // An empty or missing setting means the default font is current, stored under the same
	    // mrbz key that the default entry uses.
	    if(TextUtils.isEmpty(temp)){
	    	currentFontPath="mrbz";
	    }else{
	    	currentFontPath=temp;
	    }
	    
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull reloads the whole list from config.
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}
		});
		initGetData(true);
		return view;
	}
	
	/**
	 * Rebuilds the list from config and prepends the default entry, so it needs adapter and
	 * pullGridView to exist already. onRefreshComplete then ends the pull animation.
	 */
	public void initGetData(boolean isCache) {
		loadlist(getActivity(), list);
		DecorCenter.DecorWallpaperInfo info=new DecorCenter.DecorWallpaperInfo();
		info.photoName=mContext.getResources().getString(R.string.decor_local_font_default);
		info.dirName="mrbz";
		list.add(0, info);
		adapter.notifyDataSetChanged();
		pullGridView.onRefreshComplete();
	}
	
	// 本地字体列表适配器
	private class LocalWallpaperItemAdapter extends BaseAdapter {
		Context context;
		ArrayList<DecorCenter.DecorWallpaperInfo> infos;
		final AQuery laq;
		//宽度
		int itemWidth;
		//高度
		int itemHeight;
		//默认字体
		Bitmap mrbz;
		
		/**
		 * itemW最终生成控件的宽度 itemH 指定图片大小的高度
		 */
		public LocalWallpaperItemAdapter(Context context,
				ArrayList<DecorCenter.DecorWallpaperInfo> themeInfo,int itemW,int itemH) {
			this.context = context;
			this.infos = themeInfo;
			//固定宽度
			this.itemWidth = itemW;
			//高度
			this.itemHeight=itemH;
			laq = new AQuery(this.context);
			//预加载宽度
			mrbz = Setting.readBitMap(context, "fos_dc_mrzt", itemW);
		}

		@Override
		public int getCount() {
			return infos != null ? infos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell gets its fixed sizes and its holder only once. Recycled cells keep both,
			// so only the data binding below runs for them.
			if (convertView == null) {
				convertView = DecorCenter.DectorTool.createThemeView(context);
				View root = (View) convertView.findViewById(R.id.theme_image);
				ViewGroup.LayoutParams lp = root.getLayoutParams();
				lp.height = itemHeight;
				root.setLayoutParams(lp);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
				final ThemeHolder themeHolder = new ThemeHolder();
				themeHolder.tView = (TextView) convertView
						.findViewById(R.id.theme_name);
				themeHolder.iView = (ImageView) convertView
						.findViewById(R.id.theme_image);
				themeHolder.mView = (ImageView) convertView
						.findViewById(R.id.mask);
				View bottom = convertView.findViewById(R.id.bottom);
				View download=convertView.findViewById(R.id.theme_download);
				bottom.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				download.setVisibility(View.GONE);
				convertView.setTag(themeHolder);
				
			}
			AQuery recycle = laq.recycle(convertView);
			DecorCenter.DecorWallpaperInfo info = infos.get(position);
			ThemeHolder themeHolder = (ThemeHolder) (convertView.getTag());
			recycle.id(themeHolder.tView).text(info.photoName);
			// A slash in dirName marks an installed font file. Its preview loads from sImageUrl at
			// itemWidth, and a failed load puts the fos_dc_none drawable in the cell.
			if (info.dirName.contains("/")) {
				aq.id(themeHolder.iView).image(info.sImageUrl, false, true, itemWidth, 0,
						new BitmapAjaxCallback() {
							@Override
							protected void callback(String url,
									ImageView iv, Bitmap bm, AjaxStatus status) {
								super.callback(url, iv, bm, status);
								if (bm == null) {
									iv.setImageResource(R.drawable.fos_dc_none);
								}
							}
						});
			}else{
				// Entries without a slash show the preloaded default preview for mrbz and
				// fos_dc_none for anything else.
				if(info.dirName.equals("mrbz")){//默认字体
					aq.id(themeHolder.iView).image(mrbz);
				}else{
					aq.id(themeHolder.iView).image(R.drawable.fos_dc_none);
				}
			}
			return convertView;
		}

		private class ThemeHolder {
			ImageView iView, mView;
			TextView tView;
		}
	}
	
	/**
	 * Clears the list first, so a missing or empty setting leaves it empty. Empty records are
	 * skipped, such as the leading one addlist makes when it appends to an empty string. A record
	 * must split into exactly three fields: a#$/f/a.ttf#$a.png gives name a, path /f/a.ttf and
	 * image a.png. a#$/f/a.ttf#$ splits into two fields, because trailing empty strings are
	 * dropped, and is ignored.
	 */
	public static void loadlist(Context mContext,
			ArrayList<DecorCenter.DecorWallpaperInfo> list) {
		list.clear();
		String temp = Setting.GetConfig(mContext, "DecorFontList", "");
		if (TextUtils.isEmpty(temp)) {
			return;
		} else {
			String[] records = temp.split("\\$\\@");
			for (String record : records) {
				if (!TextUtils.isEmpty(record)) {
					String[] fields = record.split("\\#\\$");
					if (fields != null && fields.length == 3) {
						DecorCenter.DecorWallpaperInfo info = new DecorCenter.DecorWallpaperInfo();
						info.photoName = fields[0];
						info.dirName = fields[1];
						info.sImageUrl = fields[2];
						list.add(info);
					}
				}
			}

		}
	}
	
	//存
	public static void savelist(Context mContext,ArrayList<DecorCenter.DecorWallpaperInfo> list){
		// Only entries whose dirName contains a slash are written, so the mrbz default at index 0
		// never reaches the stored string.
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < list.size(); i++) {
			DecorCenter.DecorWallpaperInfo info = list.get(i);
			if (info.dirName.contains("/")) {// 判断下，默认字体没有路径加入
				sb.append(info.photoName);
				sb.append("#$");
				sb.append(info.dirName);
				sb.append("#$");
				sb.append(info.sImageUrl);
				if (i < list.size() - 1) {
					sb.append("$@");
				}
			}
		}
		Setting.SetConfig(mContext, "DecorFontList", sb.toString());
	}
	
	/**
	 * Skips the write when the stored string already contains dirName anywhere as a substring, so
	 * the same path is not added twice. Otherwise the record is appended after a $@ separator.
	 */
	public static void addlist(Context mContext,DecorCenter.DecorWallpaperInfo info){
		String temp = Setting.GetConfig(mContext, "DecorFontList", "");
		if(!temp.contains(info.dirName)){
			StringBuffer sb = new StringBuffer(temp);
			sb.append("$@");
			sb.append(info.photoName);
			sb.append("#$");
			sb.append(info.dirName);
			sb.append("#$");
			sb.append(info.sImageUrl);
			Setting.SetConfig(mContext, "DecorFontList", sb.toString());
		}
	}
	
	/**
	 * Removes the entry by equals on the object, then rewrites the whole stored string from the
	 * remaining list.
	 */
	public static void removelist(Context mContext,ArrayList<DecorCenter.DecorWallpaperInfo> list,DecorCenter.DecorWallpaperInfo info){
		list.remove(info);
		savelist(mContext, list);
	}
	
	//删字体
	public void deleteFont(final Context mContext,final ArrayList<DecorCenter.DecorWallpaperInfo> list,final DecorCenter.DecorWallpaperInfo info){
		new CommonDialog(mContext)
		.setTitle(Setting.GetText(mContext, "Alarm"))
		.setMessage(info.dirName.equals("mrbz")?DecorFontLocalFragment.this.mContext.getResources().getString(
				R.string.decor_local_font_del1):DecorFontLocalFragment.this.mContext.getResources().getString(
				R.string.decor_local_font_del)).setIconId(R.drawable.icon_question)
		.setPositiveButton(Setting.GetText(mContext, "Confirm"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// For a non-default font, the file at dirName is deleted, the record is
						// removed from both the list and the config, and the grid is refreshed.
						// Confirming on the default entry instead blanks DecorCurrentFont and
						// calls Setting.ReSet.
						if(!info.dirName.equals("mrbz")){
							FileOperate.deleteFile(info.dirName);
							removelist(mContext, list, info);
							adapter.notifyDataSetChanged();
							Execute.ReSet(DecorFontLocalFragment.this.mContext,"DecorCurrentFont_");
						}else{
							Setting.SetConfig(mContext, "DecorCurrentFont", "");
							Setting.ReSet(mContext);
						}
						
					}
				})
		.setNegativeButton(Setting.GetText(mContext, "Cancel"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which){
		           dialog.cancel();
		    }
		}).show();
	}
	
}
