/*
 * Runs the turn logic of a card-matching memory game. The activity forwards each card touch to
 * buttonPressed, which drives a three-state machine: reveal a first card, reveal a second, then
 * check the pair and tell the listener to reveal, hide or remove cards. Per-player counters live
 * in the game Bundle under keys ending in the 1-based player number, so the listener sees the same
 * data through getGameData. Construction reads board and mode settings and immediately pushes
 * starting values to the listener. startStopWatch and pauseStopWatch run one-second timers on
 * Handlers; clearing the board saves level progress to SharedPreferences and shows the game-over
 * dialog.
 */
package ua.garsarex.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ua.garsarex.memory.activities.SocialActivity;

/**
 * Items of type T are matched with equals, so two positions holding equal payloads form a pair.
 */
public class GameManager<T> {

   private final String LOG_TAG = GameManager.class.getSimpleName();
   private Handler handlerStopWatch;
   private Runnable runnableStopWatch;
   private Handler handlerCountDown;
   private Runnable runnableCountDown;
   private int mPlayCount;
   SharedPreferences sharedPref;

   private Context mContext;
   private Bundle mGameData;
   private final IMemoryGameManagerListener mActivity;
   private final List<T> mLetters;
   private final int mCols;
   private final int mRows;
   private int mItemsRemaining;
   private int mLevelNumber;
   private int mPlayersNumber;
   private int mGameMode;

   /**
    * The numbers 1 to 50 in a clock-seeded random order, built once per game.
    */
   public final List<Integer> mResArrayList;

   private enum EState {
      // No card of the current pair is revealed yet.
      NOTHING_PRESSED,
      // The first card of a pair is revealed; the next touch picks the second one.
      ONE_PRESSED,
      // Both cards of a pair are revealed; the next touch resolves them and starts a new pair.
      TWO_PRESSED,
   }
   /**
    * The state decides how the next touch is handled; buttonPressed is the only place it is read
    * to dispatch.
    */
   private EState mState = EState.NOTHING_PRESSED;

   // Positions in the button array, mLetters, of the most recently chosen pair to flip.
   private int mButtonOne = -1;
   /**
    * Both start at -1, so any real position passes the "different card" check in nothingPressed on
    * the first touch.
    */
   private int mButtonTwo = -1;

   private int bonusCount = 0;
   /**
    * matchOrder is the current run of consecutive matches; bonusCount is only a scratch value for
    * the bonus_player_ write.
    */
   private int matchOrder = 0;

   private int mCurrentPlayer = 1;
   /**
    * mPrevPlayer is the player who missed last, kept so that player's streak can be credited after
    * the turn has passed.
    */
   private int mPrevPlayer = 1;

   private int mSoundPairIndex = 29;
   private int sequenceIndex = 0;
   private int sequenceDirection = 0;
   /**
    * Notes played by playSequence, walked forwards from index 0 to 15 and then back.
    */
   private int[] soundSequenceID = {0,1,0,2,0,3,2,0,4,3,4,5,4,6,5,4};

   /**
    * The Bundle must hold the layout and mode keys; a missing int key reads as 0. The listener
    * must be ready, because initGameInfo calls it before the constructor returns.
    */
   public GameManager(Context context, List<T> pLetters,
                      GameManager.IMemoryGameManagerListener pActivity, Bundle pGameData) {
      mContext = context;
      mLetters = pLetters;
      mItemsRemaining = pLetters.size();
      mActivity = pActivity;
      mGameData = pGameData;
      mCols = mGameData.getInt("columns");
      mRows = mGameData.getInt("rows");
      mLevelNumber = mGameData.getInt("level_number");
      mPlayersNumber = mGameData.getInt("players_number");
      mGameMode = mGameData.getInt("game_mode");
      mResArrayList = getResArrayList(context);
      initGameInfo();
   }

   public List<Integer> getResArrayList(Context context) {
      List<Integer> list = new ArrayList<>(50);
      for (int i = 1; i <= 50; i++) {
         list.add(i);
      }
      Collections.shuffle(list, new Random(System.currentTimeMillis()));
      return list;
   }

