/*
 * Shows a ranked, paged list of theme masters from the network in a pull-to-refresh list. initData
 * sends the current page and page size. On success, a page-0 reply clears the list before
 * parseData appends the parsed entries and may move the page forward. onStop ends the refresh
 * animation. A pull-down resets to page 0 and a pull-up asks for the current page, both skipping
 * the cache. MasterAdapter draws the rank, name, theme count, signature and avatar for each entry,
 * and a tap opens that master's page.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.miraria.control.FontedTextView;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DecorThemeMasterFrament extends BaseFragment {
	PullToRefreshListView listView;
	MasterAdapter adapter;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	List<FriendInfoManage> masterInfos = new ArrayList<FriendInfoManage>();
	/**
	 * Zero-based index of the next page to ask for; it only goes up when a full page of pagesize
	 * entries arrives.
	 */
	private int page = 0;
	private int pagesize = 10;

	public DecorThemeMasterFrament() {
	}

	public DecorThemeMasterFrament(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_center_friend, null);
		initView(view);
		// The first load may be served from cache; refresh gestures pass false.
		initData(true, false);
		return view;
	}

	public void initView(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.listView_friend);
		listView.setOnRefreshListener(listener);
		TextView emptyView = new FontedTextView(mContext);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(getString(R.string.no_data));
		emptyView.setTextSize(16);
		emptyView.setTextColor(Color.BLACK);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		adapter = new MasterAdapter();
		listView.setAdapter(adapter);
	}

	public void initData(boolean isCache, final boolean isDownRefresh) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", pagesize);
		NetworkUtils.goNetWork(mContext, CommonConfig.sURLThemeMaster, params,
				XmlDom.class, isCache, true,
				new NetworkUtils.NetworkResult<XmlDom>() {
					@Override
					public void onSuccess(XmlDom data, String requestUrl) {
						// Clearing here, before parsing, makes a page-0 reply replace the whole
						// list rather than add to it.
						if (page == 0) {
							if (masterInfos != null)
								masterInfos.clear();
						}
						parseData(data);
					}

					@Override
					public void onStop(String requestUrl) {
						listView.onRefreshComplete();
					}

					@Override
					public void onStart(String requestUrl) {

					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum,
							String errorinfo, String requestUrl) {

					}
				});
	}

	public void parseData(XmlDom data) {
		// Each Master element under MasterList becomes one entry; a blank Signature is replaced
		// with the localized no-signature text.
		List<XmlDom> friendList = data.tag("MasterList").tags("Master");
		FriendInfoManage info;
		List<FriendInfoManage> tempMsgs = new ArrayList<FriendInfoManage>();
		for (int i = 0; i < friendList.size(); i++) {
			XmlDom xml = friendList.get(i);
			info = new FriendInfoManage();
			info.setNickName(xml.text("NickName"));
			info.setUserName(xml.text("UserName"));
			info.setMakedThemeCount(xml.text("MakedThemeCount"));
			info.setFilePath(xml.text("FilePath"));
			String sign = xml.text("Signature");
			if (TextUtils.isEmpty(sign)) {
				sign = getString(R.string.no_signature);
			}
			info.setSignature(sign);
			tempMsgs.add(info);
		}
		// An empty reply leaves the list as it is, but the adapter is still notified.
		if (tempMsgs.size() != 0) {
			// This drops the entries of a short last page, which is asked for again because page
			// did not advance. Example: with 13 entries and pagesize 10, temp is 3. The last 3 are
			// removed, leaving 10, and the new reply for page 1 is appended, so nothing is
			// duplicated.
			int temp = masterInfos.size() % pagesize;
			for (int i = 0; i < temp; i++) {
				masterInfos.remove(masterInfos.size() - 1);
			}
			masterInfos.addAll(tempMsgs);
			// Page only advances when the page that came back is full, so a short page gets
			// requested again on the next pull-up.
			if (tempMsgs.size() >= pagesize) {
				page++;
			}
		}
		adapter.notifyDataSetChanged();
	}

	PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Setting page to 0 before the request is what makes onSuccess clear the list.
			page = 0;
			Setting.showToast(mContext);
			initData(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Setting.showToast(mContext);
			initData(false, false);
		}
	};

	public class MasterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return masterInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return masterInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.master_item, null);
				holder = new Holder();
				holder.head = (ImageView) convertView
						.findViewById(R.id.imageView_head);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.sign = (TextView) convertView.findViewById(R.id.sign);
				holder.rank = (TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final FriendInfoManage info = masterInfos.get(position);
			if (!TextUtils.isEmpty(info.getNickName())) {
				holder.name.setText(info.getNickName());
			} else {
				holder.name.setText(info.getUserName());
			}
			// The first three ranks get their own background colors and every later rank shares
			// grey.
			if (position == 0) {
				holder.rank.setBackgroundColor(0xFFFF9900);
			} else if (position == 1) {
				holder.rank.setBackgroundColor(0xFFFCC065);
			} else if (position == 2) {
				holder.rank.setBackgroundColor(0xFFEADA99);
			} else {
				holder.rank.setBackgroundColor(0xFFC0C0C0);
			}
			// The addition runs before the string concatenation, so position 0 shows "1".
			holder.rank.setText(position + 1 + "");
			holder.count
					.setText(String.format(
							getString(R.string.theme_count),
							info.getMakedThemeCount()));
			holder.sign.setText(getString(R.string.sign) + info.getSignature());
			String headUrl = info.getFilePath();
			// An empty avatar path shows the default icon. Otherwise the avatar loads with the
			// file cache at width 200, and any non-200 reply falls back to the default icon. An
			// OutOfMemoryError while setting that icon is ignored.
			if (TextUtils.isEmpty(headUrl)) {
				holder.head.setImageResource(R.drawable.chat_default_icon);
			} else {
				new AQuery(convertView).id(R.id.imageView_head).image(headUrl, false, true, 200, 0,new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							if (status != null) {
								if (status.getCode() != 200) {
									try {
										iv.setImageResource(R.drawable.chat_default_icon);
									} catch (OutOfMemoryError e) {
									}
								}
							}
						}
					});
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The master's username and the logged-in user's name are both passed on.
					DecorTaskFriends.go_Activity(getActivity(), info.getUserName(), Setting.getUserInfo(mContext).mUserName);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class Holder {
			ImageView head;
			TextView rank;
			TextView name;
			TextView count;
			TextView sign;

		}

	}

}
