/*
 * Shows a swipeable gallery with one full page per ActivityData item passed in through the launch
 * intent. onCreate reads the list and closes the activity when the list is missing or empty.
 * Otherwise it inflates the layout and calls setupPager, which binds an ImagePagerAdapter to the
 * ViewPager and links the IconPageIndicator to it. Each page is inflated on demand and its image
 * is fetched with AQuery from the item's key. go_Activity is the static entry point and stores the
 * list under the same "data" key that onCreate reads.
 */
package com.ixrinix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.miraria.R;
import com.miraria.data.ActivityData;
import com.miraria.lib.viewpagerindicator.IconPageIndicator;
import com.miraria.lib.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ImageReview extends FragmentActivity{
	
	Context context;	
	Resources resources;
	AQuery query;
	IconPageIndicator indicator;
	ViewPager pager;
	/**
	 * Holds the list from the intent; the adapter reads its size and entries directly, so it must
	 * stay non-empty once the pager is set up.
	 */
	ArrayList<ActivityData> items;
	
	ImagePagerAdapter adapter;	

	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}		
		
		items = intent.getParcelableArrayListExtra("data");
		
		// Closing here, before setContentView, means the adapter is never built for a null or
		// empty list, so getCount and get(position) can rely on it.
		if(items == null || items.size() < 1)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.fos_activity_image_review);	
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (IconPageIndicator)findViewById(R.id.indicator);
        query = new AQuery(ImageReview.this);
        // This must be set before setupPager, because the adapter's field initializer builds its
        // AQuery from this context.
        context = ImageReview.this.getApplicationContext();
        resources = getResources();
        setupPager();
	}
	
	void setupPager()
	{
		adapter = new ImagePagerAdapter();
		pager.setAdapter(adapter);		
		indicator.setViewPager(pager);
	}
	
	/**
	 * Builds an explicit intent for this activity and puts the list under "data", the key onCreate
	 * reads back.
	 */
	public static void go_Activity(Context context,
	        ArrayList<ActivityData> items
	        ) {               
		  Intent intent = new Intent();
		  intent.putExtra("data", items);
		  
		  intent.setClass(context, ImageReview.class);
		  
		  
		  context.startActivity(intent);
		  
	}
	
	/**
	 * Pages are plain inflated views rather than fragments; each page view doubles as the key
	 * object the pager tracks.
	 */
	public class ImagePagerAdapter extends PagerAdapter implements IconPagerAdapter
    {
		AQuery query = new AQuery(ImageReview.this.context);
	
        @Override
        public boolean isViewFromObject(View view, Object object) {
                
                // instantiateItem returns the page view itself, so an identity check is enough to
                // match a view to its key.
                return view == object;
        }

        @Override
        public int getCount() {
                
                return items.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
               
        	
            // Inflated with a null parent so the view can be added to the pager below without
            // being attached twice.
            ViewGroup view = (ViewGroup)LayoutInflater.from(ImageReview.this.context).inflate(R.layout.fos_image_review_item, null);
                     
        	
            // recycle reuses the adapter's single AQuery, pointing it at this page's view tree so
            // that the ids below resolve inside the new page.
            AQuery _query = query.recycle(view);
        	            
            ActivityData data = ImageReview.this.items.get(position);
            // progress ties the page's spinner to the request; the two false flags turn off memory
            // and file caching, and the zeros give no target width and no fallback image.
            _query.id(R.id.ov_img).progress(R.id.progress)
            .image(data.key, false,false, 0, 0, new BitmapAjaxCallback(){						

            	@Override
            	public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) 
            	{
            		// The callback assigns the bitmap directly instead of using AQuery's default
            		// handling.
            		iv.setImageBitmap(bm);
            	}				

            });       
      
            ((ViewPager) container).addView(view);          
            return view;
         
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        /**
         * Returning null means the pager keeps no state of its own across a recreation.
         */
        @Override
        public Parcelable saveState() { return null; }

        @Override
        public void startUpdate(View container) {}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon, whatever the index.
			return R.drawable.fos_common_indicator;
		}

      
    }

}
