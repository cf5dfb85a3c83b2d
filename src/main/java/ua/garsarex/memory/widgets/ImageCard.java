/*
 * A flipping card view for the game grid, holding three children switched by index: 0 is the cover
 * group (the cover shape plus an optional mark), 1 is the opened shape that shows the image, and 2
 * is an invisible button that stands for a removed card. revealButton and hideButton flip between
 * 0 and 1 using flip animations set up by configAnimations. removeButton and forceRemoveButton
 * fade the card to child 2 after a delay posted on the handler. forceRemoveButton sets gameIsOver,
 * and from then on reveal, hide and setImages do nothing. Clicks on the cover are sent with
 * mPosition to one of the two managers, depending on the game mode.
 */
package ua.garsarex.memory.widgets;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import java.io.Serializable;

import ua.garsarex.memory.GameManager;
import ua.garsarex.memory.R;
import ua.garsarex.memory.RememberModeManager;
import ua.garsarex.memory.SoundApp;
import ua.garsarex.memory.activities.GameActivity;
import ua.garsarex.memory.activities.SocialActivity;
import ua.garsarex.memory.animation.FlipAnimation;
import ua.garsarex.memory.animation.FlipAnimationIn;
import ua.garsarex.memory.animation.FlipAnimationOut;
import ua.garsarex.memory.utils.ColorUtils;

/**
 * Class used to show single card in a {@link ua.garsarex.memory.activities.GameActivity} grid
 * 
 * @param <T> item type of the game managers
 */
public class ImageCard<T> extends ViewAnimator implements View.OnTouchListener, Runnable, Serializable
{

	// CONSTANTS
	private final String LOG_TAG = "ImageCard";
	
	/**
	 * Grid index of this card; the managers receive it on click, and the game-over removal uses it
	 * to stagger delays.
	 */
	private final int mPosition;
	private final GameManager <T> mManager;
	/**
	 * Receives clicks only when the game mode is SocialActivity.REMEMBER_ALL; mManager receives
	 * them in every other mode.
	 */
	private final RememberModeManager<T> mAManager;
	private final ShapeView mCoverButton;
	/**
	 * Created only when mMarkUnkownCards is set, so it is null otherwise and every use checks that
	 * flag first.
	 */
	ShapeView mCoverButtonMark;
	private final ShapeView mOpenedButton;
	private final Button mRemovedButton;
	
	FlipAnimation flipAnimation;
	FlipAnimationOut flipOutAnimation;
	FlipAnimationIn flipInAnimation;
	private int stateToSave;
	/**
	 * Applied to the opened shape only inside revealButton and setImages, so a later
	 * setDrawableRes shows up only on the next such call.
	 */
	private int mDrawableId = 0; // drawable (image) res id
	private Bitmap mBitmap; // photo bitmap
	int mWhichChild = 0;
	Context context;
	boolean mMarkUnkownCards;
	private int mItemNumber; // position in data list
	private Bundle mGameData; 
	private int mGameMode;
	boolean mHideFoundPairs;
	Handler handler;
	/**
	 * Set by forceRemoveButton; once true, revealButton, setImages and hideButton return without
	 * changing the card.
	 */
	private boolean gameIsOver = false;
	SharedPreferences sharedPref;
	
