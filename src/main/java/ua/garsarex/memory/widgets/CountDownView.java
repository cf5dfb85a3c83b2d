/*
 * Draws a translucent overlay that shows either a time value, as a clockwise pie wedge from twelve
 * o'clock, or a count of tries, as a band rising from the bottom. setValue posts a delayed job
 * that animates from the previous value to the new one. On each frame onAnimationUpdate stores the
 * value, initPath rebuilds the shape and posts a redraw, and onDraw fills it inside the view's
 * bounds. onMeasure supplies the sizes the rects and path use, and the game mode picks the shape.
 */
package ua.garsarex.memory.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ua.garsarex.memory.activities.SocialActivity;

public class CountDownView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {


	private static final String LOG_TAG = "CountDownView";


	/*
	 *	Paints
	 */

	private Paint countDownPaint;
	private Drawable mExampleDrawable;

	/*
	 *	Paths
	 */

	private Path mPath;


	/*
	 *	Size
	 */

	private int mWidth;
	private int mHeight;
	private int mDiameter;

	/*
	 *	Animation
	 */

	private float animatedEndAngle;
	private float animatedTries;
	private ValueAnimator valueAnimator;

	public long mCurrentPlayTime = 0;

	/*
	 *	RectFs
	 */

	private RectF mBaseRect;
	private RectF semiBaseRect;

	/*
	 *	Custom properties
	 */

	private int mColor;

	private float mCurrentTime;
	private int mCurrentTries;
	private int mMaxTime;
	private float endAngleFactor;
	private final float startAngle = -90;
	private int mMaxTries;
	// Game mode 1 counts down time, any other mode counts tries
	private int mGameMode = SocialActivity.TIME_CHALLENGE;

	/**
	 * Field initialisers run while mWidth and mHeight are still 0, so these stay 0 until onMeasure
	 * recomputes them.
	 */
	private int halfWidth = mWidth / 2;
	private int halfHeight = mHeight / 2;
	private float endAngle;

	/*
	 *	Init methods
	 */
	
	public CountDownView(Context context) {
		super(context);
		mCurrentTries = 0;
		mGameMode = SocialActivity.TIME_CHALLENGE;
        init(null, 0);
    }

	public CountDownView(Context context, int pMaxValue, int pColor) {
		super(context);
		mCurrentTries = 0;
		mGameMode = SocialActivity.TIME_CHALLENGE;
		mMaxTime = pMaxValue * 100;
		calcEndAngleFactor();
		mCurrentTime = 1;
		mColor = pColor;
		init(null, 0);
	}

	public CountDownView(Context context, int pMaxValue, int pColor, int gameMode) {
		super(context);
		mCurrentTries = 0;
		mGameMode = gameMode;
		// Before KitKat the view always counts tries, because the time mode intersects paths with
		// Path.op, which KitKat introduced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mGameMode = SocialActivity.LIMITED_STEPS;
		}
		if (mGameMode == SocialActivity.TIME_CHALLENGE) {
			// Time values are scaled by 100; a maximum of 60 gives mMaxTime 6000 and a factor of
			// 360 / 6000 = 0.06 degrees per unit.
			mMaxTime = pMaxValue * 100;
			calcEndAngleFactor();
			mCurrentTime = 1;
		} else {
			mMaxTries = pMaxValue;
			mCurrentTries = 0;
		}
		mColor = pColor;
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {

		/*
		 * Init hardware layer
		 */
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mPath = new Path();
		
		/*
		 * Init paints
		 */
        countDownPaint = new Paint();
		setColor(mColor);
		/*
		 * Init animation
		 */
        valueAnimator = new ValueAnimator();
		valueAnimator.addUpdateListener(this);
		// setFrameDelay is static, so the 40 ms delay applies to every value animator in the
		// process.
		ValueAnimator.setFrameDelay(40);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	}


	private void initRectF() {
		
		// mBaseRect is a square as wide as the view's diagonal and centred on it, so the pie's
		// circle reaches every corner; a 300 by 400 view gives a diameter of 500 and a rect from
		// (-100, -50) to (400, 450).
		mBaseRect = new RectF(- (mDiameter - mWidth)/2, - (mDiameter - mHeight)/2, mWidth + ((mDiameter - mWidth)/2), mHeight + ((mDiameter - mHeight)/2));
		semiBaseRect = new RectF(0, 0, mWidth, mHeight);
	}
	
	/*
	 * 	Getters and Setters
	 */

	private void calcEndAngleFactor() {
		mCurrentTime = 0;
		endAngleFactor = 360f / mMaxTime;
	}
	
	public CountDownView setMaxValue(int pMaxValue) {
		if (mGameMode == SocialActivity.TIME_CHALLENGE) {
			mMaxTime = pMaxValue * 100;
			calcEndAngleFactor();
		} else {
			mMaxTries = pMaxValue;
		}
		return this;
	}
	
	public int getMaxValue() {
		return mGameMode == SocialActivity.TIME_CHALLENGE ? mMaxTime : mMaxTries;
	}
	
