/*
 * A round level button for a level grid, built as three stacked children added in this order: a
 * completed-level group with a row of stars laid over it, an opened-level button, and a
 * locked-level outline. The face color comes from a per-position color resource and is darkened
 * when it is too close to the background color or when both are bright. The star row is a GridView
 * with one column per star, and its size and margins are worked out from the star drawable's
 * intrinsic width and the card's padding. updateStars rebuilds the row when the star count
 * changes.
 */
package ua.garsarex.memory.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ua.garsarex.memory.R;
import ua.garsarex.memory.adapters.ImageViewAdapter;
import ua.garsarex.memory.utils.ColorUtils;

public class AdventureLevelCard<T> extends LevelCard {

    private GridView starsGrid;
    public int mStarsNumber = 0;
    private float mGridWidth;
    private int mStars;
    private int color;

    /**
     * gridColumnWidth sets both sides of the square buttons, and stars is the count shown on the
     * completed view.
     */
    public AdventureLevelCard(Context context, int pPosition, float gridColumnWidth, int stars) {
        super(context, pPosition);
        mGridWidth = gridColumnWidth;
        mStars = stars;
    }


    @Override
    public void init() {
        handler = new Handler();
        setClipToPadding(false);
        setClipChildren(false);
        Resources res = getResources();
        String packageName = mContext.getPackageName();
        mButtonPressed = new ButtonPressed();

        float density = res.getDisplayMetrics().density;
        int paddingScale = (int) (4.0f * density);

        removeAllViews();

        int colorBg = ColorUtils.getColor(mContext, "backgroundColor");
        int lastModeIndex = getResources().getStringArray(R.array.game_mode_entries).length - 1;

        // Position 0 reads card_face_color_1. A color resource must exist for each position,
        // because getIdentifier returns 0 for a missing name and getColor then throws.
        color = mContext.getResources().getColor(
                getResources().getIdentifier("card_face_color_" + (mPosition + 1), "color", mContext.getPackageName()));

        // Each pass darkens the color once if it is close to the background or if both are bright.
        // Two passes run, so the color can be darkened up to two times.
        if (ColorUtils.isACloseShades(color, ColorUtils.getColor(mContext, "backgroundColor"))) {
            color = ColorUtils.getColorShade(color);
        } else if (ColorUtils.isBright(ColorUtils.getColor(mContext, "backgroundColor")) &&
                ColorUtils.isBright(color)) {
            color = ColorUtils.getColorShade(color);
        }

        if (ColorUtils.isACloseShades(color, colorBg)) {
            color = ColorUtils.getColorShade(color);
        } else if (ColorUtils.isBright(colorBg) &&
                ColorUtils.isBright(color)) {
            color = ColorUtils.getColorShade(color);
        }

        starsGrid = new GridView(getContext());
        // The stars only show: touches go through to the level button below.
        starsGrid.setClickable(false);
        starsGrid.setEnabled(false);
        mStarsNumber = mStars;
        initStars();

        FrameLayout playedGroup = new FrameLayout(mContext);

        // Stretch button
        MarginLayoutParams lpCover = new MarginLayoutParams((int) mGridWidth, (int) mGridWidth);

        mCompletedLevel = new Button(mContext);
        mCompletedLevel.setLayoutParams(lpCover);
        mCompletedLevel.setPadding(0, 0, 0, 0);
        mCompletedLevel.setText(Integer.toString(mPosition + 1));
        mCompletedLevel.setTextSize(32);
        mCompletedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mCompletedLevel.setBackgroundResource(R.drawable.circle);
        // SRC_ATOP tints the circle drawable in the face color while keeping its shape. The number
        // is drawn in the background color so it stands out.
        mCompletedLevel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        mCompletedLevel.setOnClickListener(mButtonPressed);
        mCompletedLevel.setOnTouchListener(this);
        mCompletedLevel.setClickable(true);

        playedGroup.addView(mCompletedLevel);
        // The star grid is added after the button so that it draws on top of it.
        playedGroup.addView(starsGrid);
        addView(playedGroup);


        mOpenedLevel = new Button(mContext);
        mOpenedLevel.setLayoutParams(lpCover);
        mOpenedLevel.setPadding(0, 0, 0, 0);
        mOpenedLevel.setText(Integer.toString(mPosition + 1));
        mOpenedLevel.setTextSize(32);
        mOpenedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mOpenedLevel.setBackgroundResource(R.drawable.circle);
        mOpenedLevel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        mOpenedLevel.setOnClickListener(mButtonPressed);
        mOpenedLevel.setClickable(true);
        mOpenedLevel.setOnTouchListener(this);
        addView(mOpenedLevel);


        // The locked view uses the face color at 60% alpha for both its ring and its number.
        int colorL = ColorUtils.setAlpha(color, 0.6f);
        int[] colors = new int[2];
        colors[0] = 0x00000000;
        colors[1] = 0x00000000;
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke((int) (3.0f * getResources().getDisplayMetrics().density), colorL);// 3dp
        gd.setCornerRadius((int) (2.0f * getResources().getDisplayMetrics().density));
        // This replaces the transparent gradient with a solid background-color fill, so only the
        // 3dp ring shows the face color.
        gd.setColor(ColorUtils.getColor(mContext, "backgroundColor"));

        mLockedLevel = new Button(mContext);
        mLockedLevel.setLayoutParams(lpCover);
        mLockedLevel.setPadding(0, 0, 0, 0);
        mLockedLevel.setText(Integer.toString(mPosition + 1));
        mLockedLevel.setTextSize(32);
        mLockedLevel.setTextColor(colorL);
        mLockedLevel.setBackgroundDrawable(gd);

        // The locked button has a touch listener but no click listener, so pressing it never
        // reaches mButtonPressed.
        mLockedLevel.setClickable(true);
        mLockedLevel.setOnTouchListener(this);
        addView(mLockedLevel);

        setAnimateFirstView(true);
        canAnimate();
    }