	/**
	 * @param context
	 * @param pPosition card position in grid: from 0 to n
	 * @param pGameManager {@link GameManager} (for regular game mode)
	 * @param pCardSize card size
	 * @param pDrawableId id from R.drawable
	 * @param pCardColor cards color
	 * @param pCardsShape cards shape
	 * @param pCardRounding cards corner rounding
	 * @param pAManager {@link RememberModeManager} (for game mode 3)
	 * @param pMarkUnkownCards flag if covered cards should be marked
	 * @param itemFromRandomList random list element number
	 * @param pGameData game data as passed to {@link GameActivity}
	 * @param pBitmap photo bitmap
	 * @param sharedPref shared preferences
	 */
	@SuppressWarnings("unchecked")
	public ImageCard( Context context, int pPosition, GameManager<T> pGameManager, float pCardSize,
						int pDrawableId, int pCardColor, int pCardsShape, int pCardRounding, RememberModeManager<T> pAManager, 
						boolean pMarkUnkownCards, int itemFromRandomList, Bundle pGameData, Bitmap pBitmap, SharedPreferences sharedPref,
						ViewGroup.LayoutParams lpCover, boolean hideFoundPairs)
	{
		super(context);

		mPosition = pPosition;
		mManager = pGameManager;
		mAManager = pAManager;
		handler = new Handler();
		this.context = context;
		mMarkUnkownCards = pMarkUnkownCards;
		mItemNumber = itemFromRandomList;
		mGameData = pGameData;
		mBitmap = pBitmap;
		// pGameData must hold "game_mode"; ButtonPressed reads the stored value to choose which
		// manager to notify.
		mGameMode = mGameData.getInt("game_mode");
		
		// A zero id means there is no image, so the placeholder drawable is used and any photo
		// bitmap is ignored.
		if(pDrawableId == 0) // use no_res drawable and drop the bitmap when there is no drawable id
		{
			mDrawableId = R.drawable.no_res;
			mBitmap = null;
		}
		else
			mDrawableId = pDrawableId;
		
		// Clipping is turned off here and on the cover group so that shapes and animations can
		// draw beyond the card bounds.
		this.setClipToPadding(false);
		this.setClipChildren(false);
		
		mHideFoundPairs = hideFoundPairs;
		FrameLayout coverGroup = new FrameLayout(context);
		mCoverButton = new ShapeView(context, ShapeView.EnumCardMode.COVER, pCardsShape, pCardColor, pCardRounding);
		mCoverButton.setLayoutParams(lpCover);
		mCoverButton.setBackgroundColor(Color.TRANSPARENT);
		mCoverButton.setOnClickListener(new ButtonPressed());
		mCoverButton.setClickable(true);
		// onTouch only reacts to touches on the opened shape, but registering it here keeps both
		// shapes on one listener.
		mCoverButton.setOnTouchListener(this);
		mCoverButton.setSoundEffectsEnabled(false);
		mCoverButton.setPadding(0, 0, 0, 0);
		coverGroup.addView(mCoverButton);
		coverGroup.setClipToPadding(false);
		coverGroup.setClipChildren(false);
		
		if(mMarkUnkownCards)
		{
			// The mark uses the contrast colour at 30% alpha.
			int markColor = ColorUtils.setAlpha(ColorUtils.getColor(context, "contrastToCardsColor"), 0.3f);
			mCoverButtonMark = new ShapeView(context, ShapeView.EnumCardMode.COVER, 0, markColor, pCardRounding);
			// Padding of a third of the card size on each side leaves the mark in the middle
			// third; for example, a size of 90 gives 30 pixels per side and a 30-pixel mark.
			int cardPadding = (int)(pCardSize / 3);
			mCoverButtonMark.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
			mCoverButtonMark.setLayoutParams(lpCover);
			mCoverButtonMark.setBackgroundColor(Color.TRANSPARENT);
			// Because the mark is not clickable, touches on it fall through to the cover button
			// beneath it in the frame.
			mCoverButtonMark.setClickable(false);
			coverGroup.addView(mCoverButtonMark);
		}
		// Child order fixes the indices used by setDisplayedChild: cover 0, opened 1, removed 2.
		addView(coverGroup);
		
		mOpenedButton = new ShapeView(context, ShapeView.EnumCardMode.OPENED, pCardsShape, pCardColor, pCardRounding, (int)pCardSize, mBitmap);
		mOpenedButton.setLayoutParams(lpCover);
		mOpenedButton.setClickable(true);
		mOpenedButton.setOnTouchListener(this);
		mOpenedButton.setSoundEffectsEnabled(false);
		mOpenedButton.setBackgroundColor(Color.TRANSPARENT);
		mOpenedButton.setPadding(0, 0, 0, 0);
		addView(mOpenedButton);
		
		mRemovedButton = new Button(context);
		mRemovedButton.setVisibility(View.GONE);
		mRemovedButton.setLayoutParams(lpCover);
		mRemovedButton.setBackgroundColor(Color.TRANSPARENT);
		mRemovedButton.setClickable(false);
		addView(mRemovedButton);
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	public GameManager getManager()
	{
		return mManager;
	}

	public RememberModeManager getAManager()
	{
		return mAManager;
	}
	
	public void configAnimations(boolean reverse)
	{
		// Reuses the existing animation objects and only resets their direction, creating them on
		// the first call.
		flipInAnimation = flipInAnimation == null ? new FlipAnimationIn(context, reverse) : flipInAnimation.setReverse(reverse);
    	setInAnimation(flipInAnimation);
    	flipOutAnimation = flipOutAnimation == null ? new FlipAnimationOut(context, reverse) : flipOutAnimation.setReverse(reverse);
    	setOutAnimation(flipOutAnimation);	
	}
	public void revealButton()
	{
		revealButton(true);
	}
	public void revealButton(boolean animated)
	{
		if(!gameIsOver)
		{
			// With animated set to false, animations are cleared so the switch to the opened face
			// happens at once.
			if (animated)
				configAnimations(false);
			else
			{
				clearAnimation();
				setInAnimation(null);
				setOutAnimation(null);
			}
			// The image is set before the child is switched, so the opened face already shows its
			// picture when it flips in.
			mOpenedButton.setImageRes(mDrawableId, mItemNumber);
			setDisplayedChild(1);
		}
	}
	
	public void setImages()
	{
		if(!gameIsOver)
			mOpenedButton.setImageRes(mDrawableId, mItemNumber);
	}
	
	public void hideButton()
	{
		// Does nothing if the cover is already showing.
		if(!gameIsOver && getDisplayedChild() != 0)
		{
			// Once a card has been hidden again, its "unknown" mark stays gone, so only cards that
			// were never opened remain marked.
			if(mMarkUnkownCards)
				mCoverButtonMark.setVisibility(View.GONE);
			configAnimations(true);
			setDisplayedChild(0);
		}
	}
	
	public void removeButton()
	{
		// Does nothing unless found pairs are to be hidden, so matched cards stay face up.
		if(mHideFoundPairs)
		{
			configAnimations(true);
			// Replaces the flip-out with a fade lasting animSpeedFactor × 1500 ms; a factor of 1
			// gives a 1.5 s fade.
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.card_fade_out);
	    	animation.setDuration((long)(GameActivity.animSpeedFactor * 1500));
			setOutAnimation(animation);
			
			// The switch waits a fixed 400 ms.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setDisplayedChild(2);
				}
			}, 400);
		}
	}
	
	/**
	 * used for GAMEOVER: remove cards with delays depending on their position
	 */
	public void forceRemoveButton()
	{
		// Set first, so reveal and hide calls that arrive while the delayed removal is pending are
		// already ignored.
		gameIsOver = true;
		configAnimations(true);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.card_fade_out);
    	animation.setDuration((long)(GameActivity.animSpeedFactor * 1500));
		setOutAnimation(animation);
		
		// The delay grows with grid position: 10 + position × 200 × factor, so with a factor of 1,
		// card 3 goes after 610 ms and the cards vanish in grid order.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setDisplayedChild(2);
			}
		}, (long)(10 + mPosition * 200 * GameActivity.animSpeedFactor));
	}
	
	public void deactivateButton()
	{
		// Only the cover's clickability changes; the opened shape keeps receiving touches and can
		// still shake.
		mCoverButton.setClickable(false);
	}
	
	public void activateButton()
	{
		mCoverButton.setClickable(true);
	}
	
	@Override
    public Parcelable onSaveInstanceState()
    {
    	// Wraps the parent's state in a Bundle together with the displayed child index, so a
    	// face-up or removed card comes back in the same state.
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
            // The child is restored before the parent state, using whatever in and out animations
            // are currently set; a state that is not a Bundle is passed straight to the parent.
            setDisplayedChild(bundle.getInt("displayedChild"));
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only a press on the opened shape triggers a shake. Returning false lets the click
		// listener still handle touches on the cover.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (v != mCoverButton)
			{
				if(v == mOpenedButton)
					shake();
			}
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	public void shake()
	{
		if(SoundApp.getAppInstance().getSoundManager() != null)
		{
			// Preferences are loaded from the "preferences" file on first use and then kept in the
			// field.
			if(sharedPref == null)
				sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			boolean isSoundOn = sharedPref.getBoolean("sound", getResources().getBoolean(R.bool.sound));
			// Plays sound 10 at half volume, or at volume 0 when the "sound" preference is off,
			// whose default comes from R.bool.sound.
			SoundApp.getAppInstance().getSoundManager().playSound(10, isSoundOn ? 0.5f : 0f);
		}

		// The shake animator targets only the opened shape, not the whole card.
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_shake);
		animatorSet.setTarget(mOpenedButton);
		animatorSet.start();
	}
	
	public void setItemNumber(int itemNumber)
	{
		mItemNumber = itemNumber;
	}

	public void setDrawableRes(int resId)
	{
		mDrawableId = resId;
	}
	

	@Override
	public void run()
	{
		
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	private class ButtonPressed implements OnClickListener
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v)
		{
			// Cards with a null manager for the active mode ignore clicks.
			switch (mGameMode)
			{
			case SocialActivity.REMEMBER_ALL:
				if (mAManager != null) 
					mAManager.buttonPressed(mPosition);
				break;
			default:
				if (mManager != null)
					mManager.buttonPressed(mPosition);
			}
		}
	}
}
