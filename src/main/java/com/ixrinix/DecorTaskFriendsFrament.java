/*
 * Lists a user's friends in a pull-to-refresh list that is filled page by page. initData posts the
 * user name, its fingerprint and the page number to the friends URL. parseData turns each Friend
 * element of the reply into a FriendInfoManage and appends it to friends, which MagicFriendAdapter
 * renders. Pulling down resets page to 0 and reloads, and pulling up raises page and appends the
 * next page. In each row the avatar opens the friend's profile and the frame opens
 * ShakeHimActivity, both using the logged-in user from Setting.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.miraria.control.FontedTextView;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DecorTaskFriendsFrament extends BaseFragment {
	List<Map<String, Object>> list = new ArrayList<>();
	PullToRefreshListView listView;
	MagicFriendAdapter adapter;
	/**
	 * The adapter's only data source; it is emptied when page is 0 and otherwise only appended to.
	 */
	List<FriendInfoManage> friends = new ArrayList<>();
	private UserInfo user;
	/**
	 * A zero-based page number sent as "page": at 0 a reply replaces the list, above 0 it appends,
	 * so after two pull-ups page is 2 and that page's friends follow those of pages 0 and 1.
	 */
	private int page = 0;
	PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page = 0;
			// Clearing before the request empties the screen at once; parseData clears again for
			// page 0, so the list ends up holding just this reply's friends.
			friends.clear();
			adapter.notifyDataSetChanged();
			// Refreshes pass false for isCache, while the first load from onCreateView passes
			// true.
			initData(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is raised before the request is made, and initData reads it when it builds the
			// parameters.
			page++;
			initData(false);
		}
	};

	public DecorTaskFriendsFrament() {

	}

	public DecorTaskFriendsFrament(FragmentManager fm) {
		super(fm);

	}

	/**
	 * The user name is also stored in the arguments, so onCreateView can rebuild user when the
	 * system recreates the fragment through the no-argument constructor.
	 */
	public DecorTaskFriendsFrament(UserInfo user) {
		this.user = user;
		Bundle args = new Bundle();
		args.putString("user", user.mUserName);
		setArguments(args);
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_center_friend, null);
		if (user == null) {
			// Only the name is restored; the other UserInfo fields keep whatever new
			// UserInfo(getActivity()) gives them.
			user = new UserInfo(getActivity());
			user.mUserName = getArguments().getString("user");
		}
		initView(view);
		initData(true);
		return view;
	}

	public void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.listView_friend);
		listView.setOnRefreshListener(listener);
		// The empty view is a centered text added to the list's parent and registered through
		// setEmptyView, so it stands in for the list while the adapter has no rows.
		TextView emp = new FontedTextView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emp.setLayoutParams(lp);
		emp.setGravity(Gravity.CENTER);
		emp.setText(getString(R.string.no_friend));
		emp.setTextSize(16);
		emp.setTextColor(Color.BLACK);
		emp.setVisibility(View.GONE);
		
		((ViewGroup) listView.getParent()).addView(emp);
		listView.setEmptyView(emp);
		adapter = new MagicFriendAdapter();
		listView.setAdapter(adapter);

	}

	/**
	 * Requires user to be set through the UserInfo constructor (or, after the system recreates the
	 * fragment, from its arguments in onCreateView); with the other constructors user is null and
	 * this throws.
	 */
	public void initData(boolean isCache) {
		// isCache goes straight to NetworkUtils.goNetWork, and page is read here at call time, so
		// callers set page before calling.
		Map<String, Object> params = new HashMap<>();
		params.put("FingerPrint", UserInfo.getFingerPrint(user.getmUserName()));
		params.put("UserName", user.getmUserName());
		params.put("page", page);
		NetworkUtils.goNetWork(mContext, CommonConfig.sURLGetFriends, params,
				XmlDom.class, isCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,
							String url) {
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						parseData(data);
					}

					@Override
					public void onStop(String url) {
						// onRefreshComplete runs in onStop, so the pull indicator ends for both
						// directions.
						listView.onRefreshComplete();
					}

					@Override
					public void onStart(String url) {
					}
				});
	}

	/**
	 * When page is 0, friends is cleared before the reply's rows are appended, so a first page
	 * with no Friend elements leaves the list empty and the empty view shows. On any later page
	 * the rows are appended, so page 1 with 3 Friend elements grows friends from n to n+3.
	 */
	public void parseData(XmlDom data) {
		List<XmlDom> friendList = data.tags("Friend");
		// The rows are collected in l and added with a single addAll, so the adapter is notified
		// once per page.
		List<FriendInfoManage> l = new ArrayList<>();
		if (page == 0) {
			friends.clear();
		}
		for (int i = 0; i < friendList.size(); i++) {
			XmlDom xml = friendList.get(i);
			FriendInfoManage info = new FriendInfoManage();
			info.setNickName(xml.text("NickName"));
			info.setUserName(xml.text("UserName"));
			info.setMakedThemeCount(xml.text("MakedThemeCount"));
			info.setFilePath(xml.text("FilePath"));
			info.setSignature(xml.text("Signature"));
			l.add(info);
		}
		friends.addAll(l);
		adapter.notifyDataSetChanged();
	}

	public  class MagicFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A newly inflated row caches its views in its tag and a recycled row reads them back,
			// so the findViewById lookups run once per inflated row.
			Holder holder = null;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.personal_center_friend_item, null);
				holder=new Holder();
				holder.head=(ImageView)convertView.findViewById(R.id.imageView_head);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.count=(TextView) convertView.findViewById(R.id.count);
				holder.sign=(TextView) convertView.findViewById(R.id.sign);
				holder.frame=(FrameLayout) convertView.findViewById(R.id.frame);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			final FriendInfoManage info = friends.get(position);
			// An empty nickname falls back to the user name.
			if (!TextUtils.isEmpty(info.getNickName())) {
				holder.name.setText(info.getNickName());
			}else{
				holder.name.setText(info.getUserName());
			}
			holder.count.setText(String.format(getString(R.string.theme_count), info.getMakedThemeCount()));
			holder.sign.setText(getString(R.string.sign)+info.getSignature());
			String headUrl=info.getFilePath();
			// An empty path shows chat_default_icon; otherwise AQuery loads headUrl with the
			// memory cache off and the file cache on.
			if(TextUtils.isEmpty(headUrl)){
				holder.head.setImageResource(R.drawable.chat_default_icon);
			}else{
				AQuery aq=new AQuery(convertView);
				aq.id(R.id.imageView_headm).image(headUrl, false, true);
			}
			// The listeners are set on every bind, not only on inflation, so a recycled row acts
			// on the info of its current position.
			holder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The logged-in user's name goes in as fname, which DecorTaskFriends sends as
					// FromName.
					DecorTaskFriends.go_Activity(getActivity(), info.getUserName(), Setting.getUserInfo(mContext).mUserName);
				}
			});
			holder.frame.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent;
					// The row frame opens ShakeHimActivity with the logged-in user as "user" and
					// the row's friend as "talker".
					intent=new Intent(getActivity(),ShakeHimActivity.class);
					intent.putExtra("user", Setting.getUserInfo(mContext).mUserName);
					intent.putExtra("talker", info.getUserName());
					startActivity(intent);
				}
				
			});
			return convertView;
		}
		private class Holder{
			TextView name,count,sign;
			ImageView head;
			FrameLayout frame;
		}
	}
}
