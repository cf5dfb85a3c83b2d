package ua.garsarex.memory.interfaces;

import android.graphics.Path;

import javax.annotation.Nullable;

/**
 * For when you want to ensure clipping of your view, that is not over a circle.
 */
public interface PathClippingView {
    void setClipPath(@Nullable Path path);
}
