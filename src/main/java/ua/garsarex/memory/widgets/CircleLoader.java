/*
 * Draws a circular loader: a round-capped arc whose start and sweep follow a repeating animated
 * value from 1 to 358, around a filled disc with a tinted logo inside it. start() feeds each value
 * to onAnimationUpdate, which derives the arc angles and a growing size. It then rebuilds the
 * rects in initRectF and the arc in initPath, and posts a redraw that onDraw paints. During the
 * first cycle the drawing grows from the centre to the measured size. endAnimation lets the
 * running cycle finish and then calls the load listener.
 */
package ua.garsarex.memory.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import ua.garsarex.memory.R;

public class CircleLoader extends View implements ValueAnimator.AnimatorUpdateListener {


	private final static String LOG_TAG = "CircleLoader";


	/*
	 *	Paints
	 */

	private Drawable mLogoDrawable;
	private Paint strokePaint;
	private Paint ovalPaint;

	/*
	 *	Paths and rects
	 */

	private Path mStrokePath;
	private RectF mStrokeRectF;
	private RectF mOvalRectF;

	/*
	 *	Current size
	 */

	private int mWidth = 1;
	/**
	 * Together with mWidth, this is the size the rects are built at, starting from 1 px and
	 * growing toward mMaxWidth and mMaxHeight during the first cycle.
	 */
	private int mHeight = 1;

	/*
	 *	Colors
	 */

	private int mCardsColor;
	private int mLogoColor;

	/*
	 *	Animation
	 */

	private float animatedStartAngle;
	private float animatedEndAngle;
	private ValueAnimator valueAnimator;
	/**
	 * Set once the value passes 356 and never cleared, so later cycles stay at full size instead
	 * of growing again.
	 */
	private boolean stage2 = false;
	private boolean mAnimationEnds = false;

	private float mDensity;

	/*
	 *	Animation finish listener
	 */

	private ILoadAnimationListener mLoadAnimationListener;

	/**
	 * The measured size of the view.
	 */
	private int mMaxWidth;
	private int mMaxHeight;



	public CircleLoader(Context context) {
		super(context);
		init();
	}

