/*
 * Fragment that lists the exchangeable goods of one sort code page by page with pull-to-refresh
 * and opens ProductDetail for a tapped item. onCreateView builds the list and a hidden empty-state
 * text, then init wires the adapter and listeners and loads the first page with caching allowed.
 * requstData builds the request URL from the fingerprint, sort code, page and user name, and its
 * result handler parses Goods elements into the infos list that the adapter displays. page and
 * infos carry over between pulls: pull-down resets page to 0 so the next success clears the list,
 * and pull-up asks for the current page.
 */
package com.ixrinix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.adapter.ProductItemAdpter;
import com.miraria.control.FontedTextView;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟物品兑换
 */
public class ProductFragment extends BaseFragment {
	
	public static final String VIRTUAL_PRODUCT_ID = "virtual_product_id";
	
	/**
	 * Zero-based page to request; it advances only after a full page arrives.
	 */
	private int page;//页码
	private int pagesize = 10;//每页加载的条目
	/**标题类名*/
	private String sortCode;
	private PullToRefreshListView mListView;
	private TextView emptyView;
	private ProductItemAdpter goodsAdapter;
	/**
	 * Backing list handed to the adapter; it is changed in place and the adapter notified, never
	 * replaced.
	 */
	private List<ProductInfo> infos =  new ArrayList<ProductInfo>();
	
	
	/**
	 * The no-argument constructor, which the system uses to recreate the fragment, leaves sortCode
	 * null until requstData reads it back from the arguments.
	 */
	public ProductFragment(){
		
	}
	
