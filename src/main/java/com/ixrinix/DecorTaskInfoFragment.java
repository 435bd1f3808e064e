/*
 * Shows a user's decoration profile: a header with nickname, signature, coin and theme counts,
 * level and avatar, above a tabbed pager of sub-fragments. onCreate decides whether the profile
 * belongs to the signed-in user, and onCreateView builds one of two pager adapters from that flag.
 * For the user's own profile, initData re-fetches account details from the server and pushes them
 * through updateInfo. The page index tracked by the pager listener drives which title-bar icon
 * DecorCenter shows and what a click on it does.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.ixrinix.app.component.AccountSetting;
import com.miraria.control.EventPool;
import com.miraria.data.UserInfo;
import com.miraria.lib.viewpagerindicator.TabPageIndicator;
import com.miraria.mobiletool.DesUtil;
import com.miraria.mobiletool.Execute;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 装修界面碎片
 * 
 */
@SuppressLint("ValidFragment")
public class DecorTaskInfoFragment extends BaseFragment {
	
	/** 数据 */
	private UserInfo info;
	/** 视图分页器 */
	private ViewPager viewPager;
	/** 页索引 */
	private int mCurrentIndex;
	/**
	 * Set once in onCreate, before onCreateView reads it, so it fixes for the fragment's lifetime
	 * which adapter is used, which header widgets appear, and whether the title icon does
	 * anything.
	 */
	private boolean mIsSelf;//是否与当前用户

	/**
	 * Leaves info null, so onCreate will set mIsSelf to false.
	 */
	public DecorTaskInfoFragment(FragmentManager fm){
		super(fm);
	}
	public DecorTaskInfoFragment(){
		super();
	}
	
	/**
	 * info must be supplied here, before onCreate, because onCreate compares its user name with
	 * the signed-in user.
	 */
	public DecorTaskInfoFragment(UserInfo info){
		super();
		this.info = info;
	}
	
