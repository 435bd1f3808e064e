/*
 * Binds a list of ChatMsgEntity to chat rows and uses two view types, so a recycled row keeps the
 * layout of its side. Each bind sets the date, passes the text to MyTextViewEx.insertGif and loads
 * the head image. On the user's own rows it also shows the sending spinner or the resend button,
 * depending on the entity's status. A tap on resend is passed on through OnRepeatListener.
 */
package com.ixrinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
 * Chat rows: the talker's messages on the left with the talker's head, the user's own on the
 * right with the user's head and the send status (sending, or failed with a tap to resend).
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Receives the position of a failed message whose resend button was tapped; by then that
	 * entity is already marked as sending.
	 */
	public interface OnRepeatListener {
		void onRepeat(int position);
	}

	private Context context;
	private List<ChatMsgEntity> coll;
	private String talkerHeadUrl;
	private LayoutInflater mInflater;
	private AQuery laq;
	private OnRepeatListener mOnRepeatListener;

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll, String talkerHeadUrl) {
		this.context = context;
		this.coll = coll;
		this.talkerHeadUrl = talkerHeadUrl;
		mInflater = LayoutInflater.from(context);
		laq = new AQuery(context);
	}

	public void setOnRepeatListener(OnRepeatListener listener) {
		mOnRepeatListener = listener;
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a talker's message and type 1 is the user's own; this split has to match the
		// layout chosen in getView.
		return coll.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		if (convertView == null) {
			convertView = mInflater.inflate(isComMsg ? R.layout.chat_item_msg_text_left
					: R.layout.chat_item_msg_text_right, null);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((MyTextViewEx) convertView.findViewById(R.id.tv_chatcontent)).insertGif(entity.getText());
		// The user's head url is read from Setting on every bind, so a changed head shows after
		// the next refresh.
		String headUrl = isComMsg ? talkerHeadUrl : Setting.getUserInfo(context).mHeadUrl;
		// recycle limits the id lookup to this row; AQuery is asked for a file cache but no memory
		// cache, a target width of 200 and no fallback, so the callback puts in the default icon
		// when no bitmap arrives.
		laq.recycle(convertView).id(R.id.iv_userhead).image(headUrl, false, true, 200, 0,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if (bm == null) {
							iv.setImageResource(R.drawable.chat_default_icon);
						}
					}
				});
		if (!isComMsg) {
			convertView.findViewById(R.id.pb_sending).setVisibility(
					entity.getStatus() == 2 ? View.VISIBLE : View.GONE);
			View resend = convertView.findViewById(R.id.iv_resend);
			resend.setVisibility(entity.getStatus() == 1 ? View.VISIBLE : View.GONE);
			// A new listener is set on each bind, so the position it captures belongs to the row
			// this recycled view now shows.
			resend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status is set to 2 before the listener runs, so after the refresh the
					// row shows the spinner instead of the resend button.
					coll.get(position).setStatus(2);
					notifyDataSetChanged();
					mOnRepeatListener.onRepeat(position);
				}
			});
		}
		return convertView;
	}
}
