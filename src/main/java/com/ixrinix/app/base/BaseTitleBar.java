/*
 * The base activity for the app's screens. onCreate sets up the shared context fields and an
 * AQuery. setContentView places each subclass layout under the comm_title_bar layout and wires the
 * bar's views. The title follows the activity title through onTitleChanged, the two buttons call
 * overridable hooks, and showProgress and hideProgress reuse a single ProgressDialog. The title
 * bar setters work only after setContentView has run, because they use the views it looks up.
 */
package com.ixrinix.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrinix.R;

/**
 * Activity with the app's title bar above its content: a title, a left button that closes the
 * screen unless onLeftButtonClick is overridden, and a right text button.
 */
public abstract class BaseTitleBar extends FragmentActivity {
	protected Context mContext;
	protected Resources mResources;
	protected Activity mActivity;
	protected AQuery aq;
	protected LayoutInflater mLayoutInflater;

	private TextView mTitle;
	private TextView mTitleLeft;
	private TextView mTitleRight;
	private ProgressDialog mProgress;

	protected abstract boolean isOverlay();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mResources = getResources();
		mLayoutInflater = LayoutInflater.from(this);
		aq = new AQuery(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = (LinearLayout) mLayoutInflater.inflate(R.layout.comm_title_bar, null);
		// Passing root as the parent inflates the subclass layout as a child of the bar's
		// LinearLayout, below the bar.
		mLayoutInflater.inflate(layoutResID, root);
		super.setContentView(root);
		mTitle = (TextView) root.findViewById(R.id.title);
		mTitleLeft = (TextView) root.findViewById(R.id.title_left);
		mTitleRight = (TextView) root.findViewById(R.id.title_right);
		// Shows any title set before setContentView, such as the activity label.
		mTitle.setText(getTitle());
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftButtonClick();
			}
		});
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// onTitleChanged can run before setContentView, while mTitle is still null.
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	public void setTitleLeftIcon(int res) {
		mTitleLeft.setText(null);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
	}

	public void setLeftTitleText(String text) {
		mTitleLeft.setText(text);
	}

	public void setLeftTitleText(int res) {
		mTitleLeft.setText(res);
	}

	public void setRightTitleText(int res) {
		mTitleRight.setText(res);
		mTitleRight.setVisibility(View.VISIBLE);
	}

	public void toggleTitleRightButton(boolean show) {
		mTitleRight.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void onLeftButtonClick() {
		finish();
	}

	protected void onRightButtonClick() {
	}

	public void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			// Not cancelable, so the dialog stays until hideProgress dismisses it.
			mProgress.setCancelable(false);
		}
		mProgress.setMessage(msg);
		mProgress.show();
	}

	public void hideProgress() {
		// Does nothing when showProgress was never called.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
