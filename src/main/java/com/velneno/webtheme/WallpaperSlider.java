package com.velneno.webtheme;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miraria.R;

/*滑动开关*/
public class WallpaperSlider extends LinearLayout implements View.OnClickListener {
	public interface SlideListener {
		public void onSlideStart();

		public void onSlide(float percent);

		public void onSlideEnd();
	}

	RelativeLayout svContainer;
	ImageView switchCursor;
	boolean isLeftSide = true;

	// 本次滑动是否改变了游标所在的一侧
	boolean changed = false;

	int flagF = 1;
	/**
	 * Direction 1 moves the cursor's left edge to minCursorX. Direction 2 moves its right edge to
	 * maxCursorX.
	 */
	int direction = 1;

	private Animation slideAnimation;
	private int minCursorX;
	private int maxCursorX;

	int viewLeft;
	int viewRight;
	int cursorLeft;
	int cursorTop;
	int cursorRight;
	int cursorBottom;
	private int cursorWidth;

	Handler handler = new SliderHandler(this);
	SlideListener slideListener;

	public void setSlideListener(SlideListener listener) {
		slideListener = listener;
    }

	private Context context;

	public WallpaperSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	/**
	 * The bounds are recomputed on every layout so they follow size changes. Halves use integer
	 * division, so odd widths round down.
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

		minCursorX = (int) ((viewRight - viewLeft) / 2) - cursorWidth / 2;
		maxCursorX = (int) ((viewRight - viewLeft) / 2) + (cursorWidth / 2);

	}

	@Override
	public void onClick(View v) {
		// Only clicks on the slider itself toggle it. The cursor is not clickable and handles
		// touches separately.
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
		switchCursor.setClickable(false);
		switchCursor.setOnTouchListener(new CursorTouchListener(this));
	}

	/**
	 * 根据游标中心与容器中线的位置关系，决定游标滑向左侧还是右侧
	 */
	final void checkSnap() {
		// A cursor centred exactly on the midline goes to slideTo(true).
		float viewCenterX = (float) ((viewRight - viewLeft) / 2.0);
		float cursorCenterX = (float) ((cursorRight - cursorLeft) / 2.0)
				+ cursorLeft;
		if (cursorCenterX <= viewCenterX)
			slideTo(true);
		else
			slideTo(false);
	}

	/**
	 * @param right
	 *            确定最终ImageView的位置
	 */
	private void slideTo(boolean right) {
		// This only records whether the slide switches sides. isLeftSide is left unchanged here.
		if (isLeftSide != right) {
			changed = true;
		} else {
			changed = false;
		}

		if (right) {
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
			changeX = minCursorX - cursorLeft;
			slideAnimation = new TranslateAnimation(0, changeX, 0, 0);
		} else {
			changeX = maxCursorX - cursorRight;
			slideAnimation = new TranslateAnimation(0, changeX, 0, 0);
		}

		// The slide lasts 250 ms. The interpolator and the listener both get the same changeX
		// offset.
		slideAnimation.setDuration(250);

		SlideInterpolator slideInterpolator = new SlideInterpolator(this, changeX);
		slideAnimation.setInterpolator(slideInterpolator);

		slideAnimation.setAnimationListener(new SlideAnimationListener(this, changeX));

		switchCursor.startAnimation(slideAnimation);

	}
}
