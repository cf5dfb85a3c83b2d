/*
 * Animates a circular clip over a set of views so that they appear from, or vanish into, one
 * centre point. Callers register views with addView, may set mAnchorView or the centre fields,
 * then call start. The ValueAnimator drives the radius. On each frame a circle Path is rebuilt for
 * every view, shifted by that view's stored offset, and handed to its PathClippingView. At the end
 * the clip is cleared, visibility is settled and the optional listener runs.
 */
package ua.garsarex.memory.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ua.garsarex.memory.R;
import ua.garsarex.memory.interfaces.OnAnimationEndListener;
import ua.garsarex.memory.interfaces.PathClippingView;

/**
 * Reveals (opens) or hides (closes) the added views through a growing or shrinking circle. The
 * circle is centred on mCircleX/mCircleY, or on mAnchorView when set, in container coordinates.
 */
public class CircularClipAnimation implements ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {

    /**
     * Public so that callers can read or change its duration; the constructor sets it from a
     * resource.
     */
    public final ValueAnimator mAnimator = new ValueAnimator();
    public View mAnchorView;
    public int mCircleX;
    public int mCircleY;
    protected float mCircleRadius;
    protected boolean mOpen;
    protected final ViewGroup mContainer;
    /**
     * Views stay registered across starts: the shown code only adds to this list.
     */
    protected final List<PathClipingViewInfo> mViewInfos = new ArrayList<>();
    private OnAnimationEndListener mListener;

    /**
     * A clipped view with its path and its offset from container to view coordinates.
     */
    protected static class PathClipingViewInfo {
        final View mView;
        final PathClippingView mClippingView;
        final Path mPath = new Path();
        final Point mOffset;

        PathClipingViewInfo(View view, PathClippingView clippingView, Point offset) {
            mView = view;
            mClippingView = clippingView;
            mOffset = offset;
        }
    }

    public CircularClipAnimation(ViewGroup container) {
        mContainer = container;
        mAnimator.setDuration(container.getResources().getInteger(R.integer.circular_animation_duration));
        mAnimator.addUpdateListener(this);
        mAnimator.addListener(this);
    }

    /**
     * Adds a view to clip. clippingView is usually the view itself.
     */
    public void addView(View view, PathClippingView clippingView) {
        // The offset is container position minus view position in the window. Adding it to a
        // centre in container coordinates gives the same point in view coordinates: with the
        // container at x 0 and the view at x 40, the offset is -40, so a centre at 100 becomes 60.
        // Positions are read at this call, so the view should already be laid out.
        int[] containerLocation = new int[2];
        int[] viewLocation = new int[2];
        mContainer.getLocationInWindow(containerLocation);
        view.getLocationInWindow(viewLocation);
        mViewInfos.add(new PathClipingViewInfo(view, clippingView, new Point(
                containerLocation[0] - viewLocation[0], containerLocation[1] - viewLocation[1])));
    }

    /**
     * Moves the circle centre to the centre of the given view, in container coordinates.
     */
    protected void updateCircleCenterTo(View view) {
        int[] containerLocation = new int[2];
        int[] viewLocation = new int[2];
        mContainer.getLocationInWindow(containerLocation);
        view.getLocationInWindow(viewLocation);
        // A 200 px wide view at window x 340, in a container at x 40, gives mCircleX = 300 + 100 =
        // 400.
        mCircleX = viewLocation[0] - containerLocation[0] + view.getWidth() / 2;
        mCircleY = viewLocation[1] - containerLocation[1] + view.getHeight() / 2;
    }

    /**
     * Opens or closes the circle. Its full radius reaches the farthest corner of the given
     * rectangle. listener may be null.
     */
    public void start(boolean open, int left, int top, int right, int bottom,
                      OnAnimationEndListener listener) {
        mOpen = open;
        mListener = listener;
        // An anchor overrides any mCircleX/mCircleY set by hand, and it is re-read on every frame,
        // so the circle follows a moving anchor.
        if (mAnchorView != null) {
            updateCircleCenterTo(mAnchorView);
        }
        // The radius must reach the farthest corner of the rectangle. With the centre at (100, 50)
        // and the rectangle (0, 0, 300, 200): dx = 200, dy = 150, so maxRadius = 250.
        float dx = Math.max(Math.abs(left - mCircleX), Math.abs(right - mCircleX));
        float dy = Math.max(Math.abs(top - mCircleY), Math.abs(bottom - mCircleY));
        float maxRadius = (float) Math.hypot(dx, dy);

        if (open) {
            for (PathClipingViewInfo viewInfo : mViewInfos) {
                // Opening views are made visible first so that they draw, clipped, while the
                // radius grows from 0. Closing views keep their visibility until the end.
                viewInfo.mView.setVisibility(View.VISIBLE);
            }
            mAnimator.setFloatValues(0, maxRadius);
        } else {
            mAnimator.setFloatValues(maxRadius, 0);
        }
        mAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (mAnchorView != null) {
            updateCircleCenterTo(mAnchorView);
        }
        // The value is a Float because setFloatValues was used in start.
        mCircleRadius = (Float) valueAnimator.getAnimatedValue();

        for (PathClipingViewInfo viewInfo : mViewInfos) {
            // Without the reset, each frame's circle would be added to the circles of earlier
            // frames.
            viewInfo.mPath.reset();
            viewInfo.mPath.addCircle(mCircleX + viewInfo.mOffset.x, mCircleY + viewInfo.mOffset.y,
                    mCircleRadius, Path.Direction.CW);
            viewInfo.mClippingView.setClipPath(viewInfo.mPath);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        for (PathClipingViewInfo viewInfo : mViewInfos) {
            // A null path removes the clip, so the view draws whole again. A closed view becomes
            // GONE and no longer takes up space.
            viewInfo.mClippingView.setClipPath(null);
            viewInfo.mView.setVisibility(mOpen ? View.VISIBLE : View.GONE);
        }
        // The listener is replaced by each start call and may be null.
        if (mListener != null) {
            mListener.onAnimationEndListener();
        }
    }

    /**
     * Only the end event is used; Android's ValueAnimator also calls onAnimationEnd after a
     * cancel.
     */
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