	public CountDownView setColor(int pColor) {
		mColor = pColor;
		// Whatever alpha the colour had is replaced by 76 of 255, about 30 percent opacity.
		mColor = Color.argb(76, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
		countDownPaint.setColor(mColor);
		return this;
	}
	
	public int getColor() {
		return mColor;
	}

	public CountDownView setGameMode(int pGameMode) {
		mGameMode = pGameMode;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mGameMode = SocialActivity.LIMITED_STEPS;
		}
		return this;
	}

	private void initPath() {
		if (mPath != null) {
			mPath.reset();
			if (mGameMode == SocialActivity.TIME_CHALLENGE) {
				// The wedge sweeps clockwise from twelve o'clock and closes at the centre; the
				// intersection trims the parts of the large circle that fall outside the view.
				mPath.addArc(mBaseRect, startAngle, animatedEndAngle);
				mPath.lineTo(halfWidth, halfHeight);
				mPath.close();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Path opPath = new Path();
					opPath.addRect(semiBaseRect, Path.Direction.CW);
					opPath.close();
					mPath.op(opPath, Path.Op.INTERSECT);
				}
			} else {
				// The animated value is the tries, drawn as their share of the height, so a value set
				// before the view is measured shows once it is.
				mPath.addRect(0, mHeight - animatedTries * mHeight / mMaxTries, mWidth, mHeight, Path.Direction.CW);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (mGameMode == SocialActivity.TIME_CHALLENGE) {
					// Only the quadrant holding the moving edge is redrawn: top right up to 90
					// degrees, then bottom right, bottom left and top left. Past 360, nothing is
					// posted.
					if (animatedEndAngle <= 90) {
						this.postInvalidateOnAnimation(halfWidth, 0, mWidth, halfHeight);
					} else if (animatedEndAngle <= 180) {
						this.postInvalidateOnAnimation(halfWidth, halfHeight, mWidth, mHeight);
					} else if (animatedEndAngle <= 270) {
						this.postInvalidateOnAnimation(0, halfHeight, halfWidth, mHeight);
					} else if (animatedEndAngle <= 360) {
						this.postInvalidateOnAnimation(0, 0, halfWidth, halfHeight);
					}
				} else {
					this.postInvalidateOnAnimation();
				}
			} else {
				this.postInvalidate();
			}
		}
	}
	
	/**
	 * Sets only the starting point for the next animated change of tries; nothing is redrawn.
	 */
	public void setValue(int pValue) {
		mCurrentTries = pValue;
	}

	public void setValue(final int pValue, final boolean animated, int delay) {
		// new Handler() binds to the calling thread's looper, so this must be called on a thread
		// that has one. The job runs after delay milliseconds, and a duration of 0 jumps straight
		// to the end value.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final long duration = animated ? 1000 : 0;
				float end;
				final float start;
				if (mGameMode == SocialActivity.TIME_CHALLENGE) {
					// With a maximum of 60, a value of 15 gives 1500 * 0.06 = 90 degrees; anything
					// from 359 up becomes a full circle.
					end = pValue * 100f * endAngleFactor;
					if (end >= 359) {
						end = 360;
					}
					start = mCurrentTime * endAngleFactor;
					mCurrentTime = pValue * 100;
				} else {
					// Tries map linearly to height when drawn. For example, 3 of 10 tries on 200 px
					// gives 60 px.
					end = pValue;
					start = mCurrentTries;
					mCurrentTries = pValue;
				}
				valueAnimator.setDuration(duration);
				valueAnimator.setFloatValues(start, end);
				ValueAnimator.setFrameDelay(40);
				valueAnimator.start();
			}
		}, delay);
	}

	public ValueAnimator getAnimator() {
		return valueAnimator;
	}
	
	
	/*
	 * 	Draw methods
	 */
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The spec size is taken whatever the measure mode, and the rects and path are rebuilt so
		// the current value shows at the new size.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mDiameter = (int) Math.hypot(mWidth, mHeight);

		halfWidth = mWidth / 2;
		halfHeight = mHeight / 2;

		initRectF();

		initPath();

	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		// The clip keeps the diagonal-sized circle within the view.
		canvas.clipRect(semiBaseRect);
		canvas.drawPath(mPath, countDownPaint);
    }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The same value lands in both fields; initPath reads the angle in time mode and the tries
		// otherwise.
		animatedEndAngle = (Float) animation.getAnimatedValue();
		animatedTries = (Float) animation.getAnimatedValue();

		// Rects are built here when a value comes before the view is measured.
		if (mBaseRect == null)
			initRectF();

    	initPath();
	}

	public void stopAnimation() {
		valueAnimator.cancel();
	}

	public void pauseAnimation() {

	}

	/**
	 * Restarts with the last start and end values, then seeks to mCurrentPlayTime, which nothing
	 * in this class writes.
	 */
	public void resumeAnimation() {
		valueAnimator.start();
		valueAnimator.setCurrentPlayTime(mCurrentPlayTime);
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}


}
