package ua.garsarex.memory.animation;

import android.content.Context;

/**
 * First half of the flip: turns the shown face from 0 to 90 degrees, edge-on.
 */
public class FlipAnimationOut extends FlipAnimation {

    public FlipAnimationOut(Context context, boolean reverse) {
        super(0, 90, reverse);
    }

    public FlipAnimationOut setReverse(boolean reverse) {
        mReverse = reverse;
        return this;
    }
}
