/*
 * Draws a card as a filled shape: a circle, a rectangle, or a hexagon in one of two orientations.
 * In COVER mode the shape is a plain colour; in OPENED mode it is a face colour with a picture
 * laid inside the outline. Measurement drives the work: onMeasure takes the measured size minus
 * padding, setPaints builds the paints (and loads the bitmap if needed), and calculatePath builds
 * the outline that onDraw fills. Image and face colour come from setImageRes, and setPaints reads
 * them, so they must be set before the next measure to appear.
 */
package ua.garsarex.memory.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageButton;

import ua.garsarex.memory.R;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.utils.ImageUtils;

public class ShapeView extends ImageButton {
        Matrix mMatrix;
        private Path mPath;
        private Paint shapePaint;
        private Paint imagePaint;
        private Paint shadowPaint;
        /**
         * Starts as half the content height, set in onMeasure. The hexagon cases of calculatePath
         * enlarge it by 1.15.
         */
        private float radius;
        /**
         * These hold the content size, which is the measured size minus padding.
         */
        private float width, height;
        private Path hexagonPathInversed;
        private Paint maskPaint;
        private EnumCardMode enumCardMode = EnumCardMode.COVER;
        /**
         * This is the fill drawn under the picture in OPENED mode. Only setImageRes(int, int) sets
         * it, so it stays 0 otherwise.
         */
        private int mCardFaceColor;
        /**
         * These copies of the padding are filled by setPadding and used to shrink the content size
         * and shift the shape's centre.
         */
        int mPaddingLeft = 0, mPaddingRight = 0, mPaddingTop = 0, mPaddingBottom = 0;
        /**
         * Holds one of the int shape constants below. Any other value leaves the path empty.
         */
        private int mShape = RECTANGLE;
        /**
         * A value of 0 means no picture, so OPENED mode draws only the face colour.
         */
        private int mResId;
        private int mCardColor;
        private boolean mShadow;
        /**
         * The corner radius passed to every CornerPathEffect. With 0, corners stay sharp.
         */
        private int mCornersRounding = 0;
        String LOG_TAG = "ShapeView";
        /**
         * The size constructor seeds these, but onMeasure overwrites both from the measure spec.
         */
        private int maxWidth;
        private int maxHeight;
        /**
         * A bitmap passed to the constructor is used as is. Otherwise setPaints loads one at
         * content size on the first OPENED measure and reuses it afterwards.
         */
        Bitmap scaledBitmap;

        public enum EnumShape {
                CIRCLE, RECTANGLE, HEXAGON, HEXAGON_A, CIRCLE_ADVENTURE;
        }

        /**
         * Lists the values of the int shape constants below.
         */
        public static int[] shapesIndexes = { 0, 1, 2, 3, 4 };

        /**
         * These ints are what mShape holds, numbered in the same order as EnumShape.
         */
        public static final int CIRCLE = 0;
        public static final int RECTANGLE = 1;
        public static final int HEXAGON = 2;
        public static final int HEXAGON_A = 3;
        public static final int CIRCLE_ADVENTURE = 4;

        public static enum EnumCardMode {
                COVER, OPENED;
        }
        
        /**
         * Leaves the shape as RECTANGLE with no corner rounding.
         */
        public ShapeView(Context context, EnumCardMode pMode, int pCardColor) {
                super(context);
                enumCardMode = pMode;
                mCardColor = pCardColor;
                init();
                
        }
        public ShapeView(Context context, EnumCardMode pMode, int pShape, int pCardColor, int pCornersRounding) {
                super(context);
                enumCardMode = pMode;
                mShape = pShape;
                mCardColor = pCardColor;
                mCornersRounding = pCornersRounding;
                init();
        }
        
        /**
         * Supplying a prepared bitmap means setPaints never loads one from the resource id.
         */
        public ShapeView(Context context, EnumCardMode pMode, int pShape, int pCardColor, int pCornersRounding, int size, Bitmap pScaledBitmap) {
                super(context);
                enumCardMode = pMode;
                mShape = pShape;
                mCardColor = pCardColor;
                mCornersRounding = pCornersRounding;
                maxWidth = size;
                maxHeight = size;
                scaledBitmap = pScaledBitmap;
                init();
        }
        
