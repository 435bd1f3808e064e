/*
 * Binds a list of ProductInfo to item_goods rows, using AQuery to set the name, a formatted price,
 * a stock-and-sold line and an icon. Each row is a recycled view whose holder caches its four
 * child views.
 */
package com.ixrinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrinix.ProductInfo;
import com.ixrinix.R;

import java.util.List;

public class ProductItemAdpter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;

	//data view model
	private List<ProductInfo> mGoodsDetailData;
	private AQuery aq;
	

	private Context mContext;
	private int itemWidth;
	
	public ProductItemAdpter(Context context, List<ProductInfo> data) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list reference, so later changes to it appear once the adapter is
		// refreshed.
		this.mGoodsDetailData = data;
		this.mContext = context;
		aq = new AQuery(mContext);
		// Passed to AQuery as the target width for image loading.
		itemWidth = 118;
	}

	@Override
	public int getCount() {
		return mGoodsDetailData.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodsDetailData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_goods,null);
			
			holder.mName = (TextView) convertView.findViewById(R.id.item_goods_name);
			holder.mPrice = (TextView) convertView.findViewById(R.id.item_goods_price);
			holder.mRemain = (TextView) convertView.findViewById(R.id.item_goods_stock);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_goods_pics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductInfo item = mGoodsDetailData.get(position);
		// A null entry is left unbound, so a recycled row keeps the previous product's content.
		if (item!=null) {
			aq.id(holder.mName).text(item.getName());
			aq.id(holder.mPrice).text(String.format(mContext.getString(R.string.example_price), item.getPrice()));
			// The stock label is followed by a formatted string filled with remain and sale count,
			// in that order.
			aq.id(holder.mRemain).text(mContext.getString(R.string.example_stock_name) + 
					String.format(mContext.getString(R.string.example_sold), item.getRemain(), item.getSaleCount()));
			// The icon uses the file cache but not the memory cache, with bg_comm_default_icon as
			// the fallback.
			aq.id(holder.mIcon).image(item.getIcon(), false, true, itemWidth, R.drawable.bg_comm_default_icon);
			
		}
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView mName;
		private TextView mPrice;
		private TextView mRemain;
		private ImageView mIcon;
	}
}
