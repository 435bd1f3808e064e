/*
 * Lets the user write a short mood text with emoji and either returns it to the calling screen or
 * posts it to the server as a task. onCreate binds the views, reads the comment type from the
 * intent, then builds one emoji grid page per group in a pager. Tapping a grid cell appends that
 * emoji's span to the edit box. The send button checks the length and calls sendMessage. For type
 * 1 that returns the trimmed text as an activity result; for any other type it posts task
 * parameters signed with a fingerprint.
 */
package com.ixrinix;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.ixrinix.gif.MyEditTextEx;
import com.miraria.control.FontedTextView;
import com.miraria.data.UserInfo;
import com.miraria.lib.viewpagerindicator.IconPageIndicator;
import com.miraria.mobiletool.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DecorTaskMoodActivity extends BaseTitleBar implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TAG = "DecorTaskMoodActivity";
	private Button mSendButton;

	private MyEditTextEx mMoodEdit;
	private Resources mResources; 
	private ViewPager mMoodViewPager;
	private IconPageIndicator iconPageIndicator;
	/**
	 * One list of ChatEmoji per pager page, shared by reference with the converter singleton;
	 * initViewPager builds one grid for each entry.
	 */
	private List<List<ChatEmoji>> emojis;
	private ArrayList<ChatEmoji> mDataEmpjiLists = new ArrayList<ChatEmoji>();
	private ArrayList<View> pageViews;
	private ArrayList<MoodEmojiAdapter> faceAdapters;
	private ChatEmoji mChatEmoji = null;
	private String tempContent = "";
	/**
	 * Read from the "comment_type" extra with default 0; only the value 1 returns the text to the
	 * caller, and every other value sends it to the server.
	 */
	private int mCommentType = 0;
	private FontedTextView mFontedTextView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fos_mood_layout_main);
		// Loads the emoji table into the shared converter before initData reads its emojiLists, so
		// this call must stay ahead of initView, initData and initViewPager.
		ChatFaceConversionUtil.getInstace().getFileText(this,15,false,Setting.chatFile);
		initView();
		initData();
		initViewPager();
	}

	/**
	 * Runs after initView because it sets the listener on mSendButton and the text on
	 * mFontedTextView, both of which initView looks up.
	 */
	private void initData() {
		emojis = ChatFaceConversionUtil.getInstace().emojiLists;
		mCommentType = this.getIntent().getIntExtra("comment_type", 0);
		mSendButton.setOnClickListener(this);
		mFontedTextView.setText(R.string.mood_description);
		setTitle(R.string.published_mood);
	}

	public void initView() {
		mResources = this.getResources();
		iconPageIndicator = (IconPageIndicator) this.findViewById(R.id.mood_emoji_indicator);
		mMoodViewPager = (ViewPager) this.findViewById(R.id.mood_emoji_viewpager);
		mMoodEdit = (MyEditTextEx) findViewById(R.id.mood_msg_edit);
		mSendButton = (Button) findViewById(R.id.btn_send);
		mFontedTextView = (FontedTextView) findViewById(R.id.comment_tips);
		mMoodEdit.setFilters(new InputFilter[]{new AdnNameLengthFilter(100)});
		setTitleLeftIcon(R.drawable.fos_dc_back);
	}

	private void initViewPager() {
		pageViews = new ArrayList<View>();
		faceAdapters = new ArrayList<MoodEmojiAdapter>();
		// Builds one five-column GridView per emoji group, so an empty emojis list leaves the
		// pager with no pages.
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			MoodEmojiAdapter adapter = new MoodEmojiAdapter(this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			// Every grid shares this activity as its item listener, so onItemClick reads the emoji
			// through the clicked grid's own adapter rather than by a global index.
			view.setOnItemClickListener(this);
			view.setNumColumns(5);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.pagerview_padding_emoji_size));
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		mMoodViewPager.setAdapter(new ChatViewPagerAdapter(pageViews));
		iconPageIndicator.setViewPager(mMoodViewPager);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChatEmoji =(ChatEmoji) parent.getAdapter().getItem(position);
		// Cells whose emoji has an empty character are ignored, so tapping them appends nothing.
		if(!TextUtils.isEmpty(mChatEmoji.getCharacter())){
			SpannableString sp = ChatFaceConversionUtil.getInstace().addFace(this, mChatEmoji.getId(), mChatEmoji.getCharacter());
			mMoodEdit.append(sp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// The length is taken on the untrimmed text, including characters inserted for emoji,
			// and must be 15 to 50 inclusive. For example, 14 characters falls to the toast, which
			// is formatted with that count of 14.
			if(mMoodEdit.getText().toString()!=null&&!(mMoodEdit.getText().toString().equals("")) && mMoodEdit.getText().toString().length()>=15 && mMoodEdit.getText().toString().length()<=50){
				sendMessage(mCommentType);
				Setting.IsFromBackTaskCenter = "DecorTaskMoodActivity";
				finish();
			}else{
				Toast.makeText(mContext, getString(R.string.mood_comment_empty, mMoodEdit.getText().toString().length()), Toast.LENGTH_SHORT).show();
			}
		} 
	}
	
	private void sendMessage(int type) {
		// Both flags become true only when a network is available, and they are passed to
		// goNetWork in that order.
		boolean isInTime =false;
		boolean isNeedCache =false;
		if(NetworkUtils.isNetworkAvailable(DecorTaskMoodActivity.this)){
			isInTime =true;
			isNeedCache = true;
		}

		if(type==1){
			// Type 1 never touches the network; the text is trimmed here, after the length check,
			// and handed back through getComment.
			final String content = mMoodEdit.getText().toString().trim();
			getComment(content);
		}else{
			NetworkUtils.goNetWork(DecorTaskMoodActivity.this,CommonConfig.sUrlAddTask,getTaskParams(),XmlDom.class,isInTime,isNeedCache ,new NetworkUtils.NetworkResult<XmlDom>() {
				@Override
				public void onStart(String url) {
					
				}
	
				@Override
				public void onSuccess(XmlDom object, String url) {
					Log.d(TAG, "sUrlAddTask mood onSuccess :"+object);
					parseData(object);
				}
				
				private void parseData(XmlDom object){
					// The reply's "success" element must equal "ok" exactly for the success toast.
					// The activity finishes in both cases.
					String result = object.text("success");
					if("ok".equals(result)){
						Toast.makeText(mContext, mContext.getString(R.string.published_comment_success), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(mContext, mContext.getString(R.string.published_comment_fail), Toast.LENGTH_SHORT).show();
					}
					DecorTaskMoodActivity.this.finish();
				}
	
				@Override
				public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url) {
					Log.d(TAG, "signin onFail message:"+ message);
				}
	
				@Override
				public void onStop(String url) {
					
				}
	
			});
		}
	}

	private void getComment(String comment){
		// The caller receives result code 200 rather than RESULT_OK, with the text under the
		// "comment" extra, so it must test for 200.
		Intent resultData = new Intent(this, DecorDetail.class);
		resultData.putExtra("comment",comment);
		this.setResult(200,resultData);
		finish();
	}
	
	@Override
	protected void onDestroy() {    
		super.onDestroy();
		if(mDataEmpjiLists!=null){
			mDataEmpjiLists.clear();
			mDataEmpjiLists = null;
		}
	}

	@Override
	protected boolean isOverlay() {
		return false;
	}
	

	/**
	 * Builds the add-task request. The description is the full untrimmed edit text, and a fresh
	 * random UUID is made per call, so two sends never share a Guid.
	 */
	private Map<String,Object> getTaskParams(){
		Map<String, Object> params = new HashMap<String, Object>();
		// The fixed task name is URL-encoded and then lowercased before it is sent and used in the
		// fingerprint key.
		String mName = Setting.UrlEncode("\u5fc3\u60c5\u8bb0\u5f55").toLowerCase();
		String userName = Setting.getUserInfo(this).mUserName;
		
		String guid = UUID.randomUUID().toString();
		params.put("UserName",userName);
		params.put("TaskName",mName);
		params.put("Money",CommonConfig.sMood_Modou);
		params.put("TaskDesc",mMoodEdit.getText().toString());
		params.put("Guid",guid);
		
		// The fingerprint key concatenates user name, encoded task name, amount and guid in this
		// order with no separators. TaskDesc is not part of it, and changing the order or any of
		// these fields changes FingerPrint.
		String key = userName + mName+CommonConfig.sMood_Modou+guid;
		String fp = UserInfo.getFingerPrint(key);        	
		params.put("FingerPrint",fp);
		
		Log.d(TAG,CommonConfig.sUrlAddTask  + "?UserName="+ userName + "TaskName=" + mName + "Money=" + CommonConfig.sSignIn_Modou + "Guid="+ guid + "FingerPrint=" + fp);
		return params;
	}
}
