/*
 * A horizontal switch whose cursor image is dragged along a track or tapped, then animated to the
 * left or right end. onLayout records the track and cursor bounds. The touch listener moves the
 * cursor by setting its bounds and reports its place through SliderListener. On release, checkSnap
 * picks the nearer end, slideTo records the direction and whether the side changes, and
 * startSlideAnimation runs a 250 ms translation. The animation's interpolator reports progress,
 * and its end listener commits the new bounds and side. A SliderListener must be set before the
 * first touch or tap, since the callbacks call it directly.
 */
package com.ixrinix;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miraria.R;

/*滑动开关*/
public class WallpaperSlider extends LinearLayout implements View.OnClickListener {
	/**
	 * Callbacks: onStart on touch down, onChange with a place from 0 to 1 during drags and slides,
	 * and onEnd when a slide animation finishes.
	 */
	public interface SliderListener {
		public void onStart();

		public void onChange(float percent);

		public void onEnd();
	}

	RelativeLayout svContainer;
	ImageView switchCursor;
	/**
	 * Which end the cursor rests at; it is flipped only when a finished slide crossed sides.
	 */
	boolean isLeftSide = true;

	// 本次滑动是否改变了游标所在的一侧
	boolean changed = false;

	int flagF = 1;
	/**
	 * 1 means slide to the left end and any other value means the right end; set by slideTo and
	 * read by startSlideAnimation.
	 */
	int direction = 1;

	private Animation slideAnimation;
	private int minCursorX;
	/**
	 * Track ends in the container's own coordinates: 0 and the container width.
	 */
	private int maxCursorX;

	/**
	 * Bounds cached from layout; cursorLeft and cursorRight are rewritten by drags and by each
	 * finished slide, so they follow where the cursor is drawn.
	 */
	int viewLeft;
	int viewRight;
	int cursorLeft;
	int cursorTop;
	int cursorRight;
	int cursorBottom;
	private int cursorWidth;

	Handler handler = new SliderHandler(this);
	SliderListener slideListener;

	public void setSliderListener(SliderListener listener) {
		slideListener = listener;
    }

	private Context context;

	public WallpaperSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	/**
	 * The bounds are recomputed on every layout so they follow size changes: the track's left and
	 * right ends.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		viewLeft = svContainer.getLeft();
		viewRight = svContainer.getRight();

		cursorLeft = switchCursor.getLeft();
		cursorTop = switchCursor.getTop();
		cursorRight = switchCursor.getRight();
		cursorBottom = switchCursor.getBottom();


		cursorWidth = switchCursor.getWidth();

		minCursorX = 0;
		maxCursorX = viewRight - viewLeft;

	}

	@Override
	public void onClick(View v) {
		// inflate with this as root returns this view, so the click listener set in initView fires
		// here with v equal to the slider; a tap sends the cursor to the other end.
		if (v == WallpaperSlider.this) {
			slideTo(!isLeftSide);
		}
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sliderView = inflater.inflate(R.layout.fos_wallpaper_slider, this);

		sliderView.setOnClickListener(this);
		svContainer = (RelativeLayout) sliderView.findViewById(R.id.sv_container);
		switchCursor = (ImageView) sliderView.findViewById(R.id.iv_switch_cursor);
		// The touch listener returns true, so the cursor consumes its own touches and a drag does
		// not also count as a tap on the slider.
		switchCursor.setClickable(false);
		switchCursor.setOnTouchListener(new CursorTouchListener(this));
	}

	/**
	 * 根据游标中心与容器中线的位置关系，决定游标滑向左侧还是右侧
	 */
	final void checkSnap() {
		// Both centers are measured from the container's left edge. For example, with a track 200
		// wide and a cursor 40 wide at left 90, the cursor center is 110, which is more than 100,
		// so it slides right. A center exactly on the midline goes left.
		float viewCenterX = (float) ((viewRight - viewLeft) / 2.0);
		float cursorCenterX = (float) ((cursorRight - cursorLeft) / 2.0)
				+ cursorLeft;
		if (cursorCenterX <= viewCenterX)
			slideTo(true);
		else
			slideTo(false);
	}

	/**
	 * @param toLeft
	 *            确定最终ImageView的位置
	 */
	private void slideTo(boolean toLeft) {
		if (isLeftSide != toLeft) {
			changed = true;
		} else {
			changed = false;
		}

		if (toLeft) {
			direction = 1;
		} else {
			direction = 2;
		}

		startSlideAnimation();
	}

