/*
 * Single-method callback, to be called when an animation ends.
 */
package ua.garsarex.memory.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEndListener();
}