        private void init() {
                // instantiate objects used for drawing
                mPath = new Path();
        }

        /**
         * Chooses the face colour. With a nonzero imageNumber and colourful cards on (the
         * "preferences" setting, defaulting to a boolean resource), it uses the colour resource
         * named after the number, so imageNumber 3 reads card_face_color_3. Otherwise it uses a
         * shade of the background colour.
         */
        public void setImageRes(int resId, int imageNumber) {
            SharedPreferences sharedPref = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            boolean colorfulCards = sharedPref.getBoolean(
                    "colorfulCards",
                    getResources().getBoolean(R.bool.colorful_cards)
            );
            if (imageNumber != 0 && colorfulCards) {
                // A colour resource with this name must exist for every imageNumber passed in.
                int id = getResources().getIdentifier("card_face_color_" + imageNumber, "color", getContext().getPackageName());
                mCardFaceColor = getResources().getColor(id);
            }else{
                mCardFaceColor = ColorUtils.getColorShade(ColorUtils.getColor(getContext(), "backgroundColor"));
            }
            setImageRes(resId);
        }

        /**
         * Only records the id. The bitmap and paints are built in setPaints, so the picture
         * appears after the next measure.
         */
        public void setImageRes(int resId) {
         // prepare the image for drawing
                mResId = resId;
        }

        private void calculatePath() {
                float hexagonR;
                float xAxis;
                float yAxis;
                // Gives the distance from the centre to a flat side, √3/2 × radius. For example,
                // radius 50 gives about 43.3.
                hexagonR = (float) (Math.sqrt(3.0f) * radius / 2.0f);
                // The centre is the content's: width 100 with a left padding of 10 gives xAxis 60.
                xAxis = mPaddingLeft + width/2.0f;
                yAxis = mPaddingTop + height/2.0f;
                // Each measure draws the outline anew, at the new size.
                mPath.reset();
                switch (mShape) {
                        case CIRCLE:
                        case CIRCLE_ADVENTURE:{
                                // The radius comes from the height alone. A 100×80 content box
                                // gets radius 40, leaving gaps at the sides.
                                mPath.addCircle(xAxis, yAxis, radius, Path.Direction.CW);
                                mPath.close();
                                break;
                        }
                        case RECTANGLE:
                                // The rectangle covers the whole content box.
                                mPath.moveTo(xAxis - width/2.f, yAxis - height/2.f);
                                mPath.lineTo(xAxis + width/2.f, yAxis - height/2.f);
                                mPath.lineTo(xAxis + width/2.f, yAxis + height/2.f);
                                mPath.lineTo(xAxis - width/2.f, yAxis + height/2.f);
                                mPath.close();
                                break;
                        case HEXAGON:
                                // Enlarging by 1.15 puts the flat sides near half the content
                                // height, since √3/2 × 1.15 ≈ 0.996. With height 100, radius 50
                                // becomes 57.5 and hexagonR about 49.8, so the pointed corners at
                                // left and right reach past the height.
                                radius = radius*1.15f;
                                hexagonR = (float) (Math.sqrt(3.0f) * radius / 2.0f);
                                mPath.moveTo(xAxis + radius, yAxis);
                                mPath.lineTo(xAxis + radius/2.f, yAxis - hexagonR);
                                mPath.lineTo(xAxis - radius/2.f, yAxis - hexagonR);
                                mPath.lineTo(xAxis - radius, yAxis);
                                mPath.lineTo(xAxis - radius/2.f, yAxis + hexagonR);
                                mPath.lineTo(xAxis + radius/2.f, yAxis + hexagonR);
                                mPath.close();
                                break;
                        case HEXAGON_A:
                                radius = radius*1.15f;
                                hexagonR = (float) (Math.sqrt(3.0f) * radius / 2.0f);
                                // This is the same hexagon turned a quarter turn: its points are
                                // at top and bottom, and its flat sides sit hexagonR to the left
                                // and right.
                                mPath.moveTo(xAxis, yAxis + radius);
                                mPath.lineTo(xAxis - hexagonR, yAxis + radius/2.f);
                                mPath.lineTo(xAxis - hexagonR, yAxis - radius/2.f);
                                mPath.lineTo(xAxis, yAxis - radius);
                                mPath.lineTo(xAxis + hexagonR, yAxis - radius/2.f);
                                mPath.lineTo(xAxis + hexagonR, yAxis + radius/2.f);
                                mPath.close();
                                break;
                        default:
                                break;
                }
                // Asks for a redraw so the rebuilt outline is shown.
                this.postInvalidate();
        }

