/*
 * Stand-in for the outside pull-to-refresh library (com.miraria.pulltorefresh.library, after
 * Chris Banes' Android-PullToRefresh), which no registry serves under this name. A vertical
 * LinearLayout around a framework view: a downward drag at the top (or setRefreshing()) calls
 * onPullDownToRefresh / onRefresh; in Mode.BOTH an upward drag at the end calls
 * onPullUpToRefresh. The mode comes from setMode or, as in the real library, from the XML
 * attribute ptrMode (pullFromStart or both). While refreshing, a text line above or below the
 * view shows the last updated label; onRefreshComplete hides it. No animations.
 */
package com.miraria.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode { PULL_FROM_START, BOTH }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final String LOADING = "Loading...";

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private CharSequence mHeaderLabel, mFooterLabel;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing, mPulled, mDownAtStart, mDownAtEnd;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, com.miraria.R.styleable.PullToRefresh);
		// Only both (3) maps to BOTH; disabled, pullFromEnd and manualOnly fall back to
		// PULL_FROM_START, though the library keeps them as modes of their own.
		if (a.getInt(com.miraria.R.styleable.PullToRefresh_ptrMode, 1) == 3) mMode = Mode.BOTH;
		a.recycle();
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID); // the XML id stays on this container only
		setPadding(0, 0, 0, 0); // the XML padding stays on the wrapped view only
		mHeader = addLoadingText(context);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooter = addLoadingText(context);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private TextView addLoadingText(Context context) {
		TextView text = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(GONE);
		super.addView(text, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	/** Children declared in XML go into the refreshable view (the ScrollView's content). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) mHeaderLabel = label;
				if (includeEnd) mFooterLabel = label;
			}
		};
	}

	/** Refreshes as a pull-down would: shows the header and calls the listener. */
	public final void setRefreshing() {
		refresh(true);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	final void refresh(boolean fromStart) {
		if (mRefreshing) return;
		mRefreshing = true;
		TextView text = fromStart ? mHeader : mFooter;
		CharSequence label = fromStart ? mHeaderLabel : mFooterLabel;
		text.setText(label == null ? LOADING : LOADING + "\n" + label);
		text.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) mListener2.onPullDownToRefresh(this);
			else mListener2.onPullUpToRefresh(this);
		}
	}

	/** Watches drags without taking them from the wrapped view. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulled = false;
			mDownAtStart = isReadyForPullStart();
			mDownAtEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY, min = 60 * getResources().getDisplayMetrics().density;
			if (!mPulled && dy > min && mDownAtStart && isReadyForPullStart()) {
				mPulled = true;
				refresh(true);
			} else if (!mPulled && -dy > min && mDownAtEnd && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPulled = true;
				refresh(false);
			}
			break;
		}
		// The wrapped view still gets every event, so it scrolls during a pull; the library
		// intercepts the drag and moves its header instead.
		return super.dispatchTouchEvent(ev);
	}
}
