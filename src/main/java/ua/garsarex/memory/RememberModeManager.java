/*
 * Runs one level of a remember-the-cards game. Each round fills a grid in which some cells share
 * one id, shows it and then hides it. The player's presses are counted against two budgets: the
 * cards still to find in the round, and the wrong tries for the whole level. The constructor reads
 * grid size, level, mode and player count from the game Bundle and builds round 0. After that,
 * actionsBtn scores each press, rePreviewCards rebuilds the grid between rounds, and nextPlayer
 * hands the level to the next player. Timers run on Handlers, every screen change goes through the
 * IAttentionModeManagerListener callbacks, and the Bundle holds each player's clock, attempts and
 * retired flag.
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

public class RememberModeManager<T> {
    public List<Integer> cardsIndexList;
    /**
     * Index of the current round in this level's gameCardsNum row. It runs from 0 to cardsCounter,
     * and reaching cardsCounter + 1 means the level is done.
     */
    public int counter;
    /**
     * The numbers 1 to 50 in shuffled order, from which each round draws its id.
     */
    public List<Integer> mResArrayList;
    /**
     * One entry per grid cell: the round's id for cells to find, 0 for the rest. actionsBtn
     * indexes it by the Integer value held in mLetters at the pressed position.
     */
    public List<Integer> mResArrayListSelection;
    SharedPreferences sharedPref;
    private Handler handlerStopWatch;
    private Runnable runnableStopWatch;
    private final List<T> mLetters;
    private Bundle mGameData;
    private Handler handlerCountDown;
    private Runnable runnableCountDown;
    private final int mCols;
    private final int mRows;
    /**
     * Cards still to find in the current round.
     */
    private int mRightStepsRemaining;
    /**
     * Wrong presses left for the current player across all rounds of the level; it is reset only
     * when play passes to another player.
     */
    private int mWrongStepsRemaining;
    private int mLevelNumber;
    private int mGameMode;
    private int mPlayersNumber;
    /**
     * Players are numbered from 1, matching the time_player_, attempts_player_ and retired_player_
     * Bundle keys.
     */
    private int mCurrentPlayer = 1;
    /**
     * One row per level, 12 in all, so level_number must be 0 to 11. Each row lists how many cards
     * to find in successive rounds; level 0 has three rounds of 2, 3 and 4 cards.
     */
    private List<Integer[]> gameCardsNum;
    private int mItemsRemaining;
    private final IAttentionModeManagerListener mActivity;
    private Context mContext;
    /**
     * Grid positions pressed in the current round, in press order and with duplicates kept;
     * rePreviewCards hides them and clears the list.
     */
    private List<Integer> resCounter;
    /**
     * Index of the last round in this level's row, for example 2 for level 0.
     */
    private int cardsCounter;
    /**
     * Per-level preview time in milliseconds before the cards are hidden.
     */
    private int[] delayedCards;
    /**
     * Per-level number of wrong presses allowed.
     */
    private int[] levelTries;
    /**
     * Id placed in the cells to find for the current round; it is replaced each time
     * getResListRememberAllMode runs.
     */
    private int mResId;
    // Set while the game is paused: a preview that ends then leaves the stopwatch to the resume.
    public boolean mPaused;

    /**
     * Sound indexes played in order by playSequence, one for each correct press that does not end
     * a round.
     */
    private int[] soundSequenceID = new int[]{0,1,0,2,0,3,2,0,4,3,4,5,4,6,5,4};
    private int sequenceIndex = 0;
    private int sequenceDirection = 0;

    public RememberModeManager(final Context context, final List<T> pLetters,
                               final IAttentionModeManagerListener pActivity,
                               final Bundle pGameData) {
        mContext = context;
        mLetters = pLetters;
        mItemsRemaining = pLetters.size();
        mActivity = pActivity;
        mGameData = pGameData;
        mCols = mGameData.getInt("columns");
        mRows = mGameData.getInt("rows");
        mLevelNumber = mGameData.getInt("level_number");
        mGameMode = mGameData.getInt("game_mode");
        mPlayersNumber = mGameData.getInt("players_number");


        gameCardsNum = new ArrayList<Integer[]>();
        gameCardsNum.add(new Integer[]{2,3,4});
        gameCardsNum.add(new Integer[]{4,5,6});
        gameCardsNum.add(new Integer[]{4,5,6});
        gameCardsNum.add(new Integer[]{4,5,6});
        gameCardsNum.add(new Integer[]{5,6,7,8});
        gameCardsNum.add(new Integer[]{5,6,7,8});
        gameCardsNum.add(new Integer[]{5,6,7,8});
        gameCardsNum.add(new Integer[]{6,7,8,9});
        gameCardsNum.add(new Integer[]{6,7,8,9,10});
        gameCardsNum.add(new Integer[]{6,7,8,9,10});
        gameCardsNum.add(new Integer[]{7,8,9,10,11});
        gameCardsNum.add(new Integer[]{8,9,10,11,12});

        delayedCards = mContext.getResources().getIntArray(R.array.delayedHideCards);

        levelTries = mContext.getResources().getIntArray(R.array.Remember_all_tries);

        cardsCounter = gameCardsNum.get(mLevelNumber).length-1;

        counter = 0;

        mResArrayList = getResArrayList();

        // mResArrayList must be filled first, because the selection draws its id from it and takes
        // its size from counter.
        mResArrayListSelection = getResListRememberAllMode(mCols * mRows);

        mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];

        mWrongStepsRemaining = levelTries[mLevelNumber];

        resCounter = new ArrayList<Integer>();

        initGameInfo();
    }

    /**
     * Zeroes the time_player_ entry of players 1 to mPlayersNumber; the stopwatch continues
     * counting from these Bundle values.
     */
    public void initStopWatch() {
        int time = 0;

        for (int i = 1; i <= mPlayersNumber; i++) {
            mGameData.putInt("time_player_" + i, time);
        }
    }

    /**
     * Plays sounds 7, 8 and 9 in turn across calls and across games, since the turn is kept in
     * shared preferences. A stored 2 plays sound 9 and stores 3, which the next call reduces to 0
     * and so plays sound 7.
     */
    void playArp() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int i = sharedPref.getInt("note_number",0);
        i = i%3;
        SoundApp.getAppInstance().getSoundManager().playSound(7 + i);
        i++;
        sharedPref.edit().putInt("note_number",i).apply();
    }

    // Walks the note sequence forward, then back, then forward again
    void playSequence() {
        // sequenceIndex stays in 0..15 and reverses direction at each end, so the order runs ...14, 15, 14...
        // and ...1, 0, 1...
        if(sequenceIndex==15)
            sequenceDirection=1;
        if (sequenceIndex==0)
            sequenceDirection=0;
        sequenceIndex = sequenceIndex%16;
        SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[sequenceIndex]);
        if(sequenceDirection == 0)
            sequenceIndex++;
        else
            sequenceIndex--;
    }

    /**
     * Returns a new list of 1 to 50, shuffled with a Random seeded from the clock.
     */
    public List<Integer> getResArrayList() {

        ArrayList<Integer> resArrayList = new ArrayList<Integer>(50);

        for (int i = 1; i <= 50; i++) {
            resArrayList.add(i);
        }

        Collections.shuffle(resArrayList, new Random(System.currentTimeMillis()));

        return resArrayList;
    }

    /**
     * Picks the round's id from mResArrayList at an index from 1 to 49. It then builds
     * pNumToReturn cells: the first N hold that id and the rest hold 0, where N is this level's
     * count for round counter, and the cells are shuffled. Level 0, round 0 on a 3 by 3 grid gives
     * 9 cells, 2 with the id and 7 zeros. If N is at least pNumToReturn, every cell holds the id.
     */
    public List<Integer> getResListRememberAllMode(int pNumToReturn) {

        List<Integer> attentionItemList = new ArrayList<Integer>(pNumToReturn);

        int rand = new Random().nextInt(49) + 1;
        mResId = mResArrayList.get(rand);

        for (int i = 0; i < pNumToReturn; i++) {

            if (i < gameCardsNum.get(mLevelNumber)[counter])
                attentionItemList.add(mResId);
            else
                attentionItemList.add(0);
        }

        Collections.shuffle(attentionItemList, new Random(System.currentTimeMillis()));

        return attentionItemList;
    }


    public void buttonPressed(int pBtn) {
        actionsBtn(pBtn);
    }


    public int getResId() {
        return mResId;
    }

    /**
     * Returns the attempts stored for the current player. actionsBtn writes them only when that
     * player finishes the level's last round, so the value is 0 before that.
     */
    public int getAttempts() {
        return mGameData.getInt("attempts_player_" + mCurrentPlayer, 0);
    }

    /**
     * Called from the constructor. It zeroes all clocks, so the player 1 time it shows is always
     * 0:00, and it shows the full try budget on every player's display.
     */
    public void initGameInfo() {
        initStopWatch();
        int timerMinutes = 0;

        int timerSeconds = mGameData.getInt("time_player_1");
        if (timerSeconds >= 60) {
            timerMinutes = timerSeconds/60;
            timerSeconds = timerSeconds%60;
        }

        for (int i = 1; i <= mPlayersNumber; i++) {
            mActivity.setStopWatchText(i, timerMinutes, timerSeconds);
            mActivity.setAttemptsText(mWrongStepsRemaining , i);
        }
    }


    public T getItemAtPosition(int pPosition) {
        return mLetters.get(pPosition);
    }


    /**
     * Grid cell count, which is also the length of mResArrayListSelection.
     */
    public int getNumberOfItems() {
        return mCols * mRows;
    }


    /**
     * Scores one press: a cell whose selection entry is 0 costs a wrong try, and any other cell
     * counts as a found card. mLetters must hold Integer values, because the item at pBtn is cast
     * to Integer and used as the index into mResArrayListSelection.
     */
    private void actionsBtn(int pBtn) {

        resCounter.add(pBtn);

        if (mResArrayListSelection.get((Integer) mLetters.get(pBtn)) == 0) {
            mWrongStepsRemaining--;
        } else {
            mRightStepsRemaining--;
        }

        // A note plays only for presses that leave cards to find; the press that ends the round
        // plays the arpeggio below instead.
        if(mRightStepsRemaining >0){
            playSequence();
        }

        revealButton(pBtn);

        // A finished round stops the clock and input. The wrong-try budget is not reset here, so
        // wrong tries carry over into later rounds.
        if (mRightStepsRemaining == 0) {
            deactivateButtons();
            pauseStopWatch();

            counter++;

            // Level 0 has cardsCounter 2. After rounds 0 and 1 the next count is loaded; after
            // round 2, counter becomes 3 and the level is complete.
            if (counter<cardsCounter + 1)
                mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];

            if (counter == cardsCounter + 1) {
                // The tries left are stored as this player's attempts result.
                mGameData.putInt("attempts_player_" + mCurrentPlayer, mWrongStepsRemaining);

                final SharedPreferences sharedPref = mContext.getSharedPreferences("preferences",
                        Context.MODE_PRIVATE);

                final String[] gameModeNames =
                        mContext.getResources().getStringArray(R.array.game_mode_entries);
                // Progress is read now, keyed by the mode's name. openedLevels defaults to 0 and
                // completedLevels to -1, so a first win of level 0 writes completed 0 and opened
                // 1.
                final int openedLevels =
                        sharedPref.getInt(gameModeNames[mGameMode] + "_openedLevels", 0);
                final int completedLevels =
                        sharedPref.getInt(gameModeNames[mGameMode] + "_completedLevels", -1);

                // After one second the progress is saved and play ends or moves on. Each key is
                // written only when this level goes past its stored value, so progress never moves
                // back.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                if (mLevelNumber > completedLevels) {

                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    editor.putInt(gameModeNames[mGameMode] + "_completedLevels",
                                            mLevelNumber);
                                    editor.apply();

                                }

                                if (mLevelNumber + 1 > openedLevels) {

                                    int lastOpenedLevel;
                                    // Level 11 is the last row of gameCardsNum, so no level past
                                    // it is opened.
                                    if (mLevelNumber == 11) {
                                        lastOpenedLevel = mLevelNumber;
                                    } else lastOpenedLevel = mLevelNumber + 1;

                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    editor.putInt(gameModeNames[mGameMode] + "_openedLevels", lastOpenedLevel);
                                    editor.apply();
                                }

                                // A single player wins here; with several players, nextPlayer
                                // shows the dialog once the last player finishes.
                                if (mPlayersNumber == 1) {
                                    gameWin();
                                }

                                nextPlayer();

                            }
                        },
                        1000);
            } else {
                // More rounds remain, so this round's pressed cells are hidden and a new grid is
                // previewed.
                rePreviewCards(resCounter);
            }
            // The arpeggio marks every finished round, including the last.
            playArp();
        } else if(mWrongStepsRemaining == 0){
            gameLoose();
        }

        // After a loss with several players, nextPlayer has already run, so this shows the next
        // player's full budget.
        mActivity.setAttemptsText(mWrongStepsRemaining , mCurrentPlayer);
    }

    public Bundle getGameData() {
        return mGameData;
    }

    /**
     * With several players, the loser is flagged as retired so nextPlayer skips them. Players take
     * their rounds in order, so the last player's retirement ends the game with nextPlayer's finish.
     */
    private void gameLoose() {
        if (mPlayersNumber == 1) {
            mActivity.gameLoose();
        } else if (mPlayersNumber > 1) {
            mGameData.putBoolean("retired_player_" + mCurrentPlayer, true);
            mActivity.retirePlayer(mCurrentPlayer);
            // The next player's clock starts at the end of their preview.
            pauseStopWatch();

            if (!nextPlayer()) {
                mActivity.gameLoose();
            }
        }
    }


    /**
     * Cancels pending ticks of the stopwatch and the countdown and drops both handlers, so a tick
     * already running does not post again. Calling it when nothing is running does nothing.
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
     * Ticks once a second on the calling thread's Looper, adding one second to the current
     * player's Bundle time and showing it. mCurrentPlayer is read on every tick, so the clock
     * follows player changes.
     */
    public void startStopWatch() {
        handlerStopWatch = new Handler();
        runnableStopWatch = new Runnable() {
            @Override
            public void run() {
                int timerMinutes = 0;

                int timerSeconds = mGameData.getInt("time_player_" + mCurrentPlayer);
                if (timerSeconds >= 60) {
                    timerMinutes = timerSeconds / 60;
                    timerSeconds = timerSeconds % 60;
                }
                // Example: a stored 119 gives 1 minute 59 seconds. The increment makes 60 seconds,
                // which rolls over to 2 minutes 0 seconds and is stored as 120.
                timerSeconds++;

                if (timerSeconds==60){
                    timerMinutes++;
                    timerSeconds=0;
                }

                mActivity.setStopWatchText(mCurrentPlayer, timerMinutes, timerSeconds);
                mGameData.putInt("time_player_" + mCurrentPlayer, timerMinutes * 60 + timerSeconds);

                if (handlerStopWatch != null) {
                    handlerStopWatch.postDelayed(this, 1000);
                }
            }
        };
        handlerStopWatch.postDelayed(runnableStopWatch, 1000);
    }


    /**
     * Passes 2 when several players share the game and 0 for a single player.
     */
    private void gameWin() {
        mActivity.showGameOverDialog(
                mPlayersNumber > 1 ? 2 : 0);
    }


    private void revealButton(int pBtn) {
        mActivity.revealButton(pBtn);
    }


    private void hideButton(int pBtn) {
        mActivity.hideButton(pBtn);
    }

    private void populateGridRemember(int pCols,int pRows){
        mActivity.populateGridRemember(pCols,pRows);
    }

    /**
     * Shows cells 0 to colRow - 1, then hides and enables them after the level's preview delay.
     */
    public void previewCards(final int colRow) {
        for (int i = 0; i < colRow; i++) {
            revealButton(i);
        }
        delayedHideCards(colRow);
    }

    /**
     * delayedCards needs one entry per level. The stopwatch starts only after the cards are hidden
     * and activated, and not while the game is paused.
     */
    public void delayedHideCards(final int colRow) {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        for (int i = 0; i < colRow; i++) {
                            hideButton(i);
                            mActivity.activateButton(i);
                        }
                        if (!mPaused)
                            startStopWatch();
                    }
                },
                delayedCards[mLevelNumber]);
    }

    /**
     * Schedules three steps between rounds, timed from this call. At 1 s the pressed cells are
     * hidden and a fresh shuffle and selection are made, sized by the already advanced counter. At
     * 2 s the grid is rebuilt and input is disabled. At 3 s every cell is previewed and the press
     * list is cleared. With an empty list, the 1 s step makes no new selection and the previous
     * one stays.
     */
    public void rePreviewCards(final List<Integer> resArray) {

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        for (int i = 0; i < resArray.size(); i++) {
                            hideButton(resArray.get(i));
                            // The shuffle and selection are remade on each pass; only the result
                            // and mResId from the last pass remain.
                            mResArrayList = getResArrayList();
                            mResArrayListSelection = getResListRememberAllMode(mCols * mRows);
                        }
                    }
                },
                1000);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        populateGridRemember(mCols,mRows);
                        deactivateButtons();
                    }
                },
                2000);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        previewCards(mCols * mRows);
                        // When called from actionsBtn or nextPlayer, resArray is the same list as
                        // resCounter, so it is emptied only after its cells were hidden.
                        resCounter.clear();
                    }
                },
                3000);

    }

    /**
     * Moves to the next player, resetting the round and both budgets, and returns true if that
     * player has not retired. When the current player is the last, it shows the game-over dialog
     * once instead and returns true, as no loss is left to show. Single-player games always return
     * false.
     */
    private boolean nextPlayer() {
        if (mPlayersNumber > 1) {
            for (int i = 1; i <= mPlayersNumber; i++) {
                if (mCurrentPlayer == mPlayersNumber) {
                    gameWin();
                    return true;
                } else {
                    mCurrentPlayer++;
                    // The next player starts the level from round 0 with the full try budget and a
                    // fresh grid.
                    counter = 0;
                    mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];
                    mWrongStepsRemaining = levelTries[mLevelNumber];
                    rePreviewCards(resCounter);
                }
                if (!mGameData.getBoolean("retired_player_" + mCurrentPlayer)) {
                    mActivity.nextPlayer(mCurrentPlayer);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void deactivateButtons() {
        mActivity.deactivateButtons();
    }

    private void activateButtons() {
        mActivity.activateButtons();
    }


    /**
     * Callbacks into the game screen; every change the manager makes to buttons, labels and
     * dialogs goes through them.
     */
    public interface IAttentionModeManagerListener {
        void showGameOverDialog(int pValue);

        void deactivateButtons();

        void activateButtons();

        void setStopWatchText(int pPlayer, int pMinutes, int pSecond);

        void setAttemptsText(int pAttempts, int pPlayer);

        void deactivateButton(int pBtn);

        void activateButton(int pBtn);

        void revealButton(int pBtn);

        void hideButton(int pBtn);

        void populateGridRemember(int pCols,int pRows);

        void nextPlayer(int pPlayer);

        void retirePlayer(int pPlayer);

        void gameLoose();
    }
}
