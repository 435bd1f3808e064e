/*
 * Turns one page of ChatEmoji into square grid cells, with each cell's image loaded from the
 * emoji's drawable id.
 */
package com.ixrinix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/** One page of an emoji grid: a cell per emoji, showing its image; getItem is the ChatEmoji. */
public class MoodEmojiAdapter extends BaseAdapter {

	private Context context;
	private List<ChatEmoji> emojis;
	private int size;

	public MoodEmojiAdapter(Context context, List<ChatEmoji> emojis) {
		this.context = context;
		this.emojis = emojis;
		// Cell side is 40dp in pixels; at a density of 2.0 that gives 80.
		size = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is reused only when the grid passes back an ImageView created here; only the
		// image is set again.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The padding is an eighth of the side on every edge, so at 80 px the image gets 60 px
			// of space.
			image.setPadding(size / 8, size / 8, size / 8, size / 8);
		}
		image.setImageResource(emojis.get(position).getId());
		return image;
	}
}
