package ua.garsarex.memory.animation;

import android.content.Context;

/**
 * Second half of the flip: turns the new face from -90 to 0 degrees, starting once the out half
 * has ended.
 */
public class FlipAnimationIn extends FlipAnimation {

    public FlipAnimationIn(Context context, boolean reverse) {
        super(-90, 0, reverse);
        setStartOffset(getDuration());
    }

    public FlipAnimationIn setReverse(boolean reverse) {
        mReverse = reverse;
        return this;
    }
}