    @Override
    public void showOpenedLevel() {
        // An opened level is shown with the completed view, so it shows however many stars it has,
        // and none when mStarsNumber is 0.
        showCompletedLevel();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) starsGrid.getLayoutParams();
        // Each call adds the padding on top of the margins already there, with only half of the
        // left padding used.
        layoutParams.setMargins(left / 2 + layoutParams.leftMargin, top + layoutParams.topMargin,
                right + layoutParams.rightMargin, bottom + layoutParams.bottomMargin);

    }

    public void updateStars(int pStarsNumber) {
        mStarsNumber = pStarsNumber;
        // initStars replaces the layout params only when there are stars, and the padding offsets
        // are then added to the params in use.
        initStars();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) starsGrid.getLayoutParams();
        layoutParams.setMargins(getPaddingLeft() / 2 + layoutParams.leftMargin, getPaddingTop() + layoutParams.topMargin,
                getPaddingRight() + layoutParams.rightMargin, getPaddingBottom() + layoutParams.bottomMargin);
    }

    private void initStars() {
        int width = (getResources().getDrawable(R.drawable.sm_star)).getIntrinsicWidth();
        // For example, an intrinsic width of 30px gives a spacing of 30 / 1.67 = 17.96, truncated
        // to 17.
        int spacing = (int) ((double) width / 1.67);
        // This is the row width: n stars plus n - 1 gaps. For 3 stars of 30px it is 3*30 + 2*17 =
        // 124. For 0 stars it would be negative, which is why these params are applied only in the
        // branch for a nonzero count.
        FrameLayout.LayoutParams lpStars = new FrameLayout.LayoutParams(width * (mStarsNumber) + spacing * (mStarsNumber - 1), ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dp = width / dm.density;
        int marginRight;
        // Stars of at least 10dp get a right margin of a third of the spacing, and smaller ones
        // get half. For example, 30px at density 2 is 15dp, giving 17 / 3 = 5.
        if (dp >= 10) {
            marginRight = spacing / 3;
        } else {
            marginRight = spacing / 2;
        }
        // The top margin of one star width moves the row down from the top edge of the circle.
        lpStars.setMargins(0, width, marginRight, 0);
        lpStars.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ImageView star;
        List<ImageView> starsList = new ArrayList<>();
        if (mStarsNumber != 0) {
            for (int i = 0; i < mStarsNumber; i++) {
                AbsListView.LayoutParams lpStar = new AbsListView.LayoutParams(width, width);
                star = new ImageView(getContext());
                star.setPadding(0, 0, 0, 0);
                star.setLayoutParams(lpStar);
                star.setImageResource(R.drawable.sm_star);
                // Stars are tinted in the background color to contrast with the tinted circle
                // beneath them.
                star.setColorFilter(ColorUtils.getColor(mContext, "backgroundColor"));
                starsList.add(star);
            }
            starsGrid.setLayoutParams(lpStars);
            starsGrid.setHorizontalSpacing(spacing);
            // Setting one column per star keeps every star on a single row.
            starsGrid.setNumColumns(mStarsNumber);
            starsGrid.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            starsGrid.setColumnWidth(width);
            starsGrid.setAdapter(new ImageViewAdapter(starsList));
        } else {
            // No stars clears those shown before.
            starsGrid.setAdapter(null);
        }
    }

    public int getColor() {
        return color;
    }
}
