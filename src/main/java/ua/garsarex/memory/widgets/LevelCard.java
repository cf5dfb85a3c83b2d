/*
 * A level tile for the menu grid that flips between three buttons indexed by COMPLETED, OPENED and
 * LOCKED. The constructor only stores the position and context; init must run before any other
 * call, because it creates the handler, the buttons and their listeners. A touch that ends on a
 * tile goes through onTouch to click, which either plays a note and a zoom through press or shakes
 * a locked tile. The completed and opened buttons also have ButtonPressed as their click listener,
 * which starts the game through GameMenuActivity, so the context must be that activity.
 */
package ua.garsarex.memory.widgets;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewAnimator;

import ua.garsarex.memory.R;
import ua.garsarex.memory.SoundApp;
import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.animation.FlipAnimation;
import ua.garsarex.memory.animation.FlipAnimationIn;
import ua.garsarex.memory.animation.FlipAnimationOut;
import ua.garsarex.memory.utils.ColorUtils;

public class LevelCard<T> extends ViewAnimator implements View.OnTouchListener
{

	// CONSTANTS
	private int CARDS_COLOR = 0xff0f9d58;
	/**
	 * These values are child indices and must match the order in which init adds the three
	 * buttons.
	 */
	public static final int COMPLETED = 0;
	public static final int OPENED = 1;
	public static final int LOCKED = 2;

	public Button mCompletedLevel;
	public Button mOpenedLevel;
	public Button mLockedLevel;
	
	public FlipAnimation flipAnimation;
	public FlipAnimationOut flipOutAnimation;
	public FlipAnimationIn flipInAnimation;
	public int stateToSave;
	int mWhichChild = 0;
	public ButtonPressed mButtonPressed;
	/**
	 * Note played by press, picked by position modulo 16; for example, position 17 uses index 1
	 * and plays sound 1.
	 */
	private int[] soundSequenceID = {0, 1, 0, 2, 0, 3, 2, 0, 4, 3, 4, 5, 4, 6, 5, 4};
	public Context mContext;
	public int mPosition;
	public Handler handler;
	
	/**
	 * @param context
	 * @param pPosition card position in grid: from 0 to n
	 */
	@SuppressWarnings("unchecked")
	public LevelCard(Context context, int pPosition)
	{
		super(context);

		mPosition = pPosition;
		mContext = context;
	}