	/** 标签 */
	private String[] tabs;
	/**
	 * Titles for the visitor pager; picking entries 2, 1 and 3 of tabs matches
	 * TaskFragmentAdapter1's theme, recently and friends order, which sit at positions 2, 1 and 3
	 * in the own-profile adapter.
	 */
	private String[] tabs1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs at least four entries, since index 3 is read on the next line.
		tabs = mContext.getResources().getStringArray(R.array.decor_task_main);
		tabs1 = new String[] { tabs[2], tabs[1], tabs[3] };
		UserInfo currentUser = Setting.getUserInfo(mContext);
		// An empty signed-in user name or an empty target name counts as someone else's profile,
		// so no account refresh or title actions happen.
		if (!TextUtils.isEmpty(currentUser.mUserName) && info != null
				&& !TextUtils.isEmpty(info.mUserName)) {
			mIsSelf = Setting.getUserInfo(mContext).mUserName
					.equals(info.mUserName);
		} else {
			mIsSelf = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsSelf) {
			// Another screen may have changed the account, so the header is rebuilt from the
			// stored user info.
			if (Setting.IsUpdateAccount) {
				info = Setting.getUserInfo(getActivity());
				updateInfo(info);
			}
			// 从心情页面返回时切换到第二页
			if (!TextUtils.isEmpty(Setting.IsFromBackTaskCenter)
					&& Setting.IsFromBackTaskCenter == "DecorTaskMoodActivity") {
				viewPager.setCurrentItem(1);
				Setting.IsFromBackTaskCenter = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fos_decor_task_info, null);
		initAQuery(view);

		viewPager = (ViewPager) view.findViewById(R.id.pager);
		// The own profile gets the adapter with coin and message pages; visitors get a shorter
		// three-page adapter.
		if (mIsSelf) {
			TaskFragmentAdapter adapter = new TaskFragmentAdapter(fm);
			viewPager.setAdapter(adapter);
		} else {
			TaskFragmentAdapter1 adapter = new TaskFragmentAdapter1(fm);
			viewPager.setAdapter(adapter);
		}
		TabPageIndicator indicator = (TabPageIndicator) view
				.findViewById(R.id.indicator);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Kept so getTitleRightResources and titleRightOnClick act on the visible page.
				mCurrentIndex = position;
				if (mDecorCenter != null) {
					mDecorCenter.changeTitleIcon();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		indicator.setViewPager(viewPager);
		if (mDecorCenter != null) mDecorCenter.changeTitleIcon(); // the center set its title before mIsSelf was known
		// Renders whatever info already holds, so the header is filled before the server reply
		// arrives.
		updateInfo(info);
		if (mIsSelf) {
			initData();
		}
		return view;
	}

	@Override
	void onFragmentResume() {

	}
	
	private void initData(){
		String mUserName =Setting.getUserInfo(getActivity()).mUserName;
		String mPassword = Setting.getUserInfo(getActivity()).mPassword;	
		// The fingerprint is derived from user name plus password; an empty result skips the
		// request entirely.
		final String fingerPrint=UserInfo.getFingerPrint(mUserName+mPassword);
		
		if (!TextUtils.isEmpty(fingerPrint)) {
			
			final String des = DesUtil.encodeDESValue(mPassword);		
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", mUserName);
			params.put("Password", des);
			params.put("FingerPrint", fingerPrint);
			Log.d("BaseFragment",Setting.WebRoot + "tools/NewLogin.aspx"+"?UserName="+mUserName);
			// Only onSuccess does anything; failure, start and stop are ignored, leaving the
			// header as already shown.
			NetworkUtils.goNetWork(getActivity(),Setting.WebRoot + "tools/NewLogin.aspx",params,XmlDom.class,-1L,new NetworkUtils.NetworkResult<XmlDom>() {

						@Override
						public void onStop(String url) {	
						}

						@Override
						public void onStart(String url) {
						}

						@Override
						public void onFail(
								NetworkUtils.NetworkFialEnum nenum,
								String message, String url) {
						}

						@Override
						public void onSuccess(XmlDom data, String url) {
							String text = data.text("FingerPrint");
							String result = data.text("success").trim();
							// The reply is accepted only when its FingerPrint, lowercased, equals
							// the one sent and success reads exactly "ok".
							if (!TextUtils.isEmpty(text)
									&& fingerPrint.equals(text.toLowerCase())
									&& result.equals("ok")) {
								parserData(data);
							}
						}

						// Overwrites fields of the shared info object in place, so later calls to
						// updateInfo see the server values.
						private void parserData(final XmlDom xml) {
							if (xml != null) {
								info.mNickName = xml.text("NickName");
								if (TextUtils.isEmpty(info.mNickName)) {
									info.mNickName = mContext.getResources()
											.getString(R.string.comm_no_name);
								}
								// Only the text "0" gives 0; any other value, including an empty
								// one, gives 1.
								info.mSex = StringUtil.none(xml.text("Sex"))
										.equals("0") ? 0 : 1;
								info.mBirthday = StringUtil.none(xml
										.text("BirthDay"));
								info.mRegTime = StringUtil.none(xml
										.text("RegTime"));
								info.mEmail = StringUtil.none(xml.text("Email"));
								info.mQQ = StringUtil.none(xml.text("QQ"));
								info.mPhone = StringUtil.none(xml
										.text("CellPhoneNumber"));
								info.mSign = StringUtil.none(xml
										.text("Signature"));
								if (TextUtils.isEmpty(info.mSign)) {
									info.mSign = mContext.getResources()
											.getString(
													R.string.new_task_app_sign);
								}
								info.mAddress = StringUtil.none(xml
										.text("Region"));
								info.mWeiXin = StringUtil.none(xml
										.text("WeiXin"));
								info.mInvteCode = StringUtil.none(xml
										.text("InviteCode"));
								// Counts are parsed only when present, so a missing tag keeps the
								// previous value; non-numeric text makes Integer.parseInt throw.
								String heartNum = xml.text("Modou");
								if (!TextUtils.isEmpty(heartNum)) {
									info.mCurrentModou = Integer
											.parseInt(heartNum);
								}
								String styleCount = xml
										.text("MakedStyleCount");
								if (!TextUtils.isEmpty(styleCount)) {
									info.mMakedStyleCount = Integer
											.parseInt(styleCount);
								}
								String headurl = StringUtil.none(xml
										.text("FilePath"));
								if (!StringUtil.isEmpty(headurl)) {
									info.mHeadUrl = headurl;
								} else {
									// This name does not start with "http:", so updateInfo takes
									// its local default-avatar branch.
									info.mHeadUrl = "fos_dt_default_header";
								}
								
								LocationUtils mLocationUtils = new LocationUtils();
								// The callback only rewrites info.mAddress with every ':' removed;
								// it does not call updateInfo itself.
								mLocationUtils
										.setOnGetCityListener(new EventPool().new OperateEventListener() {
					
											@Override
											public void Operate(
													EventPool.OperateEvent event) {
												String cityData = event.getPara()
														.toString();
												if (!TextUtils.isEmpty(cityData)) {
													info.mAddress = cityData
															.replaceAll(":", "");
												}
											}
										});
								mLocationUtils.getCity(mContext, false);
							}
							// Runs right after the city lookup is started, not after it answers.
							updateInfo(info);
						}
					});
		}
	}
	
	public void updateInfo(final UserInfo info) {
		if (info != null) {
			aq.id(R.id.nickname).text(info.mNickName);
			aq.id(R.id.sign).text(info.mSign);
			aq.id(R.id.modou).text(
					getString(R.string.new_task_modou, info.mCurrentModou));
			aq.id(R.id.makedtheme).text(
					getString(R.string.new_task_stylecount,
							info.mMakedStyleCount));
			String[] levelStr = getResources().getStringArray(
					R.array.new_task_app_level);
			// The level is used both as an index into the level-name array and as a drawable
			// suffix, e.g. level 2 gives "fos_dt_member2", so it must lie within that array.
			int level = Setting.getUserLevel(mContext, info);
			aq.id(R.id.label).text(levelStr[level]);
			aq.id(R.id.icon_member).image(
					Setting.readBitMap(mContext, "fos_dt_member" + level));
			// Only "http:" URLs are fetched, with memory caching off, file caching on and the
			// default header as fallback; anything else shows the bundled default.
			if (!TextUtils.isEmpty(info.mHeadUrl)
					&& info.mHeadUrl.startsWith("http:")) {
				aq.id(R.id.header).image(info.mHeadUrl, false, true, 0,
						R.drawable.fos_dt_default_header,
						new BitmapAjaxCallback());
			} else {
				aq.id(R.id.header).image(
						Setting.readBitMap(mContext,
								R.drawable.fos_dt_default_header));
			}
			// The own profile hides the friend/message panel; a visitor view hides the coin count
			// and shows the panel.
			if (mIsSelf) {
				aq.id(R.id.panel).gone();
			} else {
				aq.id(R.id.modou).gone();
				aq.id(R.id.panel).visible();
				// 添加好友
				if (info.mIsFriend) {
					// Existing friends get a disabled look and no click handler.
					aq.id(R.id.add_panel).background(
							R.drawable.fos_recom_btn_disable);
					aq.id(R.id.add_friend_label).text(
							R.string.new_task_app_addfriend2);
				} else {
					aq.id(R.id.add_panel).background(
							R.drawable.fos_recom_btn_normal);
					aq.id(R.id.add_panel).clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The Runnable switches the label to the already-added text once the
							// request completes.
							DecorCenter.addFriends(getActivity(),
									info.mUserName, new Runnable() {
										public void run() {
											aq.id(R.id.add_friend_label).text(
													R.string.new_task_app_addfriend2);
										}
									});
						}
					});
					aq.id(R.id.add_friend_label).text(
							R.string.new_task_app_addfriend1);
				}
				// 发送私信
				aq.id(R.id.send_panel).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Loads the chat face data before the chat screen opens.
						ChatFaceConversionUtil.getInstace().getFileText(
								getActivity(), 18, false, Setting.chatFile);

						// Passes the talker's user name, nickname and avatar plus the signed-in
						// user name to the chat screen.
						Intent intent = new Intent(getActivity(),
								DecorTaskChatActivity.class);
						intent.putExtra("talkerName", info.mUserName);
						intent.putExtra("userName", Setting
								.getUserInfo(mContext).getmUserName());
						intent.putExtra("talkerNickName", info.mNickName);
						intent.putExtra("filePath", info.mHeadUrl);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Child fragments are created once, when the adapter is built in onCreateView, each from a
	 * UserInfo built from info as it stood then.
	 */
	class TaskFragmentAdapter extends FragmentPagerAdapter {
		DecorTaskModouFrament modouFragment = new DecorTaskModouFrament();
		DecorTaskRecentlyFrament recentlyFragment = new DecorTaskRecentlyFrament(
				new UserInfo(info, mContext));
		DecorTaskThemeFrament themeFragment = new DecorTaskThemeFrament(
				new UserInfo(info, mContext));
		DecorTaskFriendsFrament friendsFragment = new DecorTaskFriendsFrament(
				new UserInfo(info, mContext));
		DecorTaskMessageFrament messageFragment = new DecorTaskMessageFrament(
				new UserInfo(info, mContext));

		public TaskFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0–4 map to coin, recently, theme, friends and messages; any other position
			// yields null, so getCount must not exceed five.
			return position == 0 ? modouFragment : position == 1 ? recentlyFragment
					: position == 2 ? themeFragment : position == 3 ? friendsFragment
							: position == 4 ? messageFragment : null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}

	class TaskFragmentAdapter1 extends FragmentPagerAdapter {
		DecorTaskThemeFrament themeFragment = new DecorTaskThemeFrament(
				new UserInfo(info, mContext));
		DecorTaskRecentlyFrament recentlyFragment = new DecorTaskRecentlyFrament(
				new UserInfo(info, mContext));
		DecorTaskFriendsFrament friendsFragment = new DecorTaskFriendsFrament(
				new UserInfo(info, mContext));

		public TaskFragmentAdapter1(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? themeFragment : position == 1 ? recentlyFragment
					: position == 2 ? friendsFragment : null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs1[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs1.length;
		}
	}

	@Override
	public int getTitleRightResources() {
		// Visitors and pages without an action, such as index 3, get -1; pages 1 and 4 share the
		// check-in icon.
		if (mIsSelf)
			switch (mCurrentIndex) {
			case 0:
				return R.drawable.fos_dc_information;
			case 1:
				return R.drawable.fos_dc_checkin;
			case 4:
				return R.drawable.fos_dc_checkin;
			case 2:
				return R.drawable.fos_dc_makestyle;
			}
		return -1;
	}

	void initPopMenu() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fos_diy_select0, null);
		AQuery aq = new AQuery(view);
		aq.id(R.id.sel_0).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Execute.goActivity(getActivity(), DecorTaskSignInActivity.class);
			}
		});

		// Page 4 hides the second menu entry, so only sign-in is offered there.
		if (mCurrentIndex == 4) {
			aq.id(R.id.sel_1).gone();
		} else {
			aq.id(R.id.sel_1).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Execute.goActivity(getActivity(), DecorTaskMoodActivity.class);
				}
			});
		}

		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set along with outside-touchable so a touch outside the popup
		// dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(mDecorCenter.titleRight);
	}

	@Override
	public void titleRightOnClick() {
		// Mirrors getTitleRightResources: page 0 opens account settings, pages 1 and 4 open the
		// popup menu, page 2 switches DecorCenter to selection 1.
		if (mIsSelf)
			switch (mCurrentIndex) {
			case 0:
				Execute.goActivity(mDecorCenter,
						AccountSetting.class);
				break;
			case 1:
				initPopMenu();
				break;
			case 4:
				initPopMenu();
				break;
			case 2:
				((DecorCenter)getActivity()).setSelection(1);
				break;
			}
	}
}
