/*
 * Shows one theme pack as a page: it reads its position and opened flag from the fragment
 * arguments, looks up the pack's name and pager image by that position, and, while the pack is
 * closed, shows a lock overlay with a price that doubles with each pack already opened. openPack
 * plays a circular clip reveal and a fade-in, then records the opened state in the arguments so a
 * re-created view reads it. attachListener and detachListener switch both the image's click
 * handler and the touch feedback on or off together. Touches on the image and the lock button
 * share onTouch, which tells them apart by view id.
 */
package ua.garsarex.memory.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ua.garsarex.memory.R;
import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.animation.InversedCircularClipAnimation;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.widgets.MaskedRelativeLayout;

import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_BG;

public class ThemeFragment extends Fragment implements
        View.OnTouchListener {

    /**
     * Pager position. It indexes both the packs_names and packs_id string arrays, so it must be
     * below their lengths.
     */
    int mPage = 0;
    String mThemeName;
    int mThemeImageResId;

    /**
     * While false, the image gets the lock overlay once it is shown. openPack sets it to true and
     * mirrors it into the arguments.
     */
    public boolean themeIsOpened = false;

    private View mView;
    private ViewGroup mRootView;
    private int drawableId;

    public Drawable menuPagerDrawable;
    public ImageView themeImageView;

    private ColorMatrix openPackMatrix;
    private ColorMatrixColorFilter openPackFilter;
    private SharedPreferences sharedPref;

    ThemeFragment mThisFragment = this;

    /**
     * Set only by attachListener and detachListener. While false, onTouch returns at once and
     * plays no press animation.
     */
    private boolean mClickable;

    /**
     * Restores mPage in onViewCreated. themeIsOpened is written as true here, but onCreateView
     * reads it only from the arguments, which openPack updates.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mPage", mPage);
        outState.putBoolean("themeIsOpened", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // инфлейтим layout, который вернем как view фрагмента
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_theme, container, false);

        Bundle pagerItemBundle = getArguments();
        // The arguments must be set before the fragment is created, or this line throws a
        // NullPointerException.
        mPage = pagerItemBundle.getInt("position", 0);
        themeIsOpened = pagerItemBundle.getBoolean("themeIsOpened", false);

        mThemeName = getResources().getStringArray(R.array.packs_names)[mPage];

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the page that onSaveInstanceState stored, overriding the position read from the
        // arguments.
        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt("mPage", 0);
        }

        mView = view;
        // Builds the resource name from the pack id plus "_pager_image". getIdentifier returns 0
        // when no such drawable exists, and getDrawable then throws Resources.NotFoundException.
        drawableId = getResources().getIdentifier(getResources().getStringArray(R.array.packs_id)[mPage] + "_pager_image", "drawable",
                getActivity().getPackageName());
        menuPagerDrawable = getResources().getDrawable(drawableId);
        themeImageView = (ImageView) view.findViewById(R.id.theme_image);

        themeImageView.setOnTouchListener(this);

        // Poll until the pager image is available, then show it
        final Handler waitForImageHandler = new Handler();
        // Re-posts itself every 100 ms until menuPagerDrawable is non-null. The lock overlay is
        // applied only after the image has been set.
        final Runnable waitForImageRunnable = new Runnable() {
            @Override
            public void run() {
                if (menuPagerDrawable != null) {
                    if (themeImageView != null) {
                        themeImageView.setImageDrawable(menuPagerDrawable);

                        if (!themeIsOpened){
                            setLockedPack();
                        }
                    }
                } else
                    waitForImageHandler.postDelayed(this, 100);
            }
        };
        // post, not a direct run, so the first attempt happens on the handler's looper after this
        // method returns.
        waitForImageHandler.post(waitForImageRunnable);

        attachListener();
        TextView themeText = (TextView)view.findViewById(R.id.theme_title);
        if(themeText != null)
            themeText.setText(mThemeName);


        // The lock button shares this fragment's onTouch with the image. onTouch tells the two
        // apart by view id.
        mView.findViewById(R.id.locked_button_container).setOnTouchListener(this);
    }


    public void detachListener() {
        mClickable = false;
        themeImageView.setOnClickListener(null);
    }

    public void attachListener() {
        mClickable = true;
        themeImageView.setOnClickListener(themeImageViewClickListener);
    }

    /**
     * Does nothing when the fragment is not attached to an activity. The lock icon is tinted with
     * the stored background color.
     */
    public void setLockedPack() {
        if(getActivity() != null) {
            int backgroundColor = ColorUtils.getColor(getActivity(), PREF_COLOR_BG);
            ((ImageView) mView.findViewById(R.id.theme_lock)).setColorFilter(backgroundColor);
            mView.findViewById(R.id.locked_container).setVisibility(View.VISIBLE);
            themeImageView.setVisibility(View.VISIBLE);
            updatePrice();
        }
    }


    /**
     * Counts the set bits: each n & (n-1) clears the lowest one. For example, 11 (binary 1011)
     * goes to 1010, then 1000, then 0, giving 3.
     */
    private int bitCounter(int n){
        int count = 0;
        while (n != 0){
            count = count + 1;
            n = n & (n-1);
        }
        return count;
    }


    public void updatePrice(){
        sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Updating price
        int themesOpenedIndex = sharedPref.getInt("themesOpenedIndex", 1);
        int openedPacksAmount = bitCounter(themesOpenedIndex);
        int packIndex = openedPacksAmount - 1;

        // The price doubles with each opened pack. For example, a mask of 0111 gives 3 opened
        // packs, so packIndex is 2 and the price is 4 times the stock price.
        int packPrice = (1 << packIndex) * getResources().getInteger(R.integer.stock_pack_price);

        ((TextView) mView.findViewById(R.id.theme_lock_text)).setText(getString(R.string.view_pager_locked_coins, packPrice));
    }

    /**
     * A satFactor of 0 removes all color and 1 leaves it unchanged. The filter is set on the given
     * drawable, and the same instance is returned.
     */
    public Drawable convertToGrayscale(Drawable drawable, float satFactor){

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(satFactor);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);

        return drawable;
    }

    public void openPack() {
        // Repeat calls after the first opening do nothing.
        if (!themeIsOpened) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            float animSpeedFactor = sharedPref.getFloat("animSpeedFactor",
                    getResources().getDimension(R.dimen.stock_speed_factor));

            final MaskedRelativeLayout container = (MaskedRelativeLayout) mView.findViewById(R.id.locked_container);

            // The base duration is scaled by the speed factor, truncated, then doubled. For
            // example, 300 × 1.5 = 450, so the duration is 900 ms.
            long duration = (long) (getResources().getInteger(R.integer.circular_animation_duration) * animSpeedFactor) * 2;
            InversedCircularClipAnimation clipAnimation = new InversedCircularClipAnimation(mRootView);
            clipAnimation.addView(container, container);
            // Centers the reveal circle on the lock container, in its parent's coordinates.
            clipAnimation.mCircleX = (int) (container.getX() + container.getWidth() / 2);
            clipAnimation.mCircleY = (int) (container.getY() + container.getHeight() / 2);
            clipAnimation.mAnimator.setDuration(duration);

            // The image fades in over the same duration as the clip reveal, so both finish
            // together.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(duration);
            themeImageView.setAnimation(animation);
            themeImageView.setVisibility(View.VISIBLE);
            clipAnimation.start(true, 0, 0, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, null);

            themeIsOpened = true;
            // Written into the arguments because onCreateView reads the opened state only from
            // there.
            getArguments().putBoolean("themeIsOpened", true);
        }
    }

    /**
     * The hosting activity must be a GameMenuActivity; the cast fails otherwise. The current page
     * is passed along.
     */
    private OnClickListener themeImageViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((GameMenuActivity)getActivity()).startLastLevel(view, mPage);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!mClickable)
            return false;

        if (event.getAction() == MotionEvent.ACTION_UP) {

            RelativeLayout button = (RelativeLayout) mView.findViewById(R.id.locked_button_container);

            // A new AnimatorSet is loaded on every release, so overlapping taps each get their own
            // animator.
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                    R.animator.card_zoom_out_n_back);


            if (v.getId() == R.id.locked_button_container) {

                set.setTarget(button);
                set.start();

            } else if (v.getId() == R.id.theme_image && themeIsOpened) {

                set.setTarget(themeImageView);
                set.start();

            }
        }

        // The touch is never consumed, so the view still handles it and delivers its click.
        return false;
    }
}
