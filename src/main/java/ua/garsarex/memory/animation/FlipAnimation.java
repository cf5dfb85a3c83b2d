package ua.garsarex.memory.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One half of a card flip: turns the view about its vertical centre line between two angles. A
 * reversed flip turns the other way.
 */
public abstract class FlipAnimation extends Animation {

    /**
     * Length of one half of the flip, in ms.
     */
    protected static final long DURATION = 150;

    private final Camera mCamera = new Camera();
    private final float mFromDegrees;
    private final float mToDegrees;
    protected boolean mReverse;
    private float mCenterX;
    private float mCenterY;

    protected FlipAnimation(float fromDegrees, float toDegrees, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mReverse = reverse;
        setDuration(DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();

        mCamera.save();
        mCamera.rotateY(mReverse ? -degrees : degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // Rotate about the view centre instead of its top left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