	public CircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    	mStrokePath = new Path();
    	animatedEndAngle = 0f;
    	mOvalRectF = new RectF();

    }

	/**
	 * Cancels any earlier animator so two never drive the view at once, then loops 1 to 358 every
	 * 1000 ms with ease-in-out timing. It has to run before endAnimation, which uses this
	 * animator.
	 */
	public void start() {
		if (valueAnimator != null)
			valueAnimator.cancel();
		valueAnimator = new ValueAnimator();
		valueAnimator.addUpdateListener(this);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.setDuration(1000);
		valueAnimator.setFloatValues(1f, 358f);
		valueAnimator.setRepeatMode(ValueAnimator.RESTART);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.start();
	}

	/**
	 * Set the color of the card and the logo
	 *
	 * @param pCardsColor The color of the cards
     * @param pLogoColor The color of the logo
     * @return This CircleLoader
     */
	public CircleLoader setColors(int pCardsColor, int pLogoColor) {
		mCardsColor = pCardsColor;
		mLogoColor = pLogoColor;
		initPaints();
		return this;
	}

	/**
	 * Set the color of the card
	 *
	 * @param pCardsColor The color of the cards
	 * @return This CircleLoader
	 */
	public CircleLoader setColorCard(int pCardsColor) {
		mCardsColor = pCardsColor;
		initPaints();
		return this;
	}

    /**
     * The paints and the logo drawable are created only here, so setColors or setColorCard must
     * run before the view draws or animates; rebuilding also resets any fade applied to the stroke
     * alpha.
     */
    private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setColor(mCardsColor);
    	strokePaint.setAntiAlias(true);
    	strokePaint.setStyle(Paint.Style.STROKE);
    	strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.circle_loader_stroke_width));
    	strokePaint.setStrokeCap(Paint.Cap.ROUND);


		ovalPaint = new Paint();
		ovalPaint.setColor(mCardsColor);
		ovalPaint.setAntiAlias(true);


		mLogoDrawable = getResources().getDrawable(R.drawable.logo);
		mLogoDrawable.setColorFilter(mLogoColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void initPath() {
    	mStrokePath.reset();
    	// Android measures angles clockwise from three o'clock, so subtracting 90 puts an animated
    	// angle of 0 at twelve o'clock.
    	mStrokePath.addArc(mStrokeRectF, animatedStartAngle - 90, animatedEndAngle);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
    }

    private void initRectF() {
    	float strokeWidth = getResources().getDimensionPixelSize(R.dimen.circle_loader_stroke_width);
    	// Both rects are centred in the measured area; the arc is inset by one stroke width and
    	// the disc by two. For example, with a measured width of 200, mWidth 51 and a stroke of 4,
    	// the arc spans 79 to 121 and the disc spans 83 to 117, since 51/2 is 25.
    	mStrokeRectF = new RectF(mMaxWidth/2 - mWidth/2 + strokeWidth, mMaxHeight/2 - mHeight/2 + strokeWidth, mMaxWidth/2 + mWidth/2 - strokeWidth, mMaxHeight/2 + mHeight/2 - strokeWidth);
    	mOvalRectF = new RectF(mMaxWidth/2 - mWidth/2 + strokeWidth*2, mMaxHeight/2 - mHeight/2 + strokeWidth*2, mMaxWidth/2 + mWidth/2 - strokeWidth*2, mMaxHeight/2 + mHeight/2 - strokeWidth*2);

		// Below four stroke widths the disc rect turns inside out, so the disc and logo collapse
		// to nothing.
		if (mOvalRectF.right < mOvalRectF.left || mOvalRectF.bottom < mOvalRectF.top) {
			mOvalRectF.set(0, 0, 0, 0);
			mLogoDrawable.setBounds(0,0, 0,0);
		} else {
			mLogoDrawable.setBounds((int) mOvalRectF.left, (int) mOvalRectF.top, (int) mOvalRectF.right, (int) mOvalRectF.bottom);
		}
    }

	/**
	 * Set the animation listener that will be notified when the animation is complete
	 *
	 * @param pListener The listener to notify
     * @return This CircleLoader
     */
	public CircleLoader setLoadAnimationListener(ILoadAnimationListener pListener) {
		mLoadAnimationListener = pListener;
		return this;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		if (canvas != null) {

			canvas.drawPath(mStrokePath, strokePaint);

			canvas.drawOval(mOvalRectF, ovalPaint);
			mLogoDrawable.draw(canvas);
		}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
		mMaxHeight = MeasureSpec.getSize(heightMeasureSpec);

		mWidth = mMaxWidth;
		mHeight = mMaxHeight;
		mDensity = getResources().getDisplayMetrics().density;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float prAngle = (Float) animation.getAnimatedValue();


		animatedStartAngle = prAngle;


		// The sweep trails the angle by a sine-shaped amount plus a constant. At 90 the
		// coefficient is -25, sin((0.1 + radians(90/4.6))^1.5) is about 0.289, and the sweep is 90
		// - 26.0 - 25, about 39 degrees.
		int coefficient;
		if (animatedStartAngle < 180) {
			coefficient = -25;
		} else coefficient = -5;

				animatedEndAngle = (float) (prAngle
						- (Math.sin(Math.pow(0.1d + Math.toRadians(prAngle / 4.6f), 1.5f)) * prAngle) + coefficient);

		// Early values go negative; 10, for example, gives about -15.5. The sweep is raised to 0.1
		// so a tiny arc is still drawn.
		if (animatedEndAngle < 0) {
			animatedEndAngle = 0.1f;
		}

		if (prAngle > 356f) {
			stage2 = true;
		}

        if (stage2) {
			mWidth = mMaxWidth;
			mHeight = mMaxHeight;
        } else  {
            // The size grows with the angle; a measured width of 200 at angle 90 gives 200 * 90 /
            // 360 + 1 = 51.
            mWidth = (int) ((float) mMaxWidth * prAngle / 360f + 1f);
            mHeight = (int) ((float) mMaxHeight * prAngle / 360f + 1f);
        }

        setStrokePaintAlpha(prAngle);

		initRectF();
    	initPath();
	}

	private void setStrokePaintAlpha(float prAngle) {
		// Fading applies only after endAnimation and past 180°: from 255 there to 0 at 360°.
		if (mAnimationEnds && prAngle > 180) {

			strokePaint.setAlpha((int) (255 - (255 * (prAngle - 180) / 180f)));
		}
	}

	/**
	 * With no repeats left, the animator ends after the running cycle and onAnimationEnd calls the
	 * listener directly, so one must be set by then. Each call adds another end listener.
	 */
	public void endAnimation() {
		mAnimationEnds = true;
		valueAnimator.setRepeatCount(0);
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLoadAnimationListener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * A loader taken off the screen stops its loop; its listener is dropped first, so a screen
	 * that has gone is not told of the end.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (valueAnimator != null) {
			valueAnimator.removeAllListeners();
			valueAnimator.cancel();
		}
	}

	public interface ILoadAnimationListener {
		void onAnimationEnd();
	}

}
