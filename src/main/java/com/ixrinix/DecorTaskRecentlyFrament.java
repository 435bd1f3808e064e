/*
 * Shows a paged, pull-to-refresh list of a user's recent entries fetched from the server.
 * onCreateView restores the user from the arguments when needed, starts the first fetch and then
 * builds the list. Each fetch sends the user name, page and page size with a fingerprint over
 * them. The reply's "Recently" elements become SignInInfo rows in mDataLists, which the adapter
 * displays. Pull-down resets to page 0 and clears the rows; pull-up fetches the current page
 * again.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.util.XmlDom;
import com.miraria.control.FontedTextView;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.Utilities;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The non-default constructors are why the lint check is suppressed; a fragment recreated by the
 * system uses the empty one, and onCreateView takes the user name back from the arguments.
 */
@SuppressLint("ValidFragment")
public class DecorTaskRecentlyFrament extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListViewDetail;
	private SignInRankingListAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so parseData changes it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<SignInInfo> mDataLists = new ArrayList<SignInInfo>();
	/**
	 * The zero-based page that the next fetch requests; it is advanced only in parseData and reset
	 * only by pull-down.
	 */
	private int page = 0;
	private int pageSize =10;
	private UserInfo user ;
	
	public DecorTaskRecentlyFrament(){}
	public DecorTaskRecentlyFrament(FragmentManager mFragmentManager) {
		super(mFragmentManager);
	}
	
	/**
	 * Requires a non-null user, because its name is stored under "user" for recreation.
	 */
	public DecorTaskRecentlyFrament(UserInfo user) {
		this.user = user;
		Bundle args = new Bundle();
		args.putString("user", user.mUserName);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_task_recently_layout_main, null);
		if (user == null) {
			user = new UserInfo(getActivity());
			user.mUserName = getArguments().getString("user");
		}
		initData();
		initView(view);
		return view;
	}
	
	private void initData(){
		getRecentlys();
	}
	
	private void getRecentlys(){
		Map<String, Object> params = new HashMap<String, Object>();
		// The fingerprint key is the user name followed by page and page size as decimal text. For
		// example, user "u1" on page 2 with size 10 gives "u1210".
		params.put("FingerPrint",UserInfo.getFingerPrint(user.getmUserName()+String.valueOf(page)+String.valueOf(pageSize)));
		params.put("UserName",user.getmUserName());
		params.put("page",page);
		params.put("pagesize", pageSize);
		params.put("Type","");
		boolean isInTime =false;
		boolean isNeedCache =false;
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			isInTime =true;
			isNeedCache = true;
		}
		
		NetworkUtils.goNetWork(getActivity(),CommonConfig.sURLGetUserRecently,params,XmlDom.class,isInTime,isNeedCache,new NetworkUtils.NetworkResult<XmlDom>() {
			@Override
			public void onStart(String url) {
				
			}
			@Override
			public void onSuccess(XmlDom object, String url) {
				Log.d("BaseFragment", "sURLGetUserTalkRecord  onSuccess :"+object);
				parseData(object);
			}
			private void parseData(XmlDom object){
				// Each "Recently" element becomes one row; its ContentText is passed through
				// Utilities.filterHtml before display.
				List<XmlDom> mListItems = object.tags("Recently");
				List<SignInInfo> tempMsgs = new ArrayList<SignInInfo>();
				for(int i=0;i<mListItems.size();i++){
					String strAccount = mListItems.get(i).text("UserName");
					String strNickName = mListItems.get(i).text("NickName");
					String strTime = mListItems.get(i).text("CommentDate");
					String strDetail =  mListItems.get(i).text("ContentText");
					strDetail = Utilities.filterHtml(strDetail);
					String imgUrl = mListItems.get(i).text("FilePath");
					// Rows get a ChatEmoji whose character is set to empty rather than a null
					// emoji.
					ChatEmoji emoji = new ChatEmoji();emoji.setCharacter("");
					SignInInfo mInfo = new SignInInfo(imgUrl, strAccount,strTime, emoji, strDetail);
					mInfo.setNickName(strNickName);
					tempMsgs.add(mInfo);
				}
				
				if(tempMsgs.size() !=0){
					// A partial last page is dropped before appending the next result. For
					// example, with 23 items and a page size of 10, 23 % 10 = 3, so the last three
					// items are removed from the end of the list.
					int temp = mDataLists.size()%pageSize;
					for(int i =0;i<temp;i++){
						mDataLists.remove(mDataLists.size() - 1);
					}
					mDataLists.addAll(tempMsgs);
					// The page only advances when the page that came back is full; otherwise the
					// same page is fetched again on the next pull-up.
					if(tempMsgs.size()>=pageSize){
						page = page+1;
					}
					mAdapter.notifyDataSetChanged();
				}
				// Closes the refresh indicator whether or not rows came back; onStop does the
				// same.
				mListViewDetail.onRefreshComplete();
			}

			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url) {
				Log.d("BaseFragment", "sURLGetUserTalkRecord  onFail :"+message);
			}

			@Override
			public void onStop(String url) {
				mListViewDetail.onRefreshComplete();
			}

		});
	}
	
	private void initView(View view){
		// The empty view is built in code, added to the list's parent and registered as the list's
		// empty view, so it shows while mDataLists has no rows.
		FontedTextView emptyView = new FontedTextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(getString(R.string.no_recent));
        emptyView.setTextSize(16);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setGravity(Gravity.CENTER);
        
		mListViewDetail = (PullToRefreshListView) view.findViewById(R.id.recently_listview_detail);
		mListViewDetail.setOnRefreshListener(this);
		mListViewDetail.getRefreshableView().setDivider(getActivity().getResources().getDrawable(R.drawable.line));
		mListViewDetail.getRefreshableView().setDividerHeight(1);
		mAdapter = new SignInRankingListAdapter(this.getActivity(),mDataLists);
		mListViewDetail.setAdapter(mAdapter);
		// BOTH enables the pull-down and pull-up callbacks implemented below.
		mListViewDetail.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewDetail.getRefreshableView().setSelection(0);
		((ViewGroup) mListViewDetail.getParent()).addView(emptyView);
		mListViewDetail.setEmptyView(emptyView);
	}
	
			@Override
			void onFragmentResume() {
	
	
			}
	
			@Override
			public int getTitleLeftResources() {
				return R.drawable.fos_dc_back;
			}
	
			@Override
			public int getTitleRightResources() {
				return R.drawable.fos_dc_refresh;
			}
	
			@Override
			public void titleLeftOnClick() {
	
	
			}
	
			@Override
			public void titleRightOnClick() {
			
			}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is reset before the fetch, so the following request asks for page 0 into an
		// emptied list.
		page = 0;
		if(mDataLists!=null){
			mDataLists.clear();
			mAdapter.notifyDataSetChanged();
		}
		initData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Re-requests the current page. Because parseData first drops a partial tail, a short page
		// is replaced, not duplicated: with 13 rows on page 1 and 5 returned, 3 are removed and 5
		// added, giving 15.
		initData();
	}
}