   public Bundle getGameData() {
      return mGameData;
   }

   public int getCurrentPlayer() { return mCurrentPlayer; }

   public int getNumColumns() {
      return mCols;
   }

   /**
    * The board size from the layout, columns times rows; mItemsRemaining instead starts from the
    * item list size.
    */
   public int getNumberOfItems() {
      return mCols * mRows;
   }

   public int getAttempts() {
       return mGameData.getInt("attempts_player_" + mCurrentPlayer, 0);
    }

   public T getItemAtPosition(int pPosition) {
      return mLetters.get(pPosition);
   }

    /**
     * In TWO_PRESSED, the previous pair is resolved first, which hides a mismatch, and only then
     * does this touch start a new pair. A mismatch therefore stays visible until the next touch.
     * Touching one of that pair's cards resolves it but leaves the state in TWO_PRESSED.
     */
    public void buttonPressed(int pBtn) {
      switch (mState) {
         case NOTHING_PRESSED:
            nothingPressed(pBtn);
            break;
         case ONE_PRESSED:
            onePressed(pBtn);
            break;
         case TWO_PRESSED:
            checkForMatch();
            nothingPressed(pBtn);
            break;
      }
    }

   /**
    * Cycles sounds 7, 8 and 9 through a persisted counter. For example, a stored 2 plays 9 and
    * stores 3; the next call reads 3 % 3 = 0 and plays 7.
    */
   void playArp() {
      SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
      int i = sharedPref.getInt("note_number",0);
      i = i % 3;
      SoundApp.getAppInstance().getSoundManager().playSound(i+7);
      i++;
      sharedPref.edit().putInt("note_number", i).apply();
   }

