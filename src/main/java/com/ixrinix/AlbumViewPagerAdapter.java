/*
 * Turns a caller-supplied list of page views into ViewPager pages, one per album record at the
 * same index. Each page gets its album cover image and a tap action. instantiateItem adds the view
 * at a position to the pager, loads the cover through AQuery and attaches a click handler built
 * from that position's album record. setAlbumInfos swaps both lists and notifies the pager;
 * because getItemPosition always answers POSITION_NONE, every page is then rebuilt. pageViews must
 * hold at least as many views as albumInfos has records.
 */
package com.ixrinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.miraria.lib.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewPagerAdapter extends PagerAdapter implements IconPagerAdapter  {

	private List<View> pageViews;
	private AQuery laq;
	private ArrayList<DecorCenter.DecorAlbumInfo> albumInfos;
	private Context context;
	private int albumWidth;
	private int albumHeight;
	
	public ArrayList<DecorCenter.DecorAlbumInfo> getAlbumInfos() {
		return albumInfos;
	}
	
	/**
	 * Both lists are replaced together because pages pair them by index.
	 */
	public void setAlbumInfos(ArrayList<DecorCenter.DecorAlbumInfo> albumInfos,List<View> pageViews) {
		this.albumInfos = albumInfos;
		this.pageViews = pageViews;
		notifyDataSetChanged();
	}
	
	public AlbumViewPagerAdapter(List<View> pageViews, ArrayList<DecorCenter.DecorAlbumInfo> albumInfos,Context context,int albumWidth,int albumHeight) { 
		this.albumInfos = albumInfos;
		this.pageViews = pageViews;
        laq = new AQuery(context);
        this.context = context;
        this.albumWidth = albumWidth;
        this.albumHeight = albumHeight;
    } 
	
	@Override
	public int getCount() {
		// The page count comes from albumInfos, not pageViews, so pageViews.get(position) in
		// instantiateItem needs a view for every album index.
		return albumInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale on notifyDataSetChanged, so the pager
		// destroys each page and instantiates it again from the new lists.
		return POSITION_NONE;

	}
	
	/**
	 * The object is the page view itself, as returned by instantiateItem, which is also why
	 * isViewFromObject can compare by identity.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}
	
	@Override 
    public Object instantiateItem(View container, int position) {
		View view = pageViews.get(position);
        ((ViewPager) container).addView(view); 
		
        if(albumInfos != null) {
			final DecorCenter.DecorAlbumInfo info = albumInfos.get(position);
			// recycle binds AQuery to this page view. The arguments mean no memory cache, file
			// cache on, target width albumWidth and no fallback resource (0). The URL is imgUrl
			// when set, otherwise the one built from the album dir.
			laq.recycle(view)
				.id(view).image(info.imgUrl!=null?info.imgUrl:DecorCenter.DectorTool.getWallpaperAlbumURL(info.dir), false, true, albumWidth, 0,new BitmapAjaxCallback(){
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if(status != null)
						{
							// After the default callback has run, any non-200 status swaps in the
							// placeholder drawable.
							if(status.getCode() != 200){
								iv.setImageResource(R.drawable.fos_dc_none);
							}
						}
					}
				});
			view.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// With no dir, a tap opens search only for a null, "windows" or "android"
					// style; any other style does nothing. With a dir, the tap opens that
					// wallpaper album under its title.
					if(info.dir == null)
					{
						if(info.style == null || info.style.equals("windows") || info.style.equals("android")) //搜索
						{
							DecorSearch.go_Search(context, info.style, null, info.key,null);
						}
					}else {
						DecorWallpaperAlbum.go_WallpaperAlbum(context,null, info.title, "WallPaperSubject",info.dir);
					}
				}
			});
		}
        	 
		return view; 
		
	} 
	
	@Override
	public int getIconResId(int index) {
		return R.drawable.fos_common_indicator;
	}
}
