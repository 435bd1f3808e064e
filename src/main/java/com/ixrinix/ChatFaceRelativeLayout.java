package com.ixrinix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of the chat screen with its emoji panel. It holds the edit field
 * (et_sendmessage), the emoji button (btn_face) and the panel (vp_contains, a ViewPager with one
 * grid per page of the emoji table last loaded). The button shows or hides the panel, a tap on
 * the field hides it, and a tapped emoji goes into the field at the cursor.
 */
public class ChatFaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public interface ExpressionStatesListener {
		void onShowExpression();

		void onHideExpression();
	}

	private ExpressionStatesListener mListener;

	private EditText mEditText;

	private ViewPager mFacePager;

	public ChatFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpressionStatesListener(ExpressionStatesListener listener) {
		mListener = listener;
	}

	/**
	 * The pages are built once, from the table loaded when the layout inflates. A table loaded
	 * later shows only after the layout is inflated again.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.btn_face).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		mEditText.setOnClickListener(this);
		mFacePager = (ViewPager) findViewById(R.id.vp_contains);
		List<View> pages = new ArrayList<View>();
		for (List<ChatEmoji> page : ChatFaceConversionUtil.getInstace().emojiLists) {
			GridView grid = new GridView(getContext());
			// Six columns per page, so a page size of 24 gives four rows.
			grid.setNumColumns(6);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setAdapter(new MoodEmojiAdapter(getContext(), page));
			grid.setOnItemClickListener(this);
			pages.add(grid);
		}
		mFacePager.setAdapter(new ChatViewPagerAdapter(pages));
	}

	@Override
	public void onClick(View v) {
		// A tap on the field only ever hides the panel. Only the button can show it.
		if (v == mEditText) {
			hideFaceView();
		} else if (mFacePager.getVisibility() == View.VISIBLE) {
			hideFaceView();
		} else {
			mFacePager.setVisibility(View.VISIBLE);
			// A listener must be set before the first toggle, as it is called without a null
			// check.
			mListener.onShowExpression();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatEmoji emoji = (ChatEmoji) parent.getAdapter().getItem(position);
		// getSelectionStart is -1 when the field has no selection, and the emoji then goes in at
		// the start.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		// The code is inserted as text with an image span, so the field's text keeps the code for
		// sending.
		mEditText.getText().insert(start,
				ChatFaceConversionUtil.getInstace().addFace(getContext(), emoji.getId(), emoji.getCharacter()));
	}

	/** Hides the emoji panel; true when it was showing. */
	public boolean hideFaceView() {
		if (mFacePager.getVisibility() == View.VISIBLE) {
			mFacePager.setVisibility(View.GONE);
			mListener.onHideExpression();
			return true;
		}
		return false;
	}
}
