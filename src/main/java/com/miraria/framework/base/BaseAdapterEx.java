package com.miraria.framework.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * BaseAdapter that keeps the context, its inflater and its resources for subclasses.
 */
public abstract class BaseAdapterEx extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected Resources mResources;

	public BaseAdapterEx(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		// The context is kept as given, so passing an Activity ties the adapter to it.
		mResources = context.getResources();
	}
}
