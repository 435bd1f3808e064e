/*
 * Shows one theme's detail page and lets the user like, save, share, download or review it.
 * onCreate reads the theme id and package name from the launching Intent, wires the buttons, then
 * calls initGetData, which requests the detail XML and, through getMore, the first page of reviews
 * at the same time. Each request's onStop sets its own flag, and verifyGetInfoComplete ends the
 * pull-to-refresh only once both flags are set. detail stays null until a detail reply parses, so
 * every handler that reads it checks for null first. mDataMoodLists backs the review list adapter,
 * and is cleared and refilled as review pages arrive.
 */
package com.ixrinix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.ixrinix.alipay.HeartTopUp;
import com.ixrinix.controller.Execute;
import com.miraria.control.CommonDialog;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.SystemInfo;
import com.miraria.mobiletool.ToastUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecorDetail extends FragmentActivity
{

	static final boolean DEBUG = false;

	static final String TAG = "DecorDetail";
	/**
	 * Used as the request code when starting DecorTaskMoodActivity; onActivityResult matches the
	 * same value to pick up the returned comment text.
	 */
	public static final int RESULT_OK_DECORDETAIL = 200;

	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	/**
	 * KEY_ID, KEY_PNAME and KEY_BACKCENTER are written by go_Detail and read back in onCreate.
	 */
	public static final String KEY_ID = "DECORDETAIL_ID";
	public static final String KEY_PNAME = "DECORDETAIL_PNAME";
	public static final String KEY_BACKCENTER = "DECORDETAIL_BACKCENTER";
	
	/**
	 * Sent with the value 1 to DecorTaskMoodActivity. KEY_COMMENT has the same text as the extra
	 * that onActivityResult reads the returned comment from.
	 */
	public final static String KEY_COMMENT_TYPE="comment_type"; 
	public final static String KEY_COMMENT="comment";
	
	private static final String regxpForHtml = "<([^>]*)>"; // 过滤所有以<开头以>结尾的标签
	

	String id;
	String pName;
	Context context;
	/**
	 * Null until the first successful detail reply. Replaced on every reload, and read by the
	 * download, save, share and add-friend handlers.
	 */
	DecorCenter.DecorDetailInfo detail;

	AQuery aq;
	ImageView titleLeft;
	ImageView titleRight;
	TextView title;
	String titleStr;
	String type;
	View progress;
	ImageView none;
	View content;
	String rContent;
	Resources resources;
	int price = 2;
	boolean isBackToCenter;// 是否需要返回风格商店

	PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Index of the next review page to request. Reset to 0 on every reload and raised only after a
	 * full page arrives.
	 */
	int page = 0;
	int pageSize = 10;
	/**
	 * Each flag is cleared when its request starts and set in that request's onStop, on success or
	 * failure, so verifyGetInfoComplete can tell when both requests are done.
	 */
	boolean isGetDetailInfo = false;
	boolean isGetReviewInfo = false;
	/**
	 * Set to true on a full reload or a posted review, and to false on pull-up. addInfos clears
	 * infos only while it is true.
	 */
	boolean isResetReview = false;
	/**
	 * Holds the last comment text the user entered, so the review dialog can prefill it after a
	 * failed post. Cleared once a post succeeds.
	 */
	String tempContent = "";

	/**
	 * Reviews added locally by addInfosFront, newest first. This is a separate list from
	 * mDataMoodLists, which is what the adapter shows.
	 */
	ArrayList<SignInInfo> infos = new ArrayList<SignInInfo>();

	/**
	 * Formats the file size in megabytes with exactly two decimals. onCreate switches it to
	 * HALF_UP rounding where the platform allows.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * True means the next tap on the like button sends +1, false means it sends -1. It flips only
	 * after a successful reply.
	 */
	boolean isAddDing = true;
	/**
	 * Set while a like request is in flight, so extra taps are ignored until the callback clears
	 * it.
	 */
	boolean isZaning = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10000 only shows a toast chosen by the result code; any result code other than
		// the three checked shows nothing.
		if (requestCode == 10000)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Toast toast;
				toast = Toast.makeText(this, R.string.paypal_pay_success, Toast.LENGTH_SHORT);
				toast.show();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast toast;
				toast = Toast.makeText(this, R.string.paypal_pay_cancel, Toast.LENGTH_SHORT);
				toast.show();
			}
			else if (resultCode == 2)
			{
				Toast toast;
				toast = Toast.makeText(this, R.string.paypal_pay_fail, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		else if (requestCode == RESULT_OK_DECORDETAIL) {
			// Only a returned Intent is handled. Its comment text goes to showAdComment, which
			// does the login and length checks before posting.
			if (data != null) {
				
				String comment = data.getStringExtra("comment");
				showAdComment(comment);
				

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// Without an Intent, or without either required extra, the activity closes before any view
		// is built. finish also runs go_Center, which sees isBackToCenter only once it has been
		// read.
		if (i == null)
		{
			finish();
			return;
		}
		id = i.getStringExtra(KEY_ID);
		pName = i.getStringExtra(KEY_PNAME);
		isBackToCenter = i.getBooleanExtra(KEY_BACKCENTER, false);

		if (id == null || pName == null)
		{
			finish();
			return;
		}

		// Catching Error as well as Exception means a failure while inflating the layout,
		// out-of-memory included, closes the page instead of crashing it.
		try
		{
			setContentView(R.layout.fos_decor_main_detail);
		}
		catch (Error e)
		{
			finish();
			return;
		}
		catch (Exception e)
		{
			finish();
			return;
		}

		aq = new AQuery(this);
		context = this;
		resources = getResources();
        progress=findViewById(R.id.progress);
        none=aq.id(R.id.none).getImageView();
		content = aq.id(R.id.content).getView();
		ding = aq.id(R.id.detail_ding).getView();
		// 为了各种分辨率下的效果，所以需要代码动态设置一下点赞的位置
		ding.post(new Runnable() {
			@Override
			public void run()
			{
				// This local ding is the count badge and hides the field of the same name.
				// DecorDetail.this.ding is the like button being measured.
				View ding = findViewById(R.id.detail_dingcount);
				View main = findViewById(R.id.main_bottom);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ding.getLayoutParams();
				int[] re = new int[2];
				DecorDetail.this.ding.getLocationInWindow(re);
				int space = resources.getDimensionPixelSize(R.dimen.decor_detail_ding_height);
				lp.leftMargin = re[0] + DecorDetail.this.ding.getWidth() / 2;
				lp.topMargin = main.getTop() + DecorDetail.this.ding.getTop() - space + DecorDetail.this.ding.getPaddingTop();
				ding.setLayoutParams(lp);

			}
		});

		ding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (!isZaning)
				{
					// Example: on the first tap isAddDing is true, so "1" is sent; after a
					// successful reply the next tap sends "-1".
					int set = isAddDing ? 1 : -1;
					aq.ajax(DecorCenter.DectorTool.getFunctionsURL("AddThemeSurpportNum", id, String.valueOf(set), null, Setting.UrlEncode(Setting
							.getUserInfo(DecorDetail.this).getmUserName())), XmlDom.class, -1L, new AjaxCallback<XmlDom>() {
						@Override
						public void callback(String url, XmlDom xml, AjaxStatus status)
						{
							isZaning = false;
							if (status.getCode() == 200 && xml != null)
							{
								DecorCenter.DecorFunctionInfo info = new DecorCenter.DecorFunctionInfo();
								DecorCenter.DectorTool.parserFunction(xml, info);

								// A non-null result is the new like count. It is shown at once,
								// and then initGetData(false) reloads the detail and the first
								// review page.
								if (info.result != null)
								{

									aq.id(R.id.detail_dingcount).visibility(View.VISIBLE);
									aq.id(R.id.detail_dingcount).text(info.result);

									// When undoing a like, the Cancel string is put in front of
									// the success or failure text, so one pair of strings covers
									// both directions.
									String cue = "";
									if (isAddDing)
										cue = resources.getString(R.string.decor_detail_ding_success);
									else
									{
										cue = resources.getString(R.string.Cancel);
										cue += resources.getString(R.string.decor_detail_ding_success);
									}
									Setting.ShowFosToast(context, cue);
									isAddDing = !isAddDing;

									initGetData(false);

									return;
								}
							}
							String cue = "";
							if (isAddDing)
								cue = resources.getString(R.string.decor_detail_ding_fail);
							else
							{
								cue = resources.getString(R.string.Cancel);
								cue += resources.getString(R.string.decor_detail_ding_fail);
							}
							Setting.ShowFosToast(context, cue);
						}
					});
					isZaning = true;
				}
			}
		});

		title = aq.id(R.id.title).getTextView();
		title.setText(resources.getString(R.string.decor_detail_title));
		titleLeft = aq.id(R.id.title_left).getImageView();
		titleRight = aq.id(R.id.title_right).getImageView();
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setImageDrawable(getResources().getDrawable(R.drawable.add_friend));
		aq.id(R.id.title).getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		aq.id(titleRight).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (detail != null)
				{
					DecorCenter.addFriends(DecorDetail.this, detail.userName, null);
				}
			}
		});

		// The first label is chosen from the package name in the Intent, before detail arrives.
		// initDetail repeats the same choice once detail is loaded.
		if (SystemInfo.hasInstalled(context, pName))
			aq.id(R.id.detail_download).text(R.string.decor_detail_switch);
		else
			aq.id(R.id.detail_download).text(isOffical() ? R.string.decor_detail_downloadnow : R.string.decor_detail_download);
		aq.id(R.id.detail_download).clickable(true).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (detail != null)
				{
					DecorCenter.DecorDetailInfo detail=DecorDetail.this.detail;
					
					// The click checks detail.packageName, not pName. An installed theme is
					// applied with the package name followed by "|"; otherwise the buy flow
					// starts.
					if (SystemInfo.hasInstalled(context, detail.packageName))
						Execute.InstallTheme(DecorDetail.this, detail.packageName + "|", detail.id);
					else
						DecorCenter.buyTheme(DecorDetail.this, new DecorCenter.PayInfo(detail));
				}
			}
		});

		// The composed comment comes back through onActivityResult under RESULT_OK_DECORDETAIL.
		aq.id(R.id.detail_add).clickable(true).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent  intent= new Intent(DecorDetail.this, DecorTaskMoodActivity.class);
				intent.putExtra(KEY_COMMENT_TYPE, 1);
				startActivityForResult(intent, RESULT_OK_DECORDETAIL);
				
			}
		});


		aq.id(R.id.detail_save).clickable(true).clicked(new View.OnClickListener() {//收藏
			@Override
			public void onClick(View v)
			{
				// Saving needs a login. isFavorites 0 means not yet saved, so the tap saves; any
				// other value cancels the save.
				if (detail != null){
					if (Setting.isLogined(context)) {
						if(detail.isFavorites==0){
							collectStyle();						
						}else{							
							CancelCollectStyle();
						}
					}
					else {
						new CommonDialog(context)
						.setTitle(Setting.GetText(context, "Tips"))
						.setMessage(
								context.getResources().getString(
										R.string.ex_task_need_login))
						.setPositiveButton(
								Setting.GetText(context, "Confirm"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Confirm opens the theme center on page 5; Cancel just
										// closes the dialog.
										DecorCenter.go_DecorCenter(context, 5);
									}
								})
						.setNegativeButton(
								Setting.GetText(context, "Cancel"),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					}
			}
		}});
		// detail_share
		aq.id(R.id.detail_share).clickable(true).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (detail != null)
				{
					// The shared file is made from the first preview image's URL. When no file
					// comes back, nothing is shared.
					File f = aq.makeSharedFile(DecorCenter.DectorTool.getPreviewImageURL(detail.packageName), "windowmobile_share.png");
					if (f != null)
						Execute.Share(context, Uri.fromFile(f), resources.getString(R.string.decor_share_title, detail.title),
								resources.getString(R.string.decor_share_content, detail.title, getDetailUrl()));
				}
			}
		});

		// re[0] is the preview width and re[1] the height. Both previews get the same size, and
		// imageWidth is kept as the target width for the image loads in initDetail.
		int[] re = DecorCenter.getPreviewSize(this);
		View prev = aq.id(R.id.detail_preview1).getView();
		ViewGroup.LayoutParams lp = prev.getLayoutParams();
		lp.width = re[0];
		imageWidth = re[0];
		lp.height = re[1];
		prev.setLayoutParams(lp);

		prev = aq.id(R.id.detail_preview2).getView();
		lp = prev.getLayoutParams();
		lp.width = re[0];
		lp.height = re[1];
		prev.setLayoutParams(lp);

		try
		{
			// Below that level the format keeps DecimalFormat's default HALF_EVEN rounding. A
			// failure here is ignored, so the format stays usable either way.
			if (Setting.SDK_INT >= 9)
			{
				df.setRoundingMode(RoundingMode.HALF_UP);
			}

		}
		catch (Exception e)
		{
		}

		titleLeft.setClickable(true);

		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Goes through the overridden finish, so the back arrow can reopen the theme
				// center.
				finish();
			}

		});

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-down reloads the detail and review page 0. Pull-up keeps the reviews already shown
		// and requests the page at the current index.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				initGetData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				isResetReview = false;
				getMore(false);
			}

		});

		showLeft();
		// Bitmap shown by showNone.
		noneBit = Setting.readBitMap(context, R.drawable.fos_dc_none);
		
		
		ChatFaceConversionUtil.getInstace()
		.getFileText(this, 15, false, Setting.chatFile);

		
		// The adapter shows mDataMoodLists directly. Every change to that list is followed by
		// notifyDataSetChanged.
		mAdapter = new SignInRankingListAdapter(this, mDataMoodLists);
        mListViewDetail = (ListView) findViewById(R.id.mood_listview_detail);
        mListViewDetail.setAdapter(mAdapter);
        mListViewDetail.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

		content.setFocusable(false);//限制无法获取焦点
		mListViewDetail.setFocusable(false);
		// The first load passes getCache true; every later reload passes false. The content view
		// is shown at once rather than waiting for the replies.
		initGetData(true);
		showContent();

		Setting.getInstance().addActivity(this);
	}

	/**
	 * 收藏风格
	 */
	void collectStyle() {
		// The dialog is shown right away and again in onStart, and hidden in onStop.
		ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(context.getString(R.string.comm_get_data));
		progressBar.setIndeterminate(true);

		if (progressBar != null) 
			progressBar.show();

		UserInfo userInfo = Setting.getUserInfo(context);
		
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userInfo.mUserName);
		// The fingerprint is built from the user name joined to the style id; for example, user
		// "ann" with style "42" hashes "ann42". The reply must echo the same value to count.
		String fp = UserInfo.getFingerPrint(userInfo.mUserName+detail.id);
		params.put("FingerPrint", fp);
		params.put("StyleId", detail.id);
		NetworkUtils.goNetWork(context, CommonConfig.sURLCollectStyle, params, XmlDom.class, true, false,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onSuccess(XmlDom info, String loginCitationUrl) {
						if (info != null) {
							String Fp = info.text("FingerPrint");
							String success = info.text("success");
							// A reply whose FingerPrint does not match the one sent is not
							// applied, but the save icon is still redrawn from the current state.
							// The sent fp is compared, so a reply without that element (Fp null)
							// does not match.
							if (fp.equals(Fp)) {
								// Only the text "1" counts as saved. Any other success value
								// leaves the theme marked as not saved.
								if(success.equals("1")){
									
									detail.isFavorites=1;										
									ToastUtils.showToast(R.string.new_task_app_collectscress);

								}
								else{
									
									detail.isFavorites=0;										
									ToastUtils.showToast(R.string.new_task_app_collectfail);
								}
							}
							
							
							if(detail.isFavorites==0){
								aq.id(R.id.detail_save).background(R.drawable.fos_dc_save);	
							}else{
								aq.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);	
							}
							
							

						}

					}

					// On failure nothing changes: isFavorites and the save icon keep their current
					// state.
					@Override
					public void onFail(NetworkUtils.NetworkFialEnum fialEnum, String msg, String loginCitationUrl) {
					}

					@Override
					public void onStart(String url) {
						progressBar.show();
					}

					@Override
					public void onStop(String url) {
						progressBar.hide();
					}

				});

	}
	
	
	/**
	 * 取消收藏风格
	 */
	void CancelCollectStyle() {
		ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(context.getString(R.string.comm_get_data));
		progressBar.setIndeterminate(true);

		if (progressBar != null) 
			progressBar.show();

		UserInfo userInfo = Setting.getUserInfo(context);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userInfo.mUserName);
		// Same fingerprint rule as collectStyle, so a reply from one request cannot be mistaken
		// for another user's or another style's.
		String fp = UserInfo.getFingerPrint(userInfo.mUserName+detail.id);
		params.put("FingerPrint", fp);
		params.put("StyleId", detail.id);
		NetworkUtils.goNetWork(context, CommonConfig.sURLCancelCollectStyle, params, XmlDom.class, true, false,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onSuccess(XmlDom info, String loginCitationUrl) {
						if (info != null) {
							String Fp = info.text("FingerPrint");
							String success = info.text("success");
							if (fp.equals(Fp)) {
								// Here "1" means the save was removed, so isFavorites becomes 0.
								// Any other value keeps it saved.
								if(success.equals("1")){
									
									detail.isFavorites=0;										
									ToastUtils.showToast(R.string.new_task_app_cancel_collectscress);

								}
								else{
									
									detail.isFavorites=1;										
									ToastUtils.showToast(R.string.new_task_app_cancel_collectfail);
								}
							}							

							if(detail.isFavorites==0){
								aq.id(R.id.detail_save).background(R.drawable.fos_dc_save);	
							}else{
								aq.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);	
							}

						}

					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum fialEnum, String msg, String loginCitationUrl) {
					}

					@Override
					public void onStart(String url) {
						progressBar.show();
					}

					@Override
					public void onStop(String url) {
						progressBar.hide();
					}

				});

	}

	/**
	 * Always true, so a theme that is not installed gets the decor_detail_downloadnow label.
	 */
	boolean isOffical()
	{
		return true;
	}

	void showLeft()
	{
		titleLeft.setImageResource(R.drawable.fos_dc_back);
		titleLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * A null id or package name is simply not put into the Intent, and onCreate then finishes at
	 * once. isBack decides whether closing the page reopens the theme center.
	 */
	public static void go_Detail(Context cxt, String id, String pName, boolean isBack)
	{
		Intent intent = new Intent();
		if (id != null)
			intent.putExtra(KEY_ID, id);
		if (pName != null)
			intent.putExtra(KEY_PNAME, pName);
		intent.putExtra(KEY_BACKCENTER, isBack);
		intent.setClass(cxt, DecorDetail.class);

		cxt.startActivity(intent);
	}

	/**
	 * Opens the detail without returning to the theme center on close.
	 */
	public static void go_Detail(Context cxt, String id, String pName)
	{
		go_Detail(cxt, id, pName, false);
	}

	/**
	 * A non-null color takes precedence, and qString is then ignored. The style word depends only
	 * on whether type ends with "windows"; for example "style_windows" gives the windows label and
	 * anything else the android label.
	 */
	public static String getFormatTitle(Context c, String qString, String type, String color)
	{
		if (color != null)
			return c.getResources().getString(R.string.decor_seach_title1, color,
					type.endsWith("windows") ? c.getResources().getString(R.string.ex_style_windows) : c.getResources().getString(R.string.ex_style_android));
		else
			return c.getResources().getString(R.string.decor_seach_title, qString,
					type.endsWith("windows") ? c.getResources().getString(R.string.ex_style_windows) : c.getResources().getString(R.string.ex_style_android));
	}

	int imageWidth;
	String userName;
	View ding;
	private SignInRankingListAdapter mAdapter;
    private ListView mListViewDetail;
	private Dialog mTopUpListdialog;
	private ArrayList<SignInInfo> mDataMoodLists=new ArrayList<>();
	private List<HeartTopUp> mList=null;
	

	/**
	 * Resets all paging state before the detail request. isGetCount false lets the next review
	 * reply rewrite the count label, and Mode.BOTH turns pull-up back on. The review request
	 * starts right after, without waiting for the detail reply.
	 */
	public void initGetData(boolean getCache)// detail
	{
		isResetReview = true;
		isGetDetailInfo = false;
		page = 0;
		if(mDataMoodLists!=null){
			mDataMoodLists.clear();
			mAdapter.notifyDataSetChanged();
		}
		isGetCount = false;
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		String url = DecorCenter.DectorTool.getDetailURL(id, context);
		NetworkUtils.goNetWork(this, url, null, XmlDom.class, !getCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

			@Override
			public void onSuccess(XmlDom result, String url)
			{

				if (result != null)
				{
					DecorCenter.DecorDetailInfo info = new DecorCenter.DecorDetailInfo();
					DecorCenter.DectorTool.parserDetailList(result, info);
					if (info != null)
						detail = info;
					// Runs only after a reply parses, so detail is non-null here.
					initDetail();
				}
			}

			@Override
			public void onFail(NetworkUtils.NetworkFialEnum fialEnum, String msg, String loginCitationUrl)
			{
			}

			@Override
			public void onStart(String url)
			{
			}

			@Override
			public void onStop(String url)
			{
				isGetDetailInfo = true;
				// Setting the flag in onStop covers failures too, so a failed request still lets
				// the refresh end.
				verifyGetInfoComplete();
			}

		});
		getMore(getCache);
	}
	
	
	/** 
     * 过滤html标签 
     * @param str 当前字符串 
     * @return 过滤掉HTML标签后的字符串 
     */  
    public static String filterHtml(String str) {  
  
        // Removes each span from a "<" to the next ">". For example "a<b>c</b>d" becomes "acd". A
        // "<" with no later ">" is kept as it is.
        Pattern pattern = Pattern.compile(regxpForHtml);  
        Matcher matcher = pattern.matcher(str);  
        StringBuffer sb = new StringBuffer();  
        boolean result1 = matcher.find();  
        while (result1) {  
            matcher.appendReplacement(sb, "");  
            result1 = matcher.find();  
        }  
        matcher.appendTail(sb);  
  
        return sb.toString();  
    }  
	
	
	/**
	 * Page size used both in the request URL and in the trimming and paging rules below.
	 */
	int reviewListSize=9;
	/**
	 * Lets the review count label be written only once per reload, from the first reply that
	 * carries a count.
	 */
	boolean isGetCount = false;
	/**
	 * Loads the review page at the current page index. getCache has the same meaning as in
	 * initGetData.
	 */
	void getMore(boolean getCache)// review
	{
		isGetReviewInfo = false;
		String url = DecorCenter.DectorTool.getReviewURL(id, page, reviewListSize);
		NetworkUtils.goNetWork(this, url, null, XmlDom.class, !getCache, true, new NetworkUtils.NetworkResult<XmlDom>() {

			@Override
			public void onSuccess(XmlDom result, String url)
			{

				if (result != null)
				{
					
					// Each comment element becomes a SignInInfo with its HTML tags removed and an
					// empty emoji character.
					List<XmlDom> recentlys = result.tags("comment");
					List<SignInInfo> tempMsgs = new ArrayList<SignInInfo>();
					
					for (int i = 0; i < recentlys.size(); i++) {
						
						String UserName = recentlys.get(i).text("UserName");
						String CommentDate = recentlys.get(i).text("CommentDate");
						String NickName = recentlys.get(i).text("NickName");
						// This local id is the comment's own id and hides the theme id field
						// inside the loop.
						String id = recentlys.get(i).text("id");
						String message = recentlys.get(i).text("ContentText");
						message=filterHtml(message);
						String FilePath= recentlys.get(i).text("FilePath");
						ChatEmoji enoji = new ChatEmoji();
						enoji.setCharacter("");
						
						SignInInfo msgs = new SignInInfo(FilePath,UserName, NickName, id, CommentDate, enoji, message);
						tempMsgs.add(msgs);	

					}

					String count = result.text("count");
					if (!isGetCount && count != null)
					{
						isGetCount = true;
						aq.id(R.id.detail_reviewcount).text(resources.getString(R.string.decor_detail_review, count));
					}
					
					// A reply with no comments leaves the list and page unchanged, so the next
					// pull-up asks for the same page again.
					if(tempMsgs.size()!=0 && mDataMoodLists!=null){
						
						// Drops the trailing partial page before appending, so a page that came
						// back short last time is replaced rather than duplicated. Example with
						// reviewListSize 9: 14 items held gives 14 % 9 = 5 removals. The removal
						// is from the end, the tail of the list.
						int temp = mDataMoodLists.size()%reviewListSize;
						for (int i = 0; i < temp; i++)
						{
							mDataMoodLists.remove(mDataMoodLists.size() - 1);
						}
						
						mDataMoodLists.addAll(tempMsgs);
						// page only advances when the page that came back is full, so a short page
						// is fetched again on the next pull-up instead of being skipped.
						if(tempMsgs.size()>=reviewListSize){
							page++;
						}
						
						mAdapter.notifyDataSetChanged();

					}
				}
			}

			@Override
			public void onFail(NetworkUtils.NetworkFialEnum fialEnum, String msg, String loginCitationUrl)
			{
			}

			@Override
			public void onStart(String url)
			{
			}

			@Override
			public void onStop(String url)
			{
				// Moves the content back to the top of its parent after every review load,
				// successful or not.
				content.setY(0);
				isGetReviewInfo = true;
				verifyGetInfoComplete();
			}

		});
	}

	void addInfos(ArrayList<DecorCenter.DecorReviewInfo> list)
	{

		if (isResetReview)
		{
			infos.clear();
		}
		 
	}

	/**
	 * Each item is inserted at index 0, so the order is reversed; for example [a, b] puts b first,
	 * then a, ahead of the existing reviews.
	 */
	void addInfosFront(ArrayList<SignInInfo> list)
	{

		for (SignInInfo s : list)
		{
			infos.add(0, s);
		}
	}

	/**
	 * Needs detail to be non-null. Each preview loads at imageWidth, and any reply status other
	 * than 200 swaps in the placeholder drawable.
	 */
	void initDetail()
	{

		aq.id(R.id.detail_preview1).image(DecorCenter.DectorTool.getPreviewImageURL(detail.packageName), false, true, imageWidth, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
			{
				super.callback(url, iv, bm, status);
				if (status != null && status.getCode() != 200)
				{
					iv.setImageResource(R.drawable.fos_dc_none);
				}
			}
		});
		aq.id(R.id.detail_preview2).image(DecorCenter.DectorTool.getPreviewImage1URL(detail.packageName), false, true, imageWidth, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
			{
				super.callback(url, iv, bm, status);
				if (status != null && status.getCode() != 200)
				{
					iv.setImageResource(R.drawable.fos_dc_none);
				}
			}
		});

		// Any exception ends this block early, for example a fileSize that is not an integer. The
		// views after that point then keep their previous text and listeners.
		try
		{
			aq.id(R.id.detail_author).text(detail.nickName);
			aq.id(R.id.detail_cue).text(detail.cue);

			aq.id(R.id.detail_dingcount).visibility(View.VISIBLE);
			aq.id(R.id.detail_dingcount).text(detail.ding);

			aq.id(R.id.detail_downed).text(resources.getString(R.string.decor_detail_downed, detail.downloadNum));
			// The byte count is divided by 1048576. For example "1572864" gives 1.5, which is
			// shown as "1.50M".
			aq.id(R.id.detail_size).text(df.format(Integer.parseInt(detail.fileSize) / (float) (1024 * 1024)) + "M");
			aq.id(R.id.detail_title).text(detail.title);

			if (SystemInfo.hasInstalled(context, pName))
				aq.id(R.id.detail_download).text(R.string.decor_detail_switch);
			else
				aq.id(R.id.detail_download).text(isOffical() ? R.string.decor_detail_downloadnow : R.string.decor_detail_download);

			if(detail.isFavorites==0){
				aq.id(R.id.detail_save).background(R.drawable.fos_dc_save);	
			}else{
				aq.id(R.id.detail_save).background(R.drawable.fos_dc_save_already);	
			}
			
			
			// The status "buy" shows the bought label; otherwise a price of 0 shows the free
			// label, and any other price is formatted into the text.
			if(detail.status!=null&&detail.status.equals("buy")){
				aq.id(R.id.detail_money).text(R.string.new_task_app_modou_buy);	
			}else{

				if(detail.modou==0){
					aq.id(R.id.detail_money).text(R.string.new_task_app_modou_0);	
				}
				else{
					aq.id(R.id.detail_money).text(getString(R.string.new_task_app_modou, detail.modou));				
				}
			}
			
			
			//风格作者头像
			if (TextUtils.isEmpty(detail.headerUrl)) {
				aq.id(R.id.de_header).image(R.drawable.fos_dt_default_header);
			}
			else {
				aq.id(R.id.de_header).image(detail.headerUrl, false, true, 0,
						R.drawable.fos_dt_default_header);
			}
			
			// Opens the author's friend page, passing the author's user name together with the
			// current user's name.
			aq.id(R.id.de_panel).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DecorTaskFriends.go_Activity(DecorDetail.this, detail.userName, Setting.getUserInfo(context).mUserName);
				}
			});

		}
		catch (Exception e)
		{

		}

	}

	void initReview(ArrayList<SignInInfo> info)
	{
	}

	Bitmap noneBit;

	/**
	 * showContent, showProgress and showNone each leave exactly one of the progress, placeholder
	 * and content views visible.
	 */
	void showContent()
	{
		progress.setVisibility(View.GONE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	void showProgress()
	{
		progress.setVisibility(View.VISIBLE);
		none.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
	}

	void showNone()
	{
		progress.setVisibility(View.GONE);
		none.setImageBitmap(noneBit);
		none.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulled here, so callbacks that still arrive must not touch the list after destroy;
		// the comment post's callback checks it for null for the same reason.
		if(mDataMoodLists!=null){
			mDataMoodLists.clear();
			mDataMoodLists=null;
		}
	}

	/**
	 * Called from both onStop callbacks. After a pull-up only the review flag was cleared, so the
	 * refresh ends as soon as that one page finishes loading.
	 */
	void verifyGetInfoComplete()
	{
		if (isGetDetailInfo && isGetReviewInfo)
		{
			
			String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(resources.getString(R.string.decor_last_update) + " " + label);
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshScrollView.onRefreshComplete();
		}
	}
	
	
	/**
	 * The user name decides whether posting is allowed, while the displayed author is the login
	 * nickname, or a default name when none is set. The text is copied into tempContent before
	 * sending, so it is not lost if the post fails.
	 */
	private void showAdComment(String comment) {
		String 
		_Author=null;
		if(TextUtils.isEmpty(Setting.LoginNick)){
			_Author =resources.getString(R.string.decor_detail_nonename);
		}else{
			_Author =Setting.LoginNick;
		}
		
		final String uName=_Author;
		if(Setting.getUserInfo(this).getmUserName()!=null){
			
			final String content=comment;
			if(comment!=null){
				tempContent=new String(comment);
			}
			
			// The comment must be longer than 10 characters; for example, exactly 10 characters
			// only shows the hint toast.
			if (!TextUtils.isEmpty(content) && content.length()>10)
			{
			
				aq.ajax(DecorCenter.DectorTool.getFunctionsURL("AddThemeComment", id, Setting.UrlEncode(uName), Setting.UrlEncode(content), Setting.UrlEncode(Setting.getUserInfo(this).getmUserName())), XmlDom.class, -1L, new AjaxCallback<XmlDom>() {
					@Override
					public void callback(String url, XmlDom xml, AjaxStatus status)
					{
						if (status.getCode() == 200 && xml != null)
						{
							DecorCenter.DecorFunctionInfo info = new DecorCenter.DecorFunctionInfo();
							DecorCenter.DectorTool.parserFunction(xml, info);
							if (info.result != null)
							{
								// The reply result is the new review count and is written
								// directly, since isGetCount stays true during the reload below.
								aq.id(R.id.detail_reviewcount).text(resources.getString(R.string.decor_detail_review, info.result));
								
								ArrayList<SignInInfo> infos = new ArrayList<SignInInfo>();
								SignInInfo ii = new SignInInfo();
								ii.nickName = uName;
								String 
								emojiChar=""; 
										
								String newContent="";
								try{
									// The text before the first "_" becomes the emoji and the text
									// after it the message; for example "smile_nice theme" gives
									// "smile" and "nice theme". With no "_", both the emoji and
									// the message are the whole text.
									emojiChar =getEmojiChar(DecorDetail.filterHtml(content));
									newContent =getContent(DecorDetail.filterHtml(content));
								}catch (Exception e) {
								}
								ChatEmoji enoji = new ChatEmoji();
								enoji.setCharacter(emojiChar);
								ii.setEmoji(enoji);
								ii.setMessage(newContent);
								SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式
								ii.setDate(df.format(new Date(System.currentTimeMillis())));// new Date()为获取当前系统时间
								infos.add(ii);
								tempContent="";
								
								// The new review is put at the head of infos; the list on show
								// is cleared and reloads page 0, which holds it.
								addInfosFront(infos);

								isResetReview = true;
								initReview(DecorDetail.this.infos);
								// Restarts paging so that the review list is refilled from page 0
								// with getCache false.
								page=0;
								if(mDataMoodLists!=null){
									mDataMoodLists.clear();
									mAdapter.notifyDataSetChanged();
								}
								getMore(false);

								Setting.ShowFosToast(context, R.string.decor_detail_rev_success);
								return;
							}
						}
						Setting.ShowFosToast(context, R.string.decor_detail_rev_fail);
					}
					
					// indexOf returns -1 when there is no "_", so substring(0) returns the whole
					// string.
					private String getContent(String comments) {
						int index = comments.indexOf("_");
						return comments.substring(index+1);
					}
		
					private String getEmojiChar(String comments) {                                                            
						String[] comment = comments.split("_");
						return comment[0];
					}                                                                                                          
					
				});
			}
			else
			{
				Setting.ShowFosToast(getApplicationContext(), R.string.decor_detail_rev_hint);
			}
		}else{
			new CommonDialog(context)
			.setTitle(Setting.GetText(context, "Tips"))
			.setMessage(
					context.getResources().getString(
							R.string.ex_task_need_login))
			.setPositiveButton(
					Setting.GetText(context, "Confirm"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DecorCenter.go_DecorCenter(DecorDetail.this.context, 5);
						}
					})
			.setNegativeButton(
					Setting.GetText(context, "Cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
		}
	}

	/**
	 * Posts a review from an in-place dialog and then adds it only to infos; the shown list is not
	 * reloaded. The edit box starts with tempContent, so text from a failed post comes back.
	 */
	private void showAddReviewDialogView()
	{
		CommonDialog builder = new CommonDialog(this);
		String 
		_Author=null,
		_Title=null;
		if(TextUtils.isEmpty(Setting.LoginNick)){
			_Author =resources.getString(R.string.decor_detail_nonename);
			_Title =resources.getString(R.string.decor_detail_addrev, resources.getString(R.string.decor_detail_nonename));
		}else{
			_Author =Setting.LoginNick;
			_Title =resources.getString(R.string.decor_detail_addrev, Setting.LoginNick);
		}
		
		final String uName=_Author;
		
		builder.setTitle(_Title);
		//创建EditView视图
		final EditText edit = new EditText(this);
		edit.setHint(R.string.decor_detail_rev_hint);
		edit.setText(tempContent);
		builder.setView(edit);
		// The fixed height is applied only when SystemInfo.isFavorStyle is false.
		if(!SystemInfo.isFavorStyle()){
			builder.setHeight(Setting.Ratio(300));
		}
		builder.setPositiveButton(Setting.GetText(context,"Confirm"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				final String content = edit.getText().toString().trim();
				if(content!=null) tempContent =new String(content);
				// Same rule as showAdComment: more than 10 characters after trimming, otherwise
				// only the hint toast is shown.
				if (!TextUtils.isEmpty(content) && content.length() > 10)
				{
				
					aq.ajax(DecorCenter.DectorTool.getFunctionsURL("AddThemeComment", id, Setting.UrlEncode(uName), Setting.UrlEncode(content), Setting.UrlEncode(Setting.getUserInfo(DecorDetail.this).getmUserName())), XmlDom.class, -1L, new AjaxCallback<XmlDom>() {
						@Override
						public void callback(String url, XmlDom xml, AjaxStatus status)
						{
							if (status.getCode() == 200 && xml != null)
							{
								DecorCenter.DecorFunctionInfo info = new DecorCenter.DecorFunctionInfo();
								DecorCenter.DectorTool.parserFunction(xml, info);
								if (info.result != null)
								{
									aq.id(R.id.detail_reviewcount).text(resources.getString(R.string.decor_detail_review, info.result));
									
									ArrayList<SignInInfo> infos = new ArrayList<SignInInfo>();
									 SignInInfo ii = new SignInInfo();
									 ii.nickName = uName;
									 ii.setMessage(content);
									 SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//设置日期格式
									ii.setDate(df.format(new Date(System.currentTimeMillis())));// new Date()为获取当前系统时间
									infos.add(ii);
									tempContent="";
									
									addInfosFront(infos);

									isResetReview = true;
									initReview(DecorDetail.this.infos);

									Setting.ShowFosToast(context, R.string.decor_detail_rev_success);
									return;
								}
							}
							Setting.ShowFosToast(context, R.string.decor_detail_rev_fail);
						}
					});
				}
				else
				{
					Setting.ShowFosToast(getApplicationContext(), R.string.decor_detail_rev_hint);
				}
			}
		});
		builder.setNegativeButton(Setting.GetText(context,"Cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				
			}
		});


		builder.show();
		// Set after show, so the edit box shows three lines of wrapped text.
		edit.setSingleLine(false);
		edit.setLines(3);

	}

	/**
	 * Web page link placed in the share text, keyed by the theme id.
	 */
	String getDetailUrl()
	{
		return Setting.WebRoot + "ThemeCenter/ThemeWebDetail.aspx?ThemeID=" + id;
	}

	@Override
	public void finish()
	{
		// Every close path runs go_Center first: the back arrow, the early exits in onCreate, and
		// the system back key through the default finish.
		go_Center();
		super.finish();
	}

	void go_Center()
	{
		// Only pages opened with isBack true reopen the theme center, on page 2.
		if (isBackToCenter)
		{
			// Page 2 of DecorCenter holds the themes of either style.
			DecorCenter.go_DecorCenter(DecorDetail.this, 2);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