   /**
    * Bounces through the 16 entries: at 15 the direction flips, so 15 plays and the index moves to
    * 14. At 0 it turns forward again.
    */
   void playSequence() {
      if (sequenceIndex == 15) sequenceDirection = 1;
      if (sequenceIndex == 0) sequenceDirection = 0;
      sequenceIndex = sequenceIndex%16;
      SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[sequenceIndex]);
      if (sequenceDirection == 0) { sequenceIndex++; }
      else { sequenceIndex--; }
   }

   private void nothingPressed(int pBtn) {
      // No attempts made yet: this is the first touch of the game
      if (mGameData.getInt("attempts_player_"+1, 0) == 0) {
         firstTouch();
      }

      if (pBtn != mButtonOne && pBtn != mButtonTwo) {
         playSequence();
         mButtonOne = pBtn;
         revealButton(mButtonOne);
         mState = EState.ONE_PRESSED;
      }
   }

   /**
    * Touching the already revealed first card again changes nothing. Any other card counts an
    * attempt and is checked while the state is still ONE_PRESSED, so a match is removed at once.
    */
   private void onePressed(int pBtn) {
      if (pBtn != mButtonOne) {
         mButtonTwo = pBtn;
         revealButton(mButtonTwo);

         int attempts = mGameData.getInt("attempts_player_"+mCurrentPlayer, 0);
         int[] limitedSteps = mContext.getResources().getIntArray(R.array.limited_steps_entries);

         attempts++;
         if (mGameMode == SocialActivity.LIMITED_STEPS && mPlayersNumber == 1) {
            // Single player only: shows steps left. With a limit of 20, the fifth attempt shows
            // 15. Multiplayer counts are updated in checkForMatch on a match.
            mActivity.setCountDownValue(mCurrentPlayer, (limitedSteps[mLevelNumber] - attempts));
         }
         mActivity.setAttemptsText(attempts, mCurrentPlayer);
         mGameData.putInt("attempts_player_" + mCurrentPlayer, attempts);

         // The pair is checked first: it counts for the player who made this step, and the last
         // pair wins. Otherwise reaching the limit ends or retires that player's turn.
         int player = mCurrentPlayer;
         checkForMatch();
         if (mGameMode == SocialActivity.LIMITED_STEPS && attempts == limitedSteps[mLevelNumber] && mItemsRemaining > 0) {
            // checkForMatch may have passed the turn on a miss, so the player who used the last
            // step is restored before the loss is applied.
            mCurrentPlayer = player;
            gameLoose();
         }
         mState = EState.TWO_PRESSED;
      } else {
         mState = EState.ONE_PRESSED;
      }
   }

   /**
    * Moves to the next player, wrapping from the last to 1 and skipping retired players, trying at
    * most N seats. With 3 players, current 3 and player 1 retired, it checks 1, then 2, and
    * returns true with 2. It returns false in single player or when every player, current
    * included, is retired.
    */
   private boolean nextPlayer() {
      if (mPlayersNumber > 1) {
         for (int i = 1; i <= mPlayersNumber; i++) {
            if (mCurrentPlayer == mPlayersNumber) {
               mCurrentPlayer = 1;
            } else {
               mCurrentPlayer++;
            }
            if (!mGameData.getBoolean("retired_player_" + mCurrentPlayer)) {
               mActivity.nextPlayer(mCurrentPlayer);
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Called twice per pair. From onePressed (ONE_PRESSED), a match removes both cards and updates
    * the counters, while a miss passes the turn. From buttonPressed (TWO_PRESSED), a miss hides
    * both cards and settles the streak bonus. Both mButtonOne and mButtonTwo must already hold
    * valid positions.
    */
   private void checkForMatch() {
      T buttonOnePayload = mLetters.get(mButtonOne);
      T buttonTwoPayload = mLetters.get(mButtonTwo);
      if (buttonOnePayload.equals(buttonTwoPayload)) {
         if (mState == EState.ONE_PRESSED) {
            playArp();
            removeButton(mButtonOne);
            removeButton(mButtonTwo);

            // Each matched pair removes two items; reaching 0 triggers the win branch below.
            mItemsRemaining -= 2;
            matchOrder++;
            int openedCards = mGameData.getInt("opened_cards_player_" + mCurrentPlayer, 0);
            openedCards++;
            mGameData.putInt("opened_cards_player_" + mCurrentPlayer, openedCards);
            mGameData.putInt("items_remaining", mItemsRemaining);

            if (mGameMode == SocialActivity.LIMITED_STEPS && mPlayersNumber > 1) {
               int[] limitedSteps = mContext.getResources().getIntArray(R.array.limited_steps_entries);
               mActivity.setCountDownValue(mCurrentPlayer, limitedSteps[mLevelNumber] - mGameData.getInt("attempts_player_"+mCurrentPlayer, 0));
            }

            mActivity.setPairsText(openedCards, mCurrentPlayer);
         }
      } else {
         if (mState == EState.TWO_PRESSED) { // There was no match; flip back both images
            hideButton(mButtonOne);
            hideButton(mButtonTwo);
         }
      }
      if (!buttonOnePayload.equals(buttonTwoPayload)) {
         if (mState != EState.ONE_PRESSED) {
            // matchOrder counts consecutive matches. A miss after a single match adds nothing,
            // while longer streaks go to the bonus of the player who made them in full: three
            // matches then a miss add 3.
            if (matchOrder == 1) { // miss single card
               matchOrder = 0;
            } else {
               bonusCount = mGameData.getInt("bonus_player_" + mPrevPlayer, 0) + matchOrder;
               mGameData.putInt("bonus_player_" + mPrevPlayer, bonusCount);
               matchOrder = 0;
            }
         }
         if (mState == EState.ONE_PRESSED) {
            // Recorded before the turn moves, so the later TWO_PRESSED pass credits the streak to
            // this player rather than the new one.
            mPrevPlayer = mCurrentPlayer;
            nextPlayer();
            playSequence();
         }
      }
      if (mItemsRemaining == 0) {
         // We've matched everything, game over!
         bonusCount = mGameData.getInt("bonus_player_" + mCurrentPlayer, 0) + matchOrder;
         mGameData.putInt("bonus_player_" + mCurrentPlayer, bonusCount);

         final SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
         final String[] gameModeArray = mContext.getResources().getStringArray(R.array.game_mode_entries);
         // Progress is kept per game mode name; the defaults mean no level opened beyond the first
         // (0) and none completed (-1).
         final int openedLevels = sharedPref.getInt(gameModeArray[mGameMode]+"_openedLevels", 0);
         final int completedLevels = sharedPref.getInt(gameModeArray[mGameMode]+"_completedLevels", -1);

         // Values are read now, and the saves plus the dialog follow one second later so the last
         // pair can be seen.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               // save last completed level
               if (mLevelNumber > completedLevels) {
                  SharedPreferences.Editor editor = sharedPref.edit();
                  editor.putInt(gameModeArray[mGameMode]+"_completedLevels", mLevelNumber);
                  editor.apply();
               }
               // open next levels
               if (mLevelNumber+1 > openedLevels) {
                  int lastOpenedLevel = 0;
                  // Level 11 keeps itself as the highest opened level instead of opening level 12.
                  if (mLevelNumber == 11) {
                     lastOpenedLevel = mLevelNumber;
                  } else {
                     lastOpenedLevel = mLevelNumber + 1;
                  }
                  SharedPreferences.Editor editor = sharedPref.edit();
                  editor.putInt(gameModeArray[mGameMode]+"_openedLevels", lastOpenedLevel);
                  editor.apply();
               }
               gameWin();
            }
         }, 1000);
      }
   }

   /**
    * Ticks every second on the current player's stored time, so each player keeps a separate clock
    * that runs only during their turn. Call pauseStopWatch before starting again, because the
    * handler fields are overwritten here.
    */
   public void startStopWatch() {
      handlerStopWatch = new Handler();
      runnableStopWatch = new Runnable() {
         @Override
         public void run() {
            int minutes = 0, seconds = 0;
            int totalSeconds = mGameData.getInt("time_player_" + mCurrentPlayer);

            if (totalSeconds >= 60) {
               minutes = totalSeconds / 60;
               seconds = totalSeconds % 60;
            } else {
               seconds = totalSeconds;
            }
            switch (mGameMode) {
               case SocialActivity.TIME_CHALLENGE:
                  // count down
                  seconds--;
                  if (minutes >= 1 && seconds < 0) {
                     minutes--;
                     seconds = 59;
                  }
                  mActivity.setStopWatchText(mCurrentPlayer, minutes, seconds);
                  mGameData.putInt("time_player_" + mCurrentPlayer, minutes * 60 + seconds);

                  if (minutes == 0 && seconds == 0) {
                     // time is up: the current player loses unless the game is being won
                     if ((mItemsRemaining == 2) || (mItemsRemaining == 0)) {
                        // pause for game win conditions
                        pauseStopWatch();
                     } else {
                        gameLoose();
                     }
                  }
                  break;
               default:
                  // count up
                  minutes = ++seconds == 60 ? minutes+1 : minutes;
                  seconds = seconds == 60 ? 0 : seconds;

                  mActivity.setStopWatchText(mCurrentPlayer, minutes, seconds);
                  mGameData.putInt("time_player_" + mCurrentPlayer, minutes * 60 + seconds);
                  break;
            }
            // pauseStopWatch nulls the handler, so a tick already running does not schedule
            // another.
            if (handlerStopWatch != null) {
               handlerStopWatch.postDelayed(this, 1000);
            }
         }
      };
      // count down
      if (mGameMode == SocialActivity.TIME_CHALLENGE) {
         handlerCountDown = new Handler();
         runnableCountDown = new Runnable() {
            @Override
            public void run() {
               int seconds = mGameData.getInt("time_player_" + mCurrentPlayer);
               // Posted immediately, it shows the remaining time minus one, the value the next
               // stopwatch tick will store.
               mActivity.setCountDownValue(mCurrentPlayer, seconds-1);
               if (handlerCountDown != null) {
                  handlerCountDown.postDelayed(this, 1000);
               }
            }
         };
         handlerCountDown.post(runnableCountDown);
      }

      handlerStopWatch.postDelayed(runnableStopWatch, 1000);
   }

   /**
    * Drops pending ticks and both runnables; time stays in the Bundle, so startStopWatch resumes
    * from it.
    */
   public void pauseStopWatch() {
      if (handlerStopWatch != null) {
         handlerStopWatch.removeCallbacks(runnableStopWatch);
         runnableStopWatch = null;
         handlerStopWatch = null;
      }
      if (handlerCountDown != null) {
         handlerCountDown.removeCallbacks(runnableCountDown);
         handlerCountDown = null;
         runnableCountDown = null;
      }
   }

   /**
    * Time challenge starts every player at the level's seconds; other modes start at 0 and count
    * up. Limited steps sizes the countdown view by the level's step limit.
    */
   public void initStopWatch() {

      int[] timeChallengeTime = mContext.getResources().getIntArray(R.array.time_challenge_entries);
      int[] limitedSteps = mContext.getResources().getIntArray(R.array.limited_steps_entries);
      int countdownTime = 0;

      if (mGameMode == SocialActivity.TIME_CHALLENGE || mGameMode == SocialActivity.LIMITED_STEPS) {
         if (mGameMode == SocialActivity.TIME_CHALLENGE) {
            countdownTime = timeChallengeTime[mLevelNumber];
         }
         mActivity.initCountDownView( mGameMode == SocialActivity.TIME_CHALLENGE ? countdownTime : limitedSteps[mLevelNumber] );
      }
      for (int i = 1; i <= mPlayersNumber; i++) {
         mGameData.putInt("time_player_" + i, countdownTime);
      }
   }

    /**
     * All players start with the same time, so player 1's value is shown for everyone. In a
     * replay, the limited-steps countdown is not reset.
     */
    public void initGameInfo() {
      int minutes = 0, seconds = 0;

      initStopWatch();

      int totalSeconds = mGameData.getInt("time_player_" + 1);
      if (totalSeconds >= 60) {
         minutes = totalSeconds / 60;
         seconds = totalSeconds % 60;
      } else {
         seconds = totalSeconds;
      }
      int[] limitedSteps = mContext.getResources().getIntArray(R.array.limited_steps_entries);

      for (int i = 1; i <= mPlayersNumber; i++) {
            mActivity.setStopWatchText(i, minutes, seconds);
            mActivity.setAttemptsText(0, i);
            mActivity.setPairsText(0, i);
      }
      if (mGameMode == SocialActivity.TIME_CHALLENGE) {
         mActivity.setCountDownValue(1, minutes * 60 + seconds);
      }
      if (mGameMode == SocialActivity.LIMITED_STEPS && !mActivity.isReplay()) {
         mActivity.setCountDownValue(1, limitedSteps[mLevelNumber]);
      }
    }

   private void revealButton(int pBtn) {
      mActivity.revealButton(pBtn);
   }

   private void hideButton(int pBtn) {
      mActivity.hideButton(pBtn);
   }

   private void removeButton(int pBtn) {
      mActivity.removeButton(pBtn);
   }

   private void  gameWin() {
      // Code 2 for multiplayer, 0 for single player.
      mActivity.showGameOverDialog(mPlayersNumber > 1 ? 2 : 0);
   }

   /**
    * One player loses outright. With several players, the current one is retired and play moves
    * on, and the game ends only when nextPlayer finds no active player.
    */
   private void gameLoose() {
      if (mPlayersNumber == 1) {
         mActivity.gameLoose();
      } else if (mPlayersNumber > 1) {
         mGameData.putBoolean("retired_player_" + mCurrentPlayer, true);
         mActivity.retirePlayer(mCurrentPlayer);
         if (!nextPlayer()) {
            mActivity.gameLoose();
         }
      }
   }

   private void firstTouch() {
      mActivity.onFirstTouch();
   }

   /**
    * Player numbers are 1-based, and button positions index the item list given to the
    * constructor.
    */
   public interface IMemoryGameManagerListener {
      boolean isReplay();
      void nextPlayer(int player);
      void retirePlayer(int player);
      void gameLoose();
      void initCountDownView(int maxValue);
      void setStopWatchText(int player, int minutes, int seconds);
      void setCountDownValue(int player, int seconds);
      void setAttemptsText(int attemptsCount, int player);
      void setPairsText(int pairsCount, int player);
      void revealButton(int pBtn);
      void hideButton(int pBtn);
      void removeButton(int pBtn);
      void showGameOverDialog(int finishedCode);
      void onFirstTouch();
   }
}
