/*
 * Shows the daily sign-in screen: a pull-to-refresh list of recent sign-ins fetched page by page,
 * an emoji grid for picking one emoji, and a text box whose text is sent together with the picked
 * emoji as a sign-in task. initData fills the emoji grid and starts the first getRank request. The
 * ranking callback fills mDataSignInLists, which the list adapter shows, and advances page only
 * after a full page. A successful send through sendMessage clears the list and reloads the ranking
 * from page 0. Both the ranking response and the send response show or hide the sign-in box
 * mCustom.
 */
package com.ixrinix;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.mobiletool.Utilities;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DecorTaskSignInActivity extends BaseTitleBar implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = "DecorTaskSignInActivity";
	private PullToRefreshListView mListViewDetail;
	private SignInRankingListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared on pull-down and after a successful
	 * sign-in, and extended by the ranking parser.
	 */
	private ArrayList<SignInInfo> mDataSignInLists = new ArrayList<SignInInfo>();
	private GridView mGridViewEmoji;
	private ArrayList<ChatEmoji> mDataEmpjiLists = new ArrayList<ChatEmoji>();
	private EmojiListsAdapter mGridAdapter;
	private ChatEmoji mChatEmoji;
	private List<ChatEmoji> emojis;
	private Button mSendBtn;
	private EditText mEdit;
	// 保存上一次选中的颜色view
	private View lastView;
	private Resources mResources;
	private View mCustom;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fos_signin_layout_main);
		initView();
		initData();
	}

	private void initData() {
		String[] emoji = getResources().getStringArray(R.array.emoji_signin);
		// Loads the emoji names from the emoji_signin array into ChatFaceConversionUtil; its
		// getEmojis list below backs the grid and is indexed by position in onItemClick.
		ChatFaceConversionUtil.getInstace().getSiginFileText(
				DecorTaskSignInActivity.this, 10, false, emoji);

		emojis = ChatFaceConversionUtil.getInstace().getEmojis();

		mGridAdapter = new EmojiListsAdapter(this, emojis, Setting.IsEnglish);
		mGridViewEmoji.setAdapter(mGridAdapter);

		// The request runs asynchronously, and its results land in mDataSignInLists, which the
		// adapter created below wraps.
		getRank();

		mAdapter = new SignInRankingListAdapter(this, mDataSignInLists);
		mListViewDetail.setAdapter(mAdapter);
		// 设置第一个item显示
		mListViewDetail.getRefreshableView().setSelection(0);
		mGridViewEmoji.setOnItemClickListener(this);
		mListViewDetail.setOnRefreshListener(this);
		mListViewDetail.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.line));
		mListViewDetail.getRefreshableView().setDividerHeight(1);
		mSendBtn.setOnClickListener(this);
	}

	/**
	 * page is the next ranking page to request; it moves forward only when a response fills a
	 * whole page, so a short page is requested again on the next pull-up.
	 */
	private int page = 0;
	private int pageSize = 10; // 一页大小

	private void getRank() {
		Map<String, Object> mparams = new HashMap<String, Object>();
		// The fingerprint is derived from the user name alone through UserInfo.getFingerPrint.
		mparams.put("FingerPrint",
				UserInfo.getFingerPrint(Setting.getUserInfo(mContext)
						.getmUserName()));
		mparams.put("UserName", Setting.getUserInfo(mContext).getmUserName());
		mparams.put("page", page);
		mparams.put("pagesize", pageSize);

		Log.d(TAG, CommonConfig.sSignInRank + "?"
				+ "UserName="
				+ Setting.getUserInfo(mContext).getmUserName()
				+ "page="
				+ page
				+ "pagesize="
				+ pageSize);
		// Both cache flags follow network availability: true when a network is present, false when
		// offline.
		boolean isTimeOutCache = NetworkUtils.isNetworkAvailable(this);
		boolean isNeedResultCache = isTimeOutCache;
		NetworkUtils.goNetWork(this, CommonConfig.sSignInRank, mparams,
				XmlDom.class, isTimeOutCache, isNeedResultCache,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
						// Ends the pull-to-refresh animation once the request stops, whatever its
						// result.
						mListViewDetail.onRefreshComplete();
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						Log.d(TAG, "sURLGetUserTalkRecord  onSuccess :" + xml);
						parseData(xml);
						if (null != mAdapter) {
							mAdapter.notifyDataSetChanged();
						}
					}

					private void parseData(XmlDom xml) {
						// 判断是否签到,展示签到框
						String isSignIn = xml.text("IsSignIn");
						// IsSignIn equal to 1 hides the sign-in box; any other number shows it.
						if (Integer.valueOf(isSignIn).intValue() == 1) {
							mCustom.setVisibility(View.GONE);
						} else {
							mCustom.setVisibility(View.VISIBLE);
						}

						List<XmlDom> rank = xml.tags("Recently");
						List<SignInInfo> tempMsgs = new ArrayList<SignInInfo>();
						for (int j = 0; j < rank.size(); j++) {
							String UserName = rank.get(j).text("UserName");
							String CommentDate = rank.get(j).text("CommentDate");
							String content = rank.get(j).text("ContentText");
							Log.d(TAG, "signin  content  nofilterhtml:" + content);
							// HTML is stripped before splitting, because the stored text is the
							// emoji name and the message joined by an underscore, as built in
							// getTaskParams.
							content = Utilities.filterHtml(content);
							Log.d(TAG, "signin  content  filterhtml:" + content);
							String emojiUri = "";
							String contentMain = "";
							// A failed split leaves both parts empty rather than dropping the
							// entry.
							try {
								emojiUri = getEmojiChar(content);
								contentMain = getContent(content);
							} catch (Exception e) {
							}
							String FilePath = rank.get(j).text("FilePath");
							ChatEmoji emoji = new ChatEmoji();
							emoji.setCharacter(emojiUri);
							SignInInfo info = new SignInInfo(FilePath,
									UserName, CommentDate, emoji, contentMain);
							tempMsgs.add(info);

						}
						// An empty page changes nothing: neither the list nor page moves.
						if (tempMsgs.size() == 0)
							return;
						// 规划整数页
						int temp = mDataSignInLists.size() % pageSize;
						for (int i = 0; i < temp; i++) {
							mDataSignInLists.remove(mDataSignInLists.size() - 1);
						}
						mDataSignInLists.addAll(tempMsgs);
						// 添加满一页，页码+1
						if (tempMsgs.size() >= pageSize)
							page++;
						mAdapter.notifyDataSetChanged();
					}

					// Returns everything after the first underscore: "a_b_c" yields "b_c".
					private String getContent(String content) {
						String[] s = content.split("_", 2);
						if (s.length > 1)
							return s[1];
						else
							return content;
					}

					// Returns the text before the first underscore, or empty when there is none:
					// "smile_hi" yields "smile", and "hi" yields "".
					private String getEmojiChar(String content) {
						String[] s = content.split("_");
						if (s.length > 1)
							return s[0];
						else
							return "";
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum, String errorMsg,
							String url) {
						Log.d(TAG, "sURLGetUserTalkRecord  onFail :" + errorMsg);
					}
				});
	}

	private void sendMessage() {
		boolean isTimeOutCache = NetworkUtils.isNetworkAvailable(this);
		boolean isNeedResultCache = isTimeOutCache;
		NetworkUtils.goNetWork(this, CommonConfig.sUrlAddTask, getTaskParams(),
				XmlDom.class, isTimeOutCache, isNeedResultCache,
				new NetworkUtils.NetworkResult<XmlDom>() {

					@Override
					public void onStart(String url) {
					}

					@Override
					public void onStop(String url) {
					}

					@Override
					public void onSuccess(XmlDom xml, String url) {
						Log.d(TAG, "sUrlAddTask signin onSuccess :" + xml);
						parseData(xml);
					}

					private void parseData(XmlDom xml) {
						String result = xml.text("success");
						Log.d(TAG, "result :" + result);
						// On "ok" the list is reset and reloaded from page 0 so the new sign-in
						// shows up; any other value keeps the box visible for another try.
						if ("ok".equals(result)) {
							mCustom.setVisibility(View.GONE);
							mDataSignInLists.clear();
							mAdapter.notifyDataSetChanged();
							page = 0;
							getRank();
						} else {
							mCustom.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFail(NetworkUtils.NetworkFialEnum nenum, String errorMsg,
							String url) {
						Log.d(TAG, "signin onFail message:" + errorMsg);
						// A failed send request hides the sign-in box.
						mCustom.setVisibility(View.GONE);
					}
				});

	}

	public void initView() {
		mResources = getResources();
		mListViewDetail = (PullToRefreshListView) findViewById(R.id.signin_listview_detail);
		mGridViewEmoji = (GridView) findViewById(R.id.signin_gridView);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		mEdit = (EditText) findViewById(R.id.signin_edit);
		mCustom = findViewById(R.id.custom_signin);
		setTitle(R.string.sign_in);
		setTitleLeftIcon(R.drawable.fos_dc_back);
		// Limits input with an AdnNameLengthFilter of 100; onClick separately requires 15 to 50
		// characters before sending.
		mEdit.setFilters(new InputFilter[] { new AdnNameLengthFilter(100) });
	}

	@Override
	protected boolean isOverlay() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Three cases: clicking another cell moves the green highlight to it, clicking the
		// highlighted cell clears it, and a first click highlights the cell.
		if (lastView != null && lastView != view) {
			lastView.setBackgroundResource(R.drawable.rect_line_gray);
			view.setBackgroundResource(R.drawable.rect_line_green);
			lastView = view;
		} else if (lastView != null && lastView == view) {
			lastView.setBackgroundResource(R.drawable.rect_line_gray);
			lastView = null;
		} else {
			view.setBackgroundResource(R.drawable.rect_line_green);
			lastView = view;
		}
		// The clicked emoji is stored in every case, including when its highlight was just
		// cleared; getTaskParams reads it.
		mChatEmoji = emojis.get(position);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// Text length must be between 15 and 50 inclusive, otherwise a toast shows the current
			// length. Example: 12 characters is rejected, 15 is sent.
			if (mEdit.getText().toString() == null
					|| mEdit.getText().toString().equals("")
					|| mEdit.getText().toString().length() < 15
					|| mEdit.getText().toString().length() > 50) {
				Toast.makeText(
						mContext,
						getString(R.string.signin_comment_empty, mEdit
								.getText().toString().length()),
						Toast.LENGTH_SHORT).show();
			} else {
				sendMessage();
			}

		}
	}

	/***
	 * 获取系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 0 with an empty list.
		if (null != mDataSignInLists)
			mDataSignInLists.clear();
		mAdapter.notifyDataSetChanged();
		page = 0;
		getRank();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests the current page: the next one after a full page, or the same short
		// page again.
		getRank();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mDataEmpjiLists) {
			mDataEmpjiLists.clear();
			mDataEmpjiLists = null;
		}
	}

	private Map<String, Object> getTaskParams() {
		Map<String, Object> mparams = new HashMap<String, Object>();
		// The same URL-encoded, lower-cased task name is used both as TaskName and inside the
		// fingerprint below.
		String taskName = Setting.UrlEncode("每日签到").toLowerCase();
		UserInfo userInfo = Setting.getUserInfo(this);
		// A fresh UUID on each call gives every send its own Guid and fingerprint.
		String guid = UUID.randomUUID().toString();
		String username = userInfo.mUserName;
		mparams.put("UserName", username);
		mparams.put("TaskName", taskName);
		// Joins the emoji name (empty when none is picked) and the text with an underscore, which
		// the ranking parser splits on. Example: emoji "smile" and text "good morning" gives
		// "smile_good morning".
		mparams.put("TaskDesc", (mChatEmoji == null ? "" : mChatEmoji.getCharacter()) + "_"
				+ mEdit.getText().toString());
		mparams.put("Money", CommonConfig.sSignIn_Modou);
		mparams.put("Guid", guid);
		// The fingerprint covers the user name, task name, reward amount and Guid, concatenated in
		// that order.
		String fingerprint = UserInfo.getFingerPrint(username + taskName
				+ CommonConfig.sSignIn_Modou + guid);
		mparams.put("FingerPrint", fingerprint);
		Log.d(TAG, CommonConfig.sUrlAddTask + "?" + "UserName=" + username
				+ "TaskName=" + taskName + "Money="
				+ CommonConfig.sSignIn_Modou + "Guid=" + guid);
		return mparams;
	}

}
