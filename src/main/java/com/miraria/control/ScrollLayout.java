/*
 * Touch handling drags the pages with the finger and, on release, snapToScreen starts a Scroller
 * that computeScroll replays frame by frame. mCurScreen is shared by the layout, touch and snap
 * steps and sets which page is in view.
 */
package com.miraria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

/**
 * Pages side by side, one screen each, moved by horizontal swipes. A swipe forward on the last
 * page wraps to the first in loop mode; otherwise it fires the end-page listener.
 */
public class ScrollLayout extends ViewGroup {

	private final Scroller mScroller;
	private int mCurScreen = 0;
	private boolean mLoopMode = true;
	private float mDownX;
	private float mLastX;
	private EventPool.OperateEventListener mEndPage;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setLoopMode(boolean loop) {
		mLoopMode = loop;
	}

	public void setOnSwichToEndPage(EventPool.OperateEventListener listener) {
		mEndPage = listener;
	}

	/**
	 * Pages take the layout's size; lp is the new screen size, the current page stays in view.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		// Only lp.width is used; e.g. page 2 at width 720 scrolls to x = 1440.
		scrollTo(mCurScreen * lp.width, 0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i fills the span from i*width to (i+1)*width.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// Down stops any running snap so the finger takes over from the page's current spot.
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - x), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is settled like a lift, so the pages never stay between two screens.
		case MotionEvent.ACTION_CANCEL:
			float dx = mDownX - x;
			// The threshold is a quarter of the width in integer division, e.g. 720 px gives 180
			// px.
			if (dx > getWidth() / 4) {
				if (mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else if (mLoopMode) {
					snapToScreen(0);
				} else {
					snapToScreen(mCurScreen);
					// A manager is built for this one event and holds only mEndPage; fireOperate
					// skips it when no listener was set.
					EventPool.OperateManager om = new EventPool().new OperateManager();
					om.addOperateListener(mEndPage);
					om.fireOperate(mCurScreen);
				}
			} else if (dx < -getWidth() / 4) {
				// A backward swipe on the first page goes to the last page in loop mode; otherwise
				// it stays on page 0 and fires nothing.
				snapToScreen(mCurScreen > 0 ? mCurScreen - 1 : (mLoopMode ? getChildCount() - 1 : 0));
			} else {
				snapToScreen(mCurScreen);
			}
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	private void snapToScreen(int screen) {
		mCurScreen = screen;
		int delta = screen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, e.g. 360 px takes 360 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