	private void startSlideAnimation() {
		slideAnimation = null;
		int changeX = 0;
		if (direction == 1) {
			// The offset moves the cursor from its current bounds to an end. For example, with a
			// track of 200 and the cursor at 90..130, going left gives -90, and going right gives
			// 200 - 130 = 70, ending at 160..200. The offset is zero when the cursor is already at
			// that end.
			changeX = minCursorX - cursorLeft;
			slideAnimation = new TranslateAnimation(0, changeX, 0, 0);
		} else {
			changeX = maxCursorX - cursorRight;
			slideAnimation = new TranslateAnimation(0, changeX, 0, 0);
		}

		slideAnimation.setDuration(250);

		SlideInterpolator slideInterpolator = new SlideInterpolator(this, changeX);
		slideAnimation.setInterpolator(slideInterpolator);

		slideAnimation.setAnimationListener(new SlideAnimationListener(this, changeX));

		// The translation only changes drawing; the real bounds move in
		// SlideAnimationListener.onAnimationEnd.
		switchCursor.startAnimation(slideAnimation);

	}

	/** Handler for slide updates on the main thread; no message is sent to it. */
	static class SliderHandler extends Handler {
		final WallpaperSlider slider;

		SliderHandler(WallpaperSlider slider) {
			this.slider = slider;
		}
	}

	/** The cursor's place in its track, 0 at the left end to 1 at the right end. */
	final float percent(int left) {
		// Example: a track of 200 and a cursor of 40 give a range of 160, so left 80 gives 0.5. A
		// cursor as wide as the track or wider also gives 0.5.
		int range = (viewRight - viewLeft) - cursorWidth;
		return range <= 0 ? 0.5f : Math.max(0f, Math.min(1f, (float) left / range));
	}

	/** Drags the cursor along the track, reporting its place; released, it goes to the nearer end. */
	static class CursorTouchListener implements View.OnTouchListener {
		final WallpaperSlider slider;
		float lastX;

		CursorTouchListener(WallpaperSlider slider) {
			this.slider = slider;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			WallpaperSlider s = slider;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				s.slideListener.onStart();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw screen X deltas are added onto cursorLeft. lastX resets on each move, so
				// each event adds only its own motion. The result is clamped to 0..track width
				// minus cursor width.
				int left = s.cursorLeft + (int) (event.getRawX() - lastX);
				left = Math.max(0, Math.min(left, (s.viewRight - s.viewLeft) - s.cursorWidth));
				lastX = event.getRawX();
				s.cursorLeft = left;
				s.cursorRight = left + s.cursorWidth;
				// Moves the cursor by setting its bounds directly instead of changing its layout
				// params.
				s.switchCursor.layout(s.cursorLeft, s.cursorTop, s.cursorRight, s.cursorBottom);
				s.slideListener.onChange(s.percent(left));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel snaps too, so an interrupted drag still ends at one of the ends.
				s.checkSnap();
				break;
			}
			return true;
		}
	}

	/** Linear timing that reports the cursor's place as the slide animation moves it. */
	static class SlideInterpolator implements Interpolator {
		final WallpaperSlider slider;
		final int changeX;

		SlideInterpolator(WallpaperSlider slider, int changeX) {
			this.slider = slider;
			this.changeX = changeX;
		}

		@Override
		public float getInterpolation(float input) {
			// cursorLeft stays at its start value until the animation ends, so start plus changeX
			// times progress is the drawn place. Returning input unchanged gives linear timing.
			slider.slideListener.onChange(slider.percent(slider.cursorLeft + (int) (changeX * input)));
			return input;
		}
	}

	/** At the end of the slide: lays the cursor out at its new place and reports the end. */
	static class SlideAnimationListener implements Animation.AnimationListener {
		final WallpaperSlider slider;
		final int changeX;

		SlideAnimationListener(WallpaperSlider slider, int changeX) {
			this.slider = slider;
			this.changeX = changeX;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			WallpaperSlider s = slider;
			// Clearing the animation first and then laying out at the offset bounds keeps the
			// cursor where the translation left it instead of jumping back.
			s.switchCursor.clearAnimation();
			s.cursorLeft += changeX;
			s.cursorRight += changeX;
			s.switchCursor.layout(s.cursorLeft, s.cursorTop, s.cursorRight, s.cursorBottom);
			if (s.changed) {
				s.isLeftSide = !s.isLeftSide;
			}
			s.slideListener.onEnd();
		}
	}
}
