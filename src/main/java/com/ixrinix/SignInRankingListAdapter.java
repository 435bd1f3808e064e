/*
 * Adapts a list of SignInInfo records into sign-in ranking rows. Each row shows the date, the
 * nickname or else the user name, the message with inline animations, an optional emoji and an
 * avatar loaded through AQuery. Row views are recycled through a ViewHolder stored in the view
 * tag. Tapping an avatar opens DecorTaskFriends for that row's user and the current user.
 */
package com.ixrinix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixrinix.gif.MyTextViewEx;

import java.util.List;

/**
 * 签到排行榜适配器
 * @ClassName: SignInRankingListAdapter 
 */
public class SignInRankingListAdapter extends BaseAdapter {
    
	private List<SignInInfo> coll;                    		//要显示的的数据集合
	private Context context;                                  
	private LayoutInflater mInflater;                         //布局转换器
	private Activity ac;
	
	/**
	 * A single AQuery built on the application context; it is rebound to each row through
	 * recycle() in getView.
	 */
	final AQuery laq;

	public SignInRankingListAdapter(Activity ac, List<SignInInfo> coll) {
		this.coll = coll;
		this.ac=ac;
		// The application context is used for inflating and image loading, while the Activity is
		// kept for starting screens from the avatar click.
		this.context = ac.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		
		laq=new AQuery(context);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change if the collection is reordered.
		return position;
	}

	/**
	 * 得到自定义的ListView行布局文件
	 * @param position listView中每条数据的position
	 * @param convertView  收发消息每条的布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SignInInfo entity = coll.get(position);
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.signin_item_msg, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvMsg = (MyTextViewEx) convertView.findViewById(R.id.tv_msg);
			viewHolder.tvEmoji=(MyTextViewEx) convertView.findViewById(R.id.tv_emoji);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		viewHolder.tvSendTime.setText(entity.getDate());

		// An empty nickname falls back to the user name.
		if(TextUtils.isEmpty(entity.getNickName())){
			viewHolder.tvUsername.setText(entity.getUserName());
		}else{
			viewHolder.tvUsername.setText(entity.getNickName());
		}
		

		//文本消息
		viewHolder.tvMsg.insertGif(entity.getMessage());
		//Emoji表情
		if(!entity.getEmoji().getCharacter().isEmpty()){
			// getEmoji() and its character must not be null for the check above. The else branch
			// resets recycled rows to GONE, so a previous row's emoji never lingers.
			viewHolder.tvEmoji.setVisibility(View.VISIBLE);
			viewHolder.tvEmoji.insertGif(entity.getEmoji().getCharacter());

		}else{
			viewHolder.tvEmoji.setVisibility(View.GONE);
		}
		// Returning true consumes every touch on the emoji view, so those touches do not reach the
		// row behind it.
		viewHolder.tvEmoji.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		AQuery aq=laq.recycle(convertView);
		// Loads imgUrl with file caching but no memory caching, scaled to a target width of 200
		// pixels, with no fallback image id.
		aq.id(viewHolder.ivHead).image(entity.imgUrl, false, true, 200, 0, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				super.callback(url, iv, bm, status);
				// Any status other than 200 swaps in the default icon. An OutOfMemoryError while
				// doing so is swallowed, leaving whatever the base callback set.
				if(status!=null && status.getCode()!=200){
					try{
						iv.setImageResource(R.drawable.chat_default_icon);
					}catch(OutOfMemoryError e){}
				}
			}
		});

		viewHolder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The current user name is read through Setting.getUserInfo at click time, not
            	// when the row is bound.
            	DecorTaskFriends.go_Activity(ac, entity.getUserName(), Setting.getUserInfo(context).mUserName);
            }
        });

		return convertView;
	} 

    /**
	 * 存放收发消息每行单元格的控件对象
	 */
	class ViewHolder {
		public TextView tvSendTime;         //聊天时间  		
		public TextView tvUsername;         //用户名     
		public MyTextViewEx tvMsg;        //文本消息
		public MyTextViewEx tvEmoji;      //显示表情的TextView
		public ImageView ivHead; 			  //头像
	}
}
