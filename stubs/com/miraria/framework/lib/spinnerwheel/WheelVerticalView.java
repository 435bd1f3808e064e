/*
 * Stand-in for the outside spinner-wheel library (after android-spinnerwheel): the vertical
 * wheel. Dragging up by a row's height shows the next item, dragging down the previous one;
 * tapping a row above or below the middle moves to it.
 */
package com.miraria.framework.lib.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WheelVerticalView extends AbstractWheel {

	private float mDownY, mLastY;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int rows = Math.max(1, getChildCount()), rowHeight = Math.max(1, getHeight() / rows);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Each full row dragged jumps one item at once, with none of the library's fling or
			// smooth scroll.
			int steps = (int) ((mLastY - ev.getY()) / rowHeight);
			if (steps != 0) {
				mLastY -= steps * rowHeight;
				setCurrentItem(getCurrentItem() + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getY() - mDownY) < rowHeight / 2)
				setCurrentItem(getCurrentItem() + (int) (ev.getY() / rowHeight) - rows / 2);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