        /**
         * Runs on every measure and builds fresh paint objects each time.
         */
        private void setPaints() {
         // set-up the paints
                shapePaint = new Paint();
                shapePaint.setPathEffect(new CornerPathEffect(mCornersRounding));
                shapePaint.setAntiAlias(true);
                shapePaint.setColor(mCardColor);
                maskPaint = new Paint();
                maskPaint.setPathEffect(new CornerPathEffect(mCornersRounding));
                maskPaint.setAntiAlias(true);
                switch (enumCardMode) {
                        // A cover card needs only shapePaint.
                        case COVER:

                                break;
                        case OPENED:
                                maskPaint.setColor(mCardFaceColor);
                                if (mResId != 0) {
                                    if (scaledBitmap == null) {
                                        // Loaded once at the current content size. A later measure
                                        // at another size keeps this bitmap.
                                        scaledBitmap = ImageUtils.drawableResToBitmap(this.getContext(), mResId, (int) width, (int) height);
                                    }
                                    imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                                    imagePaint.setAntiAlias(true);
                                    imagePaint.setDither(true);
                                    imagePaint.setFilterBitmap(true);
                                    // CLAMP repeats the edge pixels wherever the outline extends
                                    // past the bitmap.
                                    Shader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                    if (mResId == R.drawable.no_res) {
                                        // The placeholder image is tinted with the background
                                        // colour. SRC_ATOP keeps the image's own transparency.
                                        imagePaint.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColor(this.getContext(), "backgroundColor"), PorterDuff.Mode.SRC_ATOP));
                                    }
                                    imagePaint.setShader(shader);
                                    imagePaint.setPathEffect(new CornerPathEffect(mCornersRounding));
                                    // SRC_ATOP lets the picture appear only over pixels already
                                    // drawn, so it takes the shape of the face-colour fill drawn
                                    // just before it.
                                    imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                                }
                                break;
                        default:
                                break;
                }

                mMatrix = new Matrix();
                
        }
        
        public int getCurrentShape(){
                return mShape;
        }
        
        @Override
        public void onDraw(Canvas c) {
         //this is where you actually draw the shape on the canvas
                super.onDraw(c);
                // Drawn after super.onDraw, so the shape lies over the button's own image.
                switch (enumCardMode) {
                        case COVER:
                                c.drawPath(mPath, shapePaint);
                                break;
                        case OPENED:
                                // The face colour must be drawn first, because the picture's
                                // SRC_ATOP mode needs those pixels underneath.
                                c.drawPath(mPath, maskPaint);
                                if (mResId != 0 ) {
                                        c.drawPath(mPath, imagePaint);
                                }
                                break;

                        default:
                                break;
                }
                c.save();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // required override for measuring the size of the view
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // For example, a spec size of 200 with padding 10 on each side gives a content
                // width of 180.
                maxWidth = View.MeasureSpec.getSize(widthMeasureSpec) - mPaddingLeft - mPaddingRight;
                maxHeight = View.MeasureSpec.getSize(heightMeasureSpec) - mPaddingBottom - mPaddingTop;
                width = (float)(maxWidth);
                height = (float)(maxHeight);
                radius = height/2.f;
                // width and height must be set before setPaints, which sizes a loaded bitmap from
                // them. radius must be set before calculatePath.
                setPaints();
                calculatePath();
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom){
         // required override for creating padding around the shape
                super.setPadding(left, top, right, bottom);
                // The copies feed onMeasure and calculatePath, so new padding reshapes the card at
                // the next measure.
                mPaddingLeft = left;
                mPaddingRight = right;
                mPaddingTop = top;
                mPaddingBottom = bottom;
        }

}