	public void init()
	{
		// Must run on a thread with a Looper, as Handler binds to the current thread's looper.
		handler = new Handler();
		this.setClipToPadding(false);
		this.setClipChildren(false);
		
		Resources res = getResources();
        mContext.getPackageName();
        float gridColumnWidth = getResources().getDimension(R.dimen.game_menu_levels_grid_column_width);

        mButtonPressed = new ButtonPressed();
        float density = res.getDisplayMetrics().density;
        
        int paddingScale = (int) ( 4 * density);
        
        int[] rows = getResources().getIntArray(R.array.rows);
        int[] cols = getResources().getIntArray(R.array.columns);
        // If the rows and columns arrays have an entry for this position, the title is "rows×cols"
        // (for example "4×5" if rows[2] is 4 and cols[2] is 5); otherwise it falls back to the
        // 1-based position, such as "3".
        String title = Integer.toString(mPosition + 1);
        if(rows.length > mPosition && cols.length > mPosition)
        	title = rows[mPosition] + "\u00D7" + cols[mPosition];
        int textSize = 18;
        
        int layoutParamSize = (int) (gridColumnWidth);
        // One square params object, the size of a grid column, is shared by all three buttons.
        ViewGroup.MarginLayoutParams lpCover = new ViewGroup.MarginLayoutParams(layoutParamSize, layoutParamSize); // cover & opened layout
        
        mCompletedLevel = new Button(mContext);
        mCompletedLevel.setLayoutParams(lpCover);
        mCompletedLevel.setPadding(0, 0, 0, 0);
        mCompletedLevel.setText(title);
        mCompletedLevel.setTypeface(mCompletedLevel.getTypeface(), Typeface.BOLD);
        mCompletedLevel.setTextSize(textSize);
        mCompletedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mCompletedLevel.setBackgroundResource(R.drawable.level_card);
        // The level_card background is tinted with the theme's cards colour; the completed tile is
        // also drawn at 80% alpha.
        mCompletedLevel.getBackground().setColorFilter(ColorUtils.getColor(mContext, "cardsColor"), PorterDuff.Mode.SRC_ATOP);
        mCompletedLevel.setOnClickListener(mButtonPressed);
        mCompletedLevel.setAlpha(0.8F);
        mCompletedLevel.setOnTouchListener(this);
        mCompletedLevel.setSoundEffectsEnabled(false);
        mCompletedLevel.setClickable(true);
        addView(mCompletedLevel);
        
        mOpenedLevel = new Button(mContext);
        mOpenedLevel.setLayoutParams(lpCover);
        mOpenedLevel.setPadding(0, 0, 0, 0);
        mOpenedLevel.setText(title);
        mOpenedLevel.setTypeface(mOpenedLevel.getTypeface(), Typeface.BOLD);
        mOpenedLevel.setTextSize(textSize);
        mOpenedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mOpenedLevel.setBackgroundResource(R.drawable.level_card_opened);
        mOpenedLevel.getBackground().setColorFilter(ColorUtils.getColor(mContext, "cardsColor"), PorterDuff.Mode.SRC_ATOP);
        mOpenedLevel.setOnClickListener(mButtonPressed);
        mOpenedLevel.setClickable(true);
        mOpenedLevel.setOnTouchListener(this);
        mOpenedLevel.setSoundEffectsEnabled(false);
        addView(mOpenedLevel);
        
        // The locked tile is drawn in code as a background-coloured rectangle with a 3 dp stroke
        // and 2 dp corners, in the locked colour.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0, 0});
        gd.setStroke((int)(3 * getResources().getDisplayMetrics().density), ColorUtils.getColor(mContext, "lockedLevelColor"));
        gd.setCornerRadius((int)(2 * getResources().getDisplayMetrics().density));
        gd.setColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mLockedLevel = new Button(mContext);
        mLockedLevel.setLayoutParams(lpCover);
        mLockedLevel.setPadding(0, 0, 0, 0);
        mLockedLevel.setText(title);
        mLockedLevel.setTypeface(mLockedLevel.getTypeface(), Typeface.BOLD);
        mLockedLevel.setTextSize(textSize);
        mLockedLevel.setTextColor(ColorUtils.getColor(mContext, "lockedLevelColor"));
        mLockedLevel.setBackgroundDrawable(gd);
        // It gets no click listener, so tapping a locked tile never starts a game; onTouch and
        // click make it shake instead.
        mLockedLevel.setClickable(true);
        mLockedLevel.setOnTouchListener(this);
        mLockedLevel.setSoundEffectsEnabled(false);
        addView(mLockedLevel);
        
        // Makes the first child shown animate as well, so a tile's initial state appears with a
        // flip.
        this.setAnimateFirstView(true);
        canAnimate();
	}

	
	public int getPosition()
	{
		return mPosition;
	}
	
	
	public void configAnimations(boolean reverse)
	{
		// Fresh animation objects are created on every call, with reverse choosing the flip
		// direction.
		flipInAnimation = new FlipAnimationIn(mContext, reverse);
    	setInAnimation(flipInAnimation);
    	flipOutAnimation = new FlipAnimationOut(mContext, reverse);
    	setOutAnimation(flipOutAnimation);	
	}
	public void lockLevel()
	{
		// Locking flips in reverse; showing the opened or completed state flips forward.
		configAnimations(true);
		setDisplayedChild(LOCKED);
	}	
	public void showOpenedLevel()
	{
		configAnimations(false);
		setDisplayedChild(OPENED);
	}
	public void showCompletedLevel()
	{
		configAnimations(false);
		setDisplayedChild(COMPLETED);
	}
	
	@Override
    public Parcelable onSaveInstanceState()
    {
    	Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("stateToSave", this.stateToSave);
        bundle.putInt("displayedChild", getDisplayedChild());
        return bundle;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            this.stateToSave = bundle.getInt("stateToSave");
            setDisplayedChild(bundle.getInt("displayedChild"));
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }


    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only ACTION_UP triggers click. Returning false lets the button still get its click, so
		// startGame runs after the sound and the zoom have begun.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			click(v);
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
			}
		}
		return false;
	}
	
	public void click(View v)
	{
		// no view given: use the displayed child
		if(v == null)
			v = getChildAt(getDisplayedChild());
		
		if(v == mCompletedLevel)
			press(false);
		else if(v == mOpenedLevel)
			press(false);
		else if(v == mLockedLevel)
			shake();
		
	}

	public void press(boolean imitateClick)
	{
		if(SoundApp.getAppInstance().getSoundManager() != null)
			SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[mPosition % soundSequenceID.length]);
	
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_zoom_out_n_back);
		// The zoom animates the whole card, while shake animates only the locked button.
		animatorSet.setTarget(this);
		animatorSet.start();
		// With true, the game also starts through the completed button's click listener, whichever
		// state is displayed.
		if(imitateClick)
			mCompletedLevel.performClick();
	}
	
	@SuppressWarnings("deprecation")
	public void shake()
	{
		// Unlike ImageCard, this does not check the sound preference and always plays at half
		// volume.
		if(SoundApp.getAppInstance().getSoundManager() != null)
			SoundApp.getAppInstance().getSoundManager().playSound(10, 0.5f);
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_shake);
		animatorSet.setTarget(mLockedLevel);
		animatorSet.start();
	}
	
	
	public class ButtonPressed implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			((GameMenuActivity)getContext()).startGame(mPosition, v);
		}
	}
}
