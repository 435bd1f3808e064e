package com.miraria.framework.base;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holders of the shared list rows.
 */
public class Holder {

	/**
	 * One settings row (comm_setting_item).
	 */
	public static class CommSettingHolder {
		public TextView mTitleView;
		public TextView mMessage;
		public TextView mCue0;
		public TextView mCue1;
		public TextView mBadge;
		public ImageView mIconView;
		public ImageView mMask;
		public CheckBox mCheckBox;

		/**
		 * Hides every optional part of the row; the title stays.
		 */
		public void goneAll() {
			// mTitleView is not in the list, so it stays visible. Every listed view must be bound
			// first, since a null one throws.
			View[] views = { mMessage, mCue0, mCue1, mBadge, mIconView, mMask, mCheckBox };
			for (View v : views) {
				v.setVisibility(View.GONE);
			}
		}
	}
}
