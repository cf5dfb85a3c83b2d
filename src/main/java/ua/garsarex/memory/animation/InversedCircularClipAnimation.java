/*
 * Animates a circular hole that cuts away each tracked view: every frame, each view's clip path
 * becomes an inverse-filled circle whose radius comes from the animator. The centre follows an
 * anchor view when one is set. When the animation ends, clips are cleared and views are hidden or
 * shown by mOpen. A closing run also finishes the hosting GameActivity with no transition.
 */
package ua.garsarex.memory.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import ua.garsarex.memory.activities.GameActivity;

public class InversedCircularClipAnimation extends CircularClipAnimation {

    public InversedCircularClipAnimation(ViewGroup container) {
        super(container);

        mAnimator.setDuration(500);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Re-centring on every frame keeps the hole on the anchor even if the anchor moves during
        // the animation.
        if (mAnchorView != null) {
            updateCircleCenterTo(mAnchorView);
        }

        // The animator must produce Float values, or this cast throws ClassCastException.
        mCircleRadius = (Float) valueAnimator.getAnimatedValue();

        for (int i = 0; i < mViewInfos.size(); i++) {
            PathClipingViewInfo viewInfo = mViewInfos.get(i);

            // Without the reset, circles from earlier frames would pile up in the same path.
            viewInfo.mPath.reset();
            viewInfo.mPath.addCircle(
                    mCircleX + viewInfo.mOffset.x,
                    mCircleY + viewInfo.mOffset.y,
                    mCircleRadius,
                    Path.Direction.CW
            );
            // The inverse fill keeps everything outside the circle, so a growing radius erases
            // more of the view.
            viewInfo.mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            viewInfo.mClippingView.setClipPath(viewInfo.mPath);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        for (int i = 0; i < mViewInfos.size(); i++) {
            PathClipingViewInfo pathClipingViewInfo = mViewInfos.get(i);

            pathClipingViewInfo.mClippingView.setClipPath(null);
            pathClipingViewInfo.mView.setVisibility(mOpen ? View.GONE : View.VISIBLE);
        }

        // A closing run assumes the container's context is a GameActivity; passing zero to
        // overridePendingTransition suppresses the exit animation.
        if (!mOpen) {
            ((GameActivity) mContainer.getContext()).finish();

            ((GameActivity) mContainer.getContext()).overridePendingTransition(0, 0);
        }
    }
}
