/*
 * Runs a chat between userName and talkerName, both read from the launching intent. mDataMsgs is
 * the list the ChatMsgAdapter draws. refreshMessages fills it from the talk-record service in two
 * ways: a first load or pull-down prepends a page of older history, and a Timer poll, running only
 * between onResume and onPause, appends unseen messages from the newest page. send adds an
 * outgoing message at once with status 2, and sendMessage sets it to 0 or 1 from the reply;
 * onRepeat resends one. Loads switch transcript mode off and a send switches it back on.
 */
package com.ixrinix;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.util.XmlDom;
import com.ixrinix.app.base.BaseTitleBar;
import com.miraria.data.UserInfo;
import com.miraria.mobiletool.NetworkUtils;
import com.miraria.pulltorefresh.library.PullToRefreshBase;
import com.miraria.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DecorTaskChatActivity extends BaseTitleBar implements
		View.OnClickListener, ChatFaceRelativeLayout.ExpressionStatesListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ChatMsgAdapter.OnRepeatListener
{
	private static final String TAG = "DecorTaskChatActivity";
	/**
	 * Shared with mAdapter, which draws it with index 0 at the top; nulled in onDestroy.
	 */
	private List<ChatMsgEntity> mDataMsgs = new ArrayList<ChatMsgEntity>();
	private ChatMsgAdapter mAdapter;

	private EditText mEditTextContent;
	private PullToRefreshListView mListView;
	private Button mBtnSend;
	private ChatFaceRelativeLayout mChatFaceRelativeLayout;
	private Resources mResources;


	/**
	 * Taken from the intent and used to key history requests; sends use the logged-in name from
	 * Setting instead.
	 */
	private String userName;
	private String talkerName;
	private String talkerHeadUrl;

	private Timer timer;
	private TimerTask mTimerTask;
	
	/**
	 * Index of the next older history page to request, where page 0 is the newest; recomputed
	 * after each load.
	 */
	private int page = 0;
	private int pagesize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout_chat);
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is nulled on destroy; a network reply arriving later skips parseData.
		if(mDataMsgs!=null){
			mDataMsgs.clear();
			mDataMsgs=null;
		}
	}

	public void initView()
	{
		mResources = getResources();
		mChatFaceRelativeLayout = (ChatFaceRelativeLayout) findViewById(R.id.chat_custom);
		mChatFaceRelativeLayout.setExpressionStatesListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setOnRefreshListener(this);
		// Always-scroll keeps the list at the bottom as data changes, until a load switches it
		// off.
		mListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTimer();
	}
	
	public void initData()
	{
		userName = getIntent().getStringExtra("userName");
		talkerName = getIntent().getStringExtra("talkerName");
		String talkerNickName = getIntent().getStringExtra("talkerNickName");
		
		talkerHeadUrl = getIntent().getStringExtra("filePath");
		
		// Requested before the adapter exists; onSuccess checks mAdapter for null, and because the
		// adapter shares mDataMsgs, the reply shows either way.
		refreshMessages(false);
		
		mAdapter = new ChatMsgAdapter(this, mDataMsgs,talkerHeadUrl);
		mAdapter.setOnRepeatListener(this);
		mListView.setAdapter(mAdapter);

		
		// Scrolls to the end of whatever the list holds now, which may still be empty.
		mListView.getRefreshableView().setSelection(
				mListView.getRefreshableView().getCount() - 1);
		if (!TextUtils.isEmpty(talkerNickName))
			setTitle(talkerNickName);
		else
			setTitle(talkerName);
		
		setTitleLeftIcon(R.drawable.fos_dc_back);
	}
	// polls for new messages periodically
	private void startTimer(){
		// Ensures only one timer runs; the timer is stopped in onPause and started in onResume.
		if(timer!=null)
			stopTimer();
		mTimerTask = new TimerTask()
        {
            public void run()
            {
            	// The timer runs on its own thread; the list and the request belong on the UI thread.
            	runOnUiThread(new Runnable()
            	{
            		public void run()
            		{
            			// Switched off so messages added by the poll do not pull the list to the
            			// bottom.
            			mListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            			refreshMessages(true);
            		}
            	});
            }
        };
        timer = new Timer();
        // First poll 5 s after resume, then one every 10 s.
        timer.schedule(mTimerTask, 5000, 10000);
	}
	private void stopTimer(){
		// Both fields are nulled so startTimer and a repeated stop find no timer.
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask=null;
		}
		if(timer!=null){
			timer.purge();
			timer.cancel();
			timer=null;
		}
	}
	// newest: the poll asks for the newest page and adds only what the screen doesn't hold yet;
	// otherwise the page of older history that page points at is prepended.
	private void refreshMessages(final boolean newest){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FingerPrint",UserInfo.getFingerPrint(userName+talkerName));
		params.put("UserName",userName);
		params.put("TalkerName", talkerName);
		// Polls always ask for page 0; first loads and pull-downs ask for page.
		params.put("page",newest?0:page);
		params.put("pagesize",pagesize);

		Log.d(TAG,CommonConfig.sURLGetUserTalkRecord+ "?UserName="+Setting.getUserInfo(mContext).getmUserName()
				+"TalkerName="+"gith");

		NetworkUtils.goNetWork(this, CommonConfig.sURLGetUserTalkRecord, params, XmlDom.class,
				NetworkUtils.isNetworkAvailable(this), NetworkUtils.isNetworkAvailable(this), new NetworkUtils.NetworkResult<XmlDom>() {

			@Override
			public void onStop(String url)
			{
				// Runs after every request, polls included, and ends any pull-down indicator.
				mListView.onRefreshComplete();
			}
			@Override
			public void onStart(String url)
			{
			}
			@Override
			public void onSuccess(XmlDom data, String url)
			{
				if(mDataMsgs!=null) parseData(data);
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
			private void parseData(XmlDom data){
				Log.d(TAG,"sURLGetUserTalkRecord onSuccess :"+data);
				// Each Recently element becomes one message.
				List<XmlDom> recentlys=data.tags("Recently");
				Log.d(TAG,"recentlys="+recentlys);
				List<ChatMsgEntity> tempMsgs = new ArrayList<ChatMsgEntity>();
				for(int i = 0;i < recentlys.size();i++){
					String date = recentlys.get(i).text("CommentDate");
					String text = recentlys.get(i).text("ContentText");
					String isSelf = recentlys.get(i).text("IsSelf");
					boolean isComMsg = false;
					try{
						// IsSelf 0 makes the message incoming; a non-zero, missing or non-numeric
						// value leaves it outgoing.
						isComMsg = Integer.valueOf(isSelf)==0;
					}catch(Exception e){
						
					}
					ChatMsgEntity entity = new ChatMsgEntity("", date, text, isComMsg, 0);
					// Inserting at 0 reverses the reply, so its last Recently element ends up
					// first in tempMsgs.
					tempMsgs.add(0,entity);
				}
				// newest merges into the shown list; otherwise a non-empty reply is prepended and
				// an empty one changes neither the list nor page.
				if(newest){
					// A copy of the shown messages; each match is removed from it, so repeats in
					// the reply need as many shown copies. For example, if the reply holds one
					// text twice and the screen shows it once, the second copy is appended.
					List<ChatMsgEntity> held = new ArrayList<ChatMsgEntity>(mDataMsgs);
					for(ChatMsgEntity entity : tempMsgs){
						ChatMsgEntity same = null;
						for(ChatMsgEntity h : held){
							// A message matches on direction, text and date.
							if(h.getMsgType()==entity.getMsgType() && TextUtils.equals(h.getText(), entity.getText())
									&& TextUtils.equals(h.getDate(), entity.getDate())){
								same = h;
								break;
							}
						}
						if(same!=null){
							held.remove(same);
						}else{
							// Unmatched messages go at the end, after everything already shown.
							mDataMsgs.add(entity);
						}
					}
					// Keeps page at the next page of older history for the held count.
					page = mDataMsgs.size()/pagesize;
				}else if(tempMsgs.size()!=0){
					// Drops the size % pagesize messages at the top before prepending the page.
					// Example with pagesize 10: with 7 shown and page 0, all 7 are removed and the
					// refetched page 0 takes their place; with 20 shown, none are removed and 10
					// older ones go in front.
					int temp = mDataMsgs.size()%pagesize;
					for(int i = 0;i < temp;i++){
						mDataMsgs.remove(0);
					}
					mDataMsgs.addAll(0, tempMsgs);
					// page advances only once a full page is shown, so a short first load asks for
					// page 0 again on the next pull.
					if(mDataMsgs.size()>=pagesize){
						page = page + 1;
					}
				}
			}
			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url)
			{
				Log.d(TAG,"sURLGetUserTalkRecord onFail message:"+message);
			}
		});
	}
	private void sendMessage(final ChatMsgEntity entity, final int position){
		Map<String, Object> params = new HashMap<String, Object>();
		// The fingerprint and UserName use the logged-in user's name, not the userName from the
		// intent.
		params.put("FingerPrint",UserInfo.getFingerPrint(Setting.getUserInfo(mContext).getmUserName()+talkerName));
		params.put("UserName",Setting.getUserInfo(mContext).getmUserName());
		params.put("TalkerName", talkerName);
		params.put("Message",entity.getText());
		
		Log.d(TAG,CommonConfig.sURLSendMessage +"?UserName="+Setting.getUserInfo(mContext).getmUserName()
				+"TalkerName="+"gith");
		NetworkUtils.goNetWork(this, CommonConfig.sURLSendMessage, params, XmlDom.class,
				NetworkUtils.isNetworkAvailable(this), NetworkUtils.isNetworkAvailable(this), new NetworkUtils.NetworkResult<XmlDom>() {

			@Override
			public void onStop(String url)
			{
				
			}
			@Override
			public void onStart(String url)
			{
			}
			@Override
			public void onSuccess(XmlDom data, String url)
			{
				parseData(data);
			}
			private void parseData(XmlDom data){
				Log.d(TAG,"SendMesssage onSuccess :"+data +"entity=" + entity);
				String result = data.text("success");
				// success 1 sets status 0; any other number sets 1.
				if(Integer.valueOf(result) == 1){
					entity.setStatus(0);
				}else{
					entity.setStatus(1);
				}
				mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message, String url)
			{
				// A failed request marks the message 1, the same as a refused one.
				entity.setStatus(1);
				Log.d(TAG,"SendMesssage onFail message:"+message);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.btn_send:
				send();
				break;
			case R.id.title_left:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes the face panel when hideFaceView reports it was open, and consumes the
		// key; otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ChatFaceRelativeLayout layout = (ChatFaceRelativeLayout) findViewById(R.id.chat_custom);
			boolean hidden = layout.hideFaceView();
			if (hidden)
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void send()
	{
		String contString = mEditTextContent.getText().toString();
		// Empty text is ignored; whitespace-only text is sent.
		if (contString.length() > 0)
		{
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setMsgType(false);
			entity.setText(contString);
			// Status 2 holds until the reply in sendMessage sets 0 or 1.
			entity.setStatus(2);
			// Added before the request so the message shows at once; its index, the last one, goes
			// to sendMessage.
			mDataMsgs.add(entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");

			mListView.getRefreshableView().setSelection(
					mListView.getRefreshableView().getCount() - 1);
			
			// Switches back on the auto-scroll that loads turn off.
			mListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			
			sendMessage(entity,mDataMsgs.size()-1);
		}
	}

	private String getDate()
	{
		// Minute precision; this string is also compared with server dates when a poll matches
		// messages.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@Override
	public void onHideExpression()
	{
	}

	@Override
	public void onShowExpression()
	{
		// Opening the face panel closes the soft keyboard.
		hideInputMethod();
	}

	protected void hideInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
		}
	}
	@Override
	protected boolean isOverlay()
	{
		return  false;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down loads older history without the list jumping to the bottom.
		mListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		refreshMessages(false);
	}
	@Override
	public void onRepeat(int position) {
		// Resends the same entity, so the reply updates its status in place.
		sendMessage(mDataMsgs.get(position),position);
	}

}
