/*
 * Stand-in for the outside spinner-wheel library (after android-spinnerwheel): the numbers
 * minValue..maxValue, item i showing minValue + i in the given format, each drawn from the
 * item layout and its text view.
 */
package com.miraria.framework.lib.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NumericWheelAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mMinValue;
	private int mMaxValue;
	private final String mFormat;
	private int mItemResource, mItemTextResource;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public void setItemResource(int itemResourceId) {
		mItemResource = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResource = itemTextResourceId;
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public Object getItem(int index) {
		// A null format throws here, whereas the library's NumericWheelAdapter shows the plain
		// number when no format is given.
		return String.format(mFormat, mMinValue + index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		((TextView) view.findViewById(mItemTextResource)).setText((String) getItem(index));
		return view;
	}
}
