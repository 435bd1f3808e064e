/*
 * Shows a grid of coin-earning tasks and sends each tap to the matching screen. onCreateView reads
 * the invite status from the activity's intent and calls getInvitedStatus. Once the server answers
 * or fails, init builds list, sets the adapter and wires the coin balance, charge button and tip
 * area. The invitation-code item is left out of list when mStatus is "success", and onItemClick
 * maps positions back to one fixed numbering so a single switch serves both layouts.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.miraria.control.RecommendCenter;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DecorTaskModouFrament extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private GridView gridView;
	private LinearLayout tip;
	/**
	 * Starts as the activity's DECORCENTER_ACTION extra and becomes "success" when the server
	 * reports Invited as "0"; "success" hides the invitation-code item.
	 */
	private String mStatus;
	/**
	 * Each entry maps "img" to a drawable id and "txt" to a label; init rebuilds it from scratch
	 * and CoinAdapter reads it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public DecorTaskModouFrament() {
	}

	public DecorTaskModouFrament(FragmentManager fm) {
		super(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coin, null);

		mStatus = getActivity().getIntent().getStringExtra(
				"DECORCENTER_ACTION");
		// Runs before getInvitedStatus, because its callbacks call init, which uses aq.
		initAQuery(view);
		gridView = (GridView) view.findViewById(R.id.gridView_task);

		// The grid stays empty until this request's callback calls init.
		getInvitedStatus();

		gridView.setOnItemClickListener(this);

		return view;
	}

	public void init() {
		// Cleared first so a repeated init does not duplicate the items.
		list.clear();
		Map<String, Object> map = new HashMap<String, Object>();// 每日签到
		map.put("img", R.drawable.attendance);
		map.put("txt", getActivity().getString(R.string.daily_attendance));
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();// 邀请好友
		map1.put("img", R.drawable.invitefriend);
		map1.put("txt", getActivity().getString(R.string.invite_friends));
		list.add(map1);
		
		// 邀请码输入
		 if (mStatus != null && !mStatus.equals("")) {
		 if (!mStatus.equals("success")) {
		 Map<String, Object> map2 = new HashMap<String, Object>();
		 map2.put("img", R.drawable.share);
		 map2.put("txt",getActivity().getString(R.string.invite_code_input));
		 list.add(map2);
		 }
		 } else {
		 Map<String, Object> map2 = new HashMap<String, Object>();
		 map2.put("img", R.drawable.share);
		 map2.put("txt",getActivity().getString(R.string.invite_code_input));
		 list.add(map2);
		 }
		// The order is fixed: with the code item at 2, onItemClick expects make theme at 3,
		// recommend app at 4, mood at 5, search at 6 and comment at 7.
		Map<String, Object> map2 = new HashMap<String, Object>();// 制作主题
		map2.put("img", R.drawable.maketheme);
		map2.put("txt", getActivity().getString(R.string.task_make_theme));
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();// 推荐App
		map3.put("img", R.drawable.recom_app);
		map3.put("txt", getActivity().getString(R.string.task_recomm_app));
		list.add(map3);

		
		Map<String, Object> map4 = new HashMap<String, Object>();// 每日心情话题
		map4.put("img", R.drawable.mood);
		map4.put("txt", getActivity().getString(R.string.daily_mood));
		list.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();// 搜索赚米豆
		map5.put("img", R.drawable.search);
		map5.put("txt", getActivity().getString(R.string.search_earn_money));
		list.add(map5);

		
		Map<String, Object> map6 = new HashMap<String, Object>();// 评论帖子赚米豆
		map6.put("img", R.drawable.comment);
		map6.put("txt", getActivity().getString(R.string.theme_content));
		list.add(map6);



		CoinAdapter adapter = new CoinAdapter();
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Fills the balance label from the mCurrentModou of Setting's stored user, using the
		// new_task_modou_md format string.
		aq.id(R.id.modou)
				.text(getResources().getString(
						R.string.new_task_modou_md,
						Setting.getUserInfo(mContext).mCurrentModou));

		aq.id(R.id.charge).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DecorCenter.showChargeDialog(getActivity());
			}
		});

		aq.id(R.id.layout_tip).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						VIPAndModouIntroduce.class);
				startActivity(intent);

			}
		});
	}

	public class CoinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			Holder holder;
			if (convertview == null) {
				holder = new Holder();
				convertview = LayoutInflater.from(mContext).inflate(
						R.layout.everyday_task_item, null);
				holder.imageView = (ImageView) convertview
						.findViewById(R.id.img);
				holder.textView = (TextView) convertview.findViewById(R.id.txt);
				convertview.setTag(holder);
			} else {
				holder = (Holder) convertview.getTag();
			}

			holder.imageView.setImageResource((Integer) list.get(position).get(
					"img"));
			holder.textView.setText(list.get(position).get("txt").toString());

			return convertview;
		}
	}

	public class Holder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// the invitation code item is hidden once invited, so later positions shift by one
		if ("success".equals(mStatus) && position > 1) {
			// Example: with the item hidden, make theme sits at position 2, is shifted to 3 and
			// reaches case 3; positions 0 and 1 are never shifted.
			position = position + 1;
		}
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(),
					DecorTaskSignInActivity.class);
			startActivity(intent);
			break;

		case 1:
			Intent intentt = new Intent(getActivity(),
					DecorTaskShareFriendActivity.class);
			startActivity(intentt);
			break;

		case 2:
			Execute.goActivity(getActivity(), InVitationCodeActivity.class);
			break;

		case 3:
			((DecorCenter) getActivity()).setSelection(1);
			break;

		case 4:
			Execute.goActivity(getActivity(), DecorTaskRecom.class);
			
			break;

		case 5:
			Intent intent2 = new Intent(getActivity(),
					DecorTaskMoodActivity.class);
			startActivity(intent2);
			break;

		case 6:
			// Any exception from RecommendCenter.go_Center is swallowed, so the tap does nothing
			// instead of crashing.
			try {
				RecommendCenter.go_Center(getActivity());
			} catch (Exception e) {
			}
			break;

		case 7:
			((DecorCenter) getActivity()).setSelection(0);
			ToastUtils.showToast(R.string.theme_mood_hints);
			break;

		default:
			break;
		}

	}

	private void getInvitedStatus() {
		UserInfo info = Setting.getUserInfo(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", info.mUserName);
		// Passes true for the cache flag, so a cached answer may be used.
		NetworkUtils.goNetWork(getActivity(), CommonConfig.sURLGetUserCount,
				params, XmlDom.class, true, false,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
					}

					@Override
					public void onSuccess(XmlDom data, String url) {
						if (data != null) {
							String invited = data.text("Invited");
							// Here an Invited value of "0" is what sets "success" and hides the
							// code item.
							if (invited.equals("0")) {
								mStatus = "success";
							}

							init();
						}
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,
							String url) {
						// On failure the grid is still built, using the status taken from the
						// intent.
						init();
					}
				});
	}
}
