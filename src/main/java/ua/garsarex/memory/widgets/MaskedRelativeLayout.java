/*
 * Clips the children of a RelativeLayout to a path supplied from outside. setClipPath stores the
 * path and asks for a redraw, and dispatchDraw then clips the canvas to that path while the
 * children draw. When no path is set, the children draw unclipped.
 */
package ua.garsarex.memory.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ua.garsarex.memory.interfaces.PathClippingView;

public class MaskedRelativeLayout extends RelativeLayout implements PathClippingView {

    /**
     * This is the path the children are clipped to, and null means no clipping. The caller's Path
     * object is held itself, so later edits to it show on the next redraw.
     */
    private Path mClipPath;

    public MaskedRelativeLayout(Context context) {
        super(context);
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaskedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see ua.garsarex.memory.interfaces.PathClippingView#setClipPath(android.graphics.Path)
     */
    @Override
    public void setClipPath(final Path paramPath) {
        this.mClipPath = paramPath;
        // On API 16 and up, this also asks for a redraw on the next animation frame. The
        // postInvalidate after it runs on every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            postInvalidateOnAnimation();
        }
        postInvalidate();
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(Canvas pCanvas) {
        if (mClipPath != null) {
            // Saving first lets restore drop the clip again, so drawing that follows this dispatch
            // is not clipped.
            pCanvas.save();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                // On API 14-15 a hardware accelerated canvas is switched to a software layer before clipping
                if (pCanvas.isHardwareAccelerated())
                {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            // Everything the children draw from here until restore is cut to the path's outline.
            pCanvas.clipPath(this.mClipPath);

            super.dispatchDraw(pCanvas);
            pCanvas.restore();
        } else {
            super.dispatchDraw(pCanvas);
        }
    }
}
