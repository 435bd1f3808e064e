/*
 * Binds a list of ChatEmoji to signin_item_emoji rows, reusing row views through a ViewHolder kept
 * in each view's tag. With isEnglish set, only the emoji image is shown. Otherwise the hint shows
 * the emoji's character text with its first and last characters removed, and an entry with empty
 * text is drawn blank.
 */
package com.ixrinix;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class EmojiListsAdapter extends BaseAdapter {

	class ViewHolder {
		public TextView emojiHint;
		public ImageView ivEmoji;
	}

	private LayoutInflater mInflater;
	private List<ChatEmoji> coll;
	private Context context;
	private boolean isEnglish;

	public EmojiListsAdapter(Context context, List<ChatEmoji> coll,
			boolean isEnglish) {
		super();
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.isEnglish = isEnglish;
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
		// The position is used as the id, since entries carry no separate key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatEmoji entity = coll.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.signin_item_emoji, null);
			viewHolder = new ViewHolder();
			viewHolder.emojiHint = (TextView) convertView
					.findViewById(R.id.tv_emoji_hint);
			viewHolder.ivEmoji = (ImageView) convertView
					.findViewById(R.id.iv_emoji);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isEnglish) {
			viewHolder.ivEmoji.setBackgroundResource(entity.getId());
			viewHolder.emojiHint.setVisibility(View.GONE);
		} else {
			viewHolder.emojiHint.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(entity.getCharacter())) {
				// Clearing both backgrounds and the text matters because a recycled row may still
				// show the previous emoji.
				convertView.setBackgroundDrawable(null);
				viewHolder.ivEmoji.setBackgroundDrawable(null);
				viewHolder.emojiHint.setText("");
			} else {
				viewHolder.ivEmoji.setBackgroundResource(entity.getId());
				// Strips the first and last character: for example "[smile]" becomes "smile". The
				// text needs at least two characters, because substring(1, 0) on a one-character
				// string throws.
				viewHolder.emojiHint.setText(entity.getCharacter().substring(1,
						entity.getCharacter().length() - 1));
			}
		}
		return convertView;
	}

}