	/**
	 * The sort code is also stored in the arguments so that it survives recreation through the
	 * no-argument constructor.
	 */
	public ProductFragment(String sortCode) {
		this.sortCode = sortCode;
		Bundle args = new Bundle();
		args.putString("sortCode", sortCode);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.virtual_product, null);
		mListView  = (PullToRefreshListView) view.findViewById(R.id.product_listView);
		mListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.line));
		mListView.getRefreshableView().setDividerHeight(2);
		
		// Added on top of the list and hidden until a load ends with no items.
		emptyView = new FontedTextView(mContext);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(getString(R.string.no_exchange));
		emptyView.setTextSize(16f);
		emptyView.setTextColor(Color.BLACK);
		view.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		
		init();
		return view;
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		goodsAdapter = new ProductItemAdpter(mContext, infos);
		mListView.setAdapter(goodsAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductInfo info = infos.get(position);
				Intent intent = new Intent(mContext, ProductDetail.class);
				intent.putExtra("name", info.getName());
				intent.putExtra("remain", info.getRemain());
				intent.putExtra("price", info.getPrice());
				intent.putExtra("sale", info.getSaleCount());
				intent.putExtra("memo", info.getMemo());
				intent.putExtra("icon", info.getIcon());
				intent.putExtra("id", info.getId());
				// VIRTUAL_PRODUCT_ID carries the 1-based list position as a string, next to the
				// server id under "id".
				intent.putExtra(VIRTUAL_PRODUCT_ID, String.valueOf(position + 1));
				startActivity(intent);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting page makes the next success clear the list and reload from the first
				// page.
				page = 0;
				Setting.showToast(mContext);
				requstData(false);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the current page: the next one after a full page, or the same
				// partial page again, whose entries then replace the earlier ones.
				Setting.showToast(mContext);
				requstData(false);
				
			}
		});
		
		// Only this first load allows a cached reply; both pulls pass false.
		requstData(true);
		
	}
	
	/**
	 * 请求数据
	 */
	public void requstData(boolean isCache) {
		if (getArguments() != null)
			sortCode = getArguments().getString("sortCode");
		// The fingerprint covers the user name followed by the sort code.
		String fingerPrint = UserInfo.getFingerPrint(Setting.DealNull(Setting.getUserInfo(mContext).mUserName)
				+ sortCode);
		
		NetworkUtils.goNetWork(mContext, getURL(fingerPrint, sortCode, page, pagesize, Setting.getUserInfo(mContext).mUserName), null,
				XmlDom.class, isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String uri) {
						
					}

					@Override
					public void onStop(String uri) {
						// Ends the pull-to-refresh indicator when the request stops.
						mListView.onRefreshComplete();
						
					}

					@Override
					public void onSuccess(XmlDom data, String uri) {
						// Clearing only on page 0 lets a pull-down replace the list while later
						// pages are added to it.
						if(page == 0 && infos != null) {
							infos.clear();
						}
						
						parseData(data);
						goodsAdapter.notifyDataSetChanged();
						if(emptyView != null) {
							if(infos == null || infos.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						}
						
					}
					
					private void parseData(XmlDom data) {
						List<XmlDom> goods = data.tags("Goods");
						List<ProductInfo> tempMsgs = new ArrayList<ProductInfo>();
						
						for(int i = 0; i < goods.size(); i++) {
							String id = goods.get(i).text("ID");
							String name = goods.get(i).text("Name");
							String iconPath = goods.get(i).text("PreviewFile");
							String memo = goods.get(i).text("Memo");
							String stockNum = goods.get(i).text("RemainNum");
							String saleNum = goods.get(i).text("SaleNum");
							String price = goods.get(i).text("Price");
							ProductInfo entity = new ProductInfo();
							entity.setId(id);
							entity.setName(name);
							entity.setIcon(iconPath);
							entity.setRemain(stockNum);
							entity.setSaleCount(saleNum);
							entity.setPrice(price);
							entity.setMemo(memo);
							
							// Inserting at index 0 reverses the server order within each page.
							tempMsgs.add(0, entity);
						}
						if (tempMsgs.size() != 0) {
							// A size that is not a multiple of pagesize means the front holds a
							// partial page from the last fetch of this page, and this fetch
							// replaces it. With pagesize 10: a full page 0 gives 10 items and page
							// 1; a 4-item page 1 makes 14; fetching page 1 again gives 14 % 10 =
							// 4, so those 4 are removed and the new ones put in front.
							int temp = infos.size() % pagesize;
							for (int i = 0; i < temp; i++) {
								infos.remove(0);
							}
							// New entries go in front, so the most recently loaded page is shown
							// first.
							infos.addAll(0, tempMsgs);
							// 返回满一页时，进入下一页
							if (tempMsgs.size() >= pagesize)
								page++;
						}
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,
							String uri) {
						if(emptyView != null) {
							// A failure shows the empty text only if nothing is listed yet; items
							// already shown stay visible.
							if(infos == null || infos.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							} 
						}
						
					}
				});
		
		
	}
	
	
	/**
	 * Null strings and a negative page or page size are left out; the first kept parameter is
	 * joined with "?" and the rest with "&", without URL encoding. For example, fingerPrint "f",
	 * sortCode "s", page 0, pageSize 10 and a null user name give the base URL followed by
	 * ?FingerPrint=f&SortCode=s&page=0&pagesize=10.
	 */
	public String getURL(String fingerPrint, String sortCode, int page, int pageSize, String username) {
		ArrayList<String> param = new ArrayList<String>();
		if (fingerPrint != null)
			param.add("FingerPrint=" + fingerPrint);
		if (sortCode != null)
			param.add("SortCode=" + sortCode);
		if (page >= 0)
			param.add("page=" + page);
		if (pageSize >= 0)
			param.add("pagesize=" + pageSize);
		if (username != null)
			param.add("UserName=" + username);

		StringBuffer sb = new StringBuffer();
		sb.append(CommonConfig.sURLGetGoodsList);
		for (int i = 0; i < param.size(); i++) {
			if (i == 0)
				sb.append("?" + param.get(i));
			else
				sb.append("&" + param.get(i));
		}
		return sb.toString();
	}

}
