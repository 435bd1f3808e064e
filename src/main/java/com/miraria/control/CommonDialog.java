/*
 * Builds the whole dialog in code rather than from a layout: the constructor stacks the header,
 * message, content frame and button bar, all hidden until a setter fills them. A button click goes
 * through onClick, which finds that button's listener, calls it and then dismisses.
 */
package com.miraria.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog: icon and title, message, a content area and two buttons. The setters chain,
 * and a button passes this dialog to its listener, then closes it.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private final ImageView mIcon;
	private final TextView mTitle;
	private final TextView mMessage;
	private final FrameLayout mContent;
	private final Button mNegative;
	private final Button mPositive;
	private DialogInterface.OnClickListener mNegativeListener;
	private DialogInterface.OnClickListener mPositiveListener;

	public CommonDialog(Context context) {
		super(context);
		// Android requires window features to be requested before any content is set, so this
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 12 dp turned into pixels, e.g. a density of 2.0 gives 24 px of padding.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout head = new LinearLayout(context);
		head.setGravity(Gravity.CENTER_VERTICAL);
		mIcon = new ImageView(context);
		mIcon.setVisibility(View.GONE);
		head.addView(mIcon);
		mTitle = new TextView(getContext());
		mTitle.setTextSize(18);
		mTitle.setPadding(pad / 2, 0, 0, 0);
		mTitle.setVisibility(View.GONE);
		head.addView(mTitle);
		root.addView(head);

		mMessage = new TextView(getContext());
		mMessage.setPadding(0, pad, 0, pad);
		mMessage.setVisibility(View.GONE);
		root.addView(mMessage);

		mContent = new FrameLayout(context);
		root.addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout bar = new LinearLayout(context);
		// The negative button is added first, so it sits on the left; each button gets width 0 and
		// weight 1, so two shown buttons split the bar evenly.
		mNegative = addButton(bar);
		mPositive = addButton(bar);
		root.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Button addButton(LinearLayout bar) {
		Button button = new Button(getContext());
		button.setVisibility(View.GONE);
		// Both buttons report to this dialog's onClick, which tells them apart by identity.
		button.setOnClickListener(this);
		bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public CommonDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog setIconId(int resId) {
		mIcon.setImageResource(resId);
		mIcon.setVisibility(View.VISIBLE);
		return this;
	}

	public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mPositive.setText(text);
		mPositive.setVisibility(View.VISIBLE);
		mPositiveListener = listener;
		return this;
	}

	public CommonDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mNegative.setText(text);
		mNegative.setVisibility(View.VISIBLE);
		mNegativeListener = listener;
		return this;
	}

	/**
	 * Puts a custom view in the content area, below the message.
	 */
	public void setConView(View view) {
		// Any earlier content view is removed first, so the area holds at most one view.
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setView(View view) {
		setConView(view);
	}

	/**
	 * Fixes the height of the content area in pixels.
	 */
	public void setHeight(int height) {
		// The layout params were set when mContent was added in the constructor, so they are never
		// null here.
		mContent.getLayoutParams().height = height;
		mContent.requestLayout();
	}

	@Override
	public void onClick(View v) {
		// Any view other than mPositive counts as the negative button.
		DialogInterface.OnClickListener listener = v == mPositive ? mPositiveListener : mNegativeListener;
		if (listener != null) {
			listener.onClick(this, v == mPositive ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
		// The dialog closes after every button click, even when that button has no listener.
		dismiss();
	}
}
