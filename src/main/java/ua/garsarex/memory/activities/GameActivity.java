/*
 * Runs one memory game. onCreate reads the mode, level, player count, grid size and pack from the
 * launching Intent, sizes the cards to the screen, and builds one player panel per player plus a
 * LockedGridView. It then hands a list of pair numbers to either a RememberModeManager or a
 * GameManager, which drive the screen through the listener callbacks here: turns, texts,
 * countdown, and card reveal, hide and removal. The game ends in showGameOverDialog, which scores
 * players from mGameData and stores the result when finishedCode is 0. Pause, Back and onPause
 * share pauseGame and resumeGame, which keep the stopwatch and sounds in step with mClockRunning.
 */
package ua.garsarex.memory.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ua.garsarex.memory.Analytics;
import ua.garsarex.memory.DatabaseHandler;
import ua.garsarex.memory.GameManager;
import ua.garsarex.memory.R;
import ua.garsarex.memory.RememberModeManager;
import ua.garsarex.memory.ScoreDB;
import ua.garsarex.memory.SoundApp;
import ua.garsarex.memory.adapters.ImageViewAdapter;
import ua.garsarex.memory.animation.InversedCircularClipAnimation;
import ua.garsarex.memory.fragments.GameDialogFragment;
import ua.garsarex.memory.fragments.MessageFragment;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.utils.DataKeys;
import ua.garsarex.memory.utils.Prefs;
import ua.garsarex.memory.widgets.CountDownView;
import ua.garsarex.memory.widgets.ImageCard;
import ua.garsarex.memory.widgets.LockedGridView;
import ua.garsarex.memory.widgets.MaskedRelativeLayout;

/**
 * Game screen: a grid of ImageCards played by GameManager (modes 0, 1, 2 and 4) or
 * RememberModeManager (mode 3), a panel per player, pause and the game-over dialog.
 */
public class GameActivity extends SocialActivity implements GameManager.IMemoryGameManagerListener,
		RememberModeManager.IAttentionModeManagerListener {

	/**
	 * Static copy of the animation speed setting, reloaded from preferences by every onCreate; it
	 * stays 1 until the first one runs.
	 */
	public static float animSpeedFactor = 1f;

	/**
	 * Score tables by game mode.
	 */
	private static final String[] TABLES = { DatabaseHandler.TABLE_SIMPLE, DatabaseHandler.TABLE_TIME,
			DatabaseHandler.TABLE_STEPS, DatabaseHandler.TABLE_REMEMBER, DatabaseHandler.TABLE_ADVENTURE };
	/**
	 * Extra that only replay() sets to true; isReplay() exposes it through the listener interface,
	 * and nextLevel removes it so the next level starts as a fresh game.
	 */
	private static final String REPLAY = "replay";

	private SharedPreferences sharedPref;
	/**
	 * Copy of the launching extras, passed to both managers and every card; showGameOverDialog
	 * reads the per-player counts from it and writes each player's score and coins back into it.
	 */
	private Bundle mGameData;
	private int mGameMode, mLevelNumber, mPlayersNumber, mColumns, mRows;
	private String mPackId;
	/**
	 * Only one manager is created: mAManager when the mode is REMEMBER_ALL, mManager otherwise.
	 * setClock and populateGridRemember choose between them by a null check.
	 */
	private GameManager<Integer> mManager;
	private RememberModeManager<Integer> mAManager;
	/**
	 * Holds one entry per cell. In the GameManager modes the entry is the pair number i / 2, so
	 * each value appears twice before shuffling; in remember mode it is the cell's own index.
	 */
	private final List<Integer> mLetters = new ArrayList<Integer>();
	/**
	 * A card's index here equals its grid position and the pBtn index the managers pass to
	 * revealButton, hideButton and the other card callbacks.
	 */
	private final List<ImageCard<Integer>> mCards = new ArrayList<ImageCard<Integer>>();
	private MaskedRelativeLayout mContainer;
	private LinearLayout mPlayersPanel;
	private LockedGridView mGrid;
	private CountDownView mCountDownView;
	private MessageFragment mPauseFragment;
	private ViewGroup.LayoutParams lpCover;
	/**
	 * mCardSize is a grid cell's side in pixels; mCoverSize is the drawn card, 90% of the cell.
	 */
	private int mCardSize, mCoverSize, mCardColor, mCardsShape, mCornersRounding;
	private boolean mMarkUnknownCards, mHideFoundPairs;
	// True while a manager's stopwatch runs, so resume restarts only a clock that was running.
	private boolean mClockRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// The theme is set before super.onCreate so that the views inflated by setContentView use
		// it.
		setTheme(sharedPref.getInt("appTheme", R.style.DarkTheme));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		Analytics.sendScreenAnalytics(this, R.string.game_screen);
		sManager = SoundApp.getAppInstance().getSoundManager();
		animSpeedFactor = sharedPref.getFloat(Prefs.PREF_ANIM_SPEED_FACTOR, getResources().getDimension(R.dimen.stock_speed_factor));

		// A new Bundle, so puts into mGameData leave the Intent's extras as they were; replay()
		// and nextLevel rebuild the next game from those extras.
		mGameData = new Bundle(getIntent().getExtras());
		mGameMode = mGameData.getInt(DataKeys.GAME_MODE);
		mLevelNumber = mGameData.getInt(DataKeys.LEVEL_NUMBER);
		mPlayersNumber = mGameData.getInt(DataKeys.PLAYERS_NUMBER);
		mColumns = mGameData.getInt(DataKeys.COLUMNS);
		mRows = mGameData.getInt(DataKeys.ROWS);
		// The pack id is the prefix of every card drawable name built in populateGridRemember.
		mPackId = getResources().getStringArray(R.array.packs_id)[mGameData.getInt(DataKeys.THEMES_PACK_INDEX)];

		mCardColor = ColorUtils.getColor(this, Prefs.PREF_COLOR_CARDS);
		mCardsShape = sharedPref.getInt("cardsShape", getResources().getInteger(R.integer.default_card_shape));
		mCornersRounding = sharedPref.getInt("cornersRounding", getResources().getDimensionPixelSize(R.dimen.settings_corners_rounding));
		mMarkUnknownCards = sharedPref.getBoolean("markUnknownCards", getResources().getBoolean(R.bool.mark_unknown_cards));
		mHideFoundPairs = sharedPref.getBoolean(Prefs.PREF_HIDE_PAIRS, getResources().getBoolean(R.bool.hide_found_pairs));

		// The card fits the screen and is at most the "cardSize" setting, stored in dp.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The setting is in dp and is multiplied by density. Example: density 2 and a setting of
		// 60 give a maximum of 120 px.
		float maxCardSize = sharedPref.getFloat("cardSize", getResources().getDimension(R.dimen.max_grid_column_width) / metrics.density) * metrics.density;
		// The cell is the smallest of three sizes. Example: 1080 px wide over 4 columns gives 270;
		// a 1920 px height, less a 320 px reserve, over 5 rows gives 320; with a 120 px maximum,
		// mCardSize is 120.
		mCardSize = (int) Math.min(maxCardSize, Math.min(metrics.widthPixels / mColumns,
				(metrics.heightPixels - getResources().getDimension(R.dimen.game_reserved_height)) / mRows));
		// Integer arithmetic: a 120 px cell gives a 108 px cover, and the 12 px left over becomes
		// the grid's item padding below.
		mCoverSize = mCardSize * 9 / 10;
		lpCover = new ViewGroup.LayoutParams(mCoverSize, mCoverSize);

		mContainer = (MaskedRelativeLayout) findViewById(R.id.game_activity_container);
		mContainer.setBackgroundColor(ColorUtils.getColor(this, Prefs.PREF_COLOR_BG));
		mPlayersPanel = (LinearLayout) findViewById(R.id.players_panel);
		// Inflates one game_player layout per player, so child i - 1 of the panel belongs to
		// player i, as playerText expects.
		for (int i = 1; i <= mPlayersNumber; i++) {
			getLayoutInflater().inflate(R.layout.game_player, mPlayersPanel);
			playerText(i, R.id.player_name).setText(getString(R.string.game_player, i));
		}
		// Starts with player 1 highlighted and every other panel dimmed.
		nextPlayer(1);

		mGrid = new LockedGridView(this);
		mGrid.setId(R.id.game_grid);
		mGrid.setNumColumns(mColumns);
		mGrid.setColumnWidth(mCardSize);
		mGrid.setStretchMode(GridView.NO_STRETCH);
		mGrid.setScrollingEnabled(false);
		mGrid.setItemsShape(mCardsShape);
		mGrid.setItemsPadding(mCardSize - mCoverSize);
		mGrid.setSelector(android.R.color.transparent);
		mGrid.setClipChildren(false);
		// The grid is exactly columns × cell size, so cells of fixed width with NO_STRETCH fill it
		// without gaps or scrolling.
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(mColumns * mCardSize, mRows * mCardSize);
		gridParams.addRule(RelativeLayout.BELOW, R.id.players_panel);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mContainer.addView(mGrid, gridParams);

		// The list comes first, then the manager (which calls back at once), then the cards.
		for (int i = 0; i < mColumns * mRows; i++) {
			// Example for 4 cells: the GameManager modes get 0,0,1,1, shuffled below; remember
			// mode gets 0,1,2,3 unshuffled.
			mLetters.add(mGameMode == REMEMBER_ALL ? i : i / 2);
		}
		if (mGameMode == REMEMBER_ALL) {
			mAManager = new RememberModeManager<Integer>(this, mLetters, this, mGameData);
			// In remember mode the cards are built, then deactivated, and only then does the
			// preview of all cells start.
			populateGridRemember(mColumns, mRows);
			deactivateButtons();
			mAManager.previewCards(mColumns * mRows);
		} else {
			Collections.shuffle(mLetters);
			mManager = new GameManager<Integer>(this, mLetters, this, mGameData);
			populateGridRemember(mColumns, mRows);
			// Once the grid is laid out, the highlighter loops on the first card until the first touch.
			mGrid.post(new Runnable() {
				@Override
				public void run() {
					cardsSplashAnimator = newHighlighter(mCards.get(0), mCardColor, 1);
				}
			});
		}
	}

	/**
	 * Builds a card a cell: a GameManager card shows the picture its pair number picks from the
	 * manager's list; a remember card shows the round's picture or none.
	 */
	@Override
	public void populateGridRemember(int pCols, int pRows) {
		// Clearing first means a repeated call replaces the cards instead of appending a second
		// set.
		mCards.clear();
		for (int i = 0; i < pCols * pRows; i++) {
			// The picture number comes from the active manager's list, indexed by the cell's entry
			// in mLetters; a picture of 0 gets no drawable.
			int picture = mAManager != null ? mAManager.mResArrayListSelection.get(mLetters.get(i))
					: mManager.mResArrayList.get(mLetters.get(i));
			// The drawable is looked up by name at run time, as pack id + "_" + picture number;
			// getIdentifier returns 0 when no such drawable exists.
			int drawableId = picture == 0 ? 0 : getResources().getIdentifier(mPackId + "_" + picture, "drawable", getPackageName());
			// Each card receives both managers, one of them null, together with the shared cover
			// layout params.
			ImageCard<Integer> card = new ImageCard<Integer>(this, i, mManager, mCoverSize, drawableId, mCardColor, mCardsShape,
					mCornersRounding, mAManager, mMarkUnknownCards, picture, mGameData, null, sharedPref, lpCover, mHideFoundPairs);
			card.setLayoutParams(new AbsListView.LayoutParams(mCardSize, mCardSize));
			mCards.add(card);
		}
		mGrid.setAdapter(new ImageViewAdapter(mCards));
	}

	public static String formatTime(int seconds) {
		// Example: 125 seconds gives "2:05"; the seconds are zero-padded and the minutes are not.
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	private TextView playerText(int player, int id) {
		// Players are numbered from 1, and panel children from 0.
		return (TextView) mPlayersPanel.getChildAt(player - 1).findViewById(id);
	}

	private void setClock(boolean running) {
		if (mManager != null) {
			if (running)
				mManager.startStopWatch();
			else
				mManager.pauseStopWatch();
		} else if (running) {
			mAManager.startStopWatch();
		} else {
			mAManager.pauseStopWatch();
		}
	}

	@Override
	public boolean isReplay() {
		return getIntent().getBooleanExtra(REPLAY, false);
	}

	@Override
	public void nextPlayer(int player) {
		for (int i = 0; i < mPlayersPanel.getChildCount(); i++) {
			// Example: with 3 players and player 2's turn, panel 1 is fully opaque and panels 0
			// and 2 are at 40% alpha.
			mPlayersPanel.getChildAt(i).setAlpha(i == player - 1 ? 1f : 0.4f);
		}
	}

	@Override
	public void retirePlayer(int player) {
		ViewGroup panel = (ViewGroup) mPlayersPanel.getChildAt(player - 1);
		for (int i = 0; i < panel.getChildCount(); i++) {
			TextView text = (TextView) panel.getChildAt(i);
			// Strikes through every text of the retired player's panel and ORs the flag in, so
			// other paint flags stay. Each child of the panel is cast to TextView.
			text.setPaintFlags(text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	@Override
	public void initCountDownView(int maxValue) {
		mCountDownView = new CountDownView(this, maxValue, mCardColor, mGameMode);
		// Index 0 places the countdown behind the grid and the panels, stretched over the whole
		// container.
		mContainer.addView(mCountDownView, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// A replayed game gets no first value from the manager: start full.
		mCountDownView.setValue(maxValue, false, 0);
	}

	@Override
	public void setCountDownValue(int player, int value) {
		// The player argument is ignored: one countdown view is shared by all players.
		mCountDownView.setValue(value, true, 0);
	}

	@Override
	public void setStopWatchText(int player, int minutes, int seconds) {
		// Converts back to total seconds for formatTime: 2 minutes 5 seconds gives 125, shown as
		// "2:05".
		playerText(player, R.id.player_time).setText(formatTime(minutes * 60 + seconds));
	}

	@Override
	public void setAttemptsText(int attemptsCount, int player) {
		playerText(player, R.id.player_attempts).setText(getString(R.string.game_attempts, attemptsCount));
	}

	@Override
	public void setPairsText(int pairsCount, int player) {
		playerText(player, R.id.player_pairs).setText(getString(R.string.game_pairs, pairsCount));
	}

	@Override
	public void revealButton(int pBtn) {
		mCards.get(pBtn).revealButton();
	}

	@Override
	public void hideButton(int pBtn) {
		mCards.get(pBtn).hideButton();
	}

	@Override
	public void removeButton(int pBtn) {
		mCards.get(pBtn).removeButton();
	}

	/**
	 * Remember mode activates the cards as a round's preview ends and its stopwatch starts.
	 */
	@Override
	public void activateButton(int pBtn) {
		// Setting the flag here means a pause during a remember round restarts the clock on
		// resume.
		mClockRunning = true;
		mCards.get(pBtn).activateButton();
	}

	@Override
	public void deactivateButton(int pBtn) {
		mCards.get(pBtn).deactivateButton();
	}

	@Override
	public void activateButtons() {
		for (int i = 0; i < mCards.size(); i++) {
			activateButton(i);
		}
	}

	/**
	 * Remember mode deactivates the cards as a round ends and its stopwatch stops.
	 */
	@Override
	public void deactivateButtons() {
		// onCreate and showGameOverDialog also call this, so the flag is false during the preview
		// and after the game ends.
		mClockRunning = false;
		for (int i = 0; i < mCards.size(); i++) {
			deactivateButton(i);
		}
	}

	@Override
	public void onFirstTouch() {
		cancelCardHighlighter();
		mClockRunning = true;
		// In the GameManager modes the clock first starts on the first touch, not when the screen
		// opens.
		setClock(true);
	}

	@Override
	public void gameLoose() {
		// Code 1 means a loss: every player scores 0 and no result is stored.
		showGameOverDialog(1);
	}

	/**
	 * Scores every player, keeps a single-player win (best three, totals, coins, stars,
	 * leaderboard) and shows the GameDialogFragment. Only the first call of a game acts.
	 */
	@Override
	public void showGameOverDialog(int finishedCode) {
		// gameDialogFragment is set below and never cleared here, so later calls in the same game
		// do nothing.
		if (gameDialogFragment != null)
			return;
		setClock(false);
		deactivateButtons();
		for (ImageCard<Integer> card : mCards) {
			card.forceRemoveButton();
		}
		for (int p = 1; p <= mPlayersNumber; p++) {
			int score;
			// Worked scores: remember mode at level 2 with 4 attempts gives 10 × 3 + 5 × 4 = 50;
			// other modes with 6 opened cards and 2 bonuses give 60 + 10 = 70. Coins are score /
			// 10, so 70 gives 7 and 75 would also give 7.
			if (finishedCode == 1 || (mGameMode == REMEMBER_ALL && mGameData.getBoolean(DataKeys.RETIRED_PLAYER + p)))
				score = 0;
			else if (mGameMode == REMEMBER_ALL)
				score = 10 * (mLevelNumber + 1) + 5 * mGameData.getInt(DataKeys.ATTEMPTS_PLAYER + p);
			else
				score = 10 * mGameData.getInt(DataKeys.OPENED_CARDS_PLAYER + p) + 5 * mGameData.getInt(DataKeys.BONUS_PLAYER + p);
			mGameData.putInt(DataKeys.SCORE_PLAYER + p, score);
			mGameData.putInt(DataKeys.COINS_PLAYER + p, score / 10);
		}

		List<ScoreDB> bestScores = null;
		// Only a win, code 0, is stored, and only player 1's score, attempts and time are used,
		// whatever the player count.
		if (finishedCode == 0) {
			int score = mGameData.getInt(DataKeys.SCORE_PLAYER + 1);
			int attempts = mGameData.getInt(DataKeys.ATTEMPTS_PLAYER + 1);
			DatabaseHandler db = new DatabaseHandler(this);
			// Adds this result to the mode's score table, then reads the level's score list back
			// for the dialog.
			db.makeScoreList(mLevelNumber, score, formatTime(mGameData.getInt(DataKeys.TIME_PLAYER + 1)), attempts, TABLES[mGameMode]);
			bestScores = db.getAllLevelScores(mLevelNumber, TABLES[mGameMode]);

			String scoreKey = Prefs.GAME_MODE_PREF_NAMES[mGameMode];
			SharedPreferences.Editor editor = sharedPref.edit();
			// The mode's running total and the coin balance both grow by this game's score and
			// coins.
			editor.putInt(scoreKey, sharedPref.getInt(scoreKey, 0) + score);
			editor.putInt(Prefs.PREF_COINS, sharedPref.getInt(Prefs.PREF_COINS, 0) + score / 10);
			if (mGameMode == ADVENTURE) {
				int pairs = mColumns * mRows / 2;
				// Stars from attempts against pairs. Example: a 4×4 grid has 8 pairs, so up to 16
				// attempts earn 3 stars, up to 24 earn 2, and more earn 1; Math.max keeps the best
				// result ever earned.
				int stars = attempts <= 2 * pairs ? 3 : attempts <= 3 * pairs ? 2 : 1;
				String starsKey = Prefs.PREF_ADVENTURE_LEVELS + mLevelNumber;
				editor.putInt(starsKey, Math.max(stars, sharedPref.getInt(starsKey, 0)));
			}
			editor.apply();
			if (GOOGLE_SERVICES_ON)
				addScoreToLeaderboard();
		}

		String modeName = getResources().getStringArray(R.array.game_mode_entries)[mGameMode];
		// The progress key is built from the mode's display name; the dialog offers the next level
		// when the opened count has reached mLevelNumber + 1.
		boolean nextLevelOpened = sharedPref.getInt(modeName + "_openedLevels", 0) >= mLevelNumber + 1;
		gameDialogFragment = GameDialogFragment.newInstance(this, finishedCode, mGameData, bestScores, nextLevelOpened);
		gameDialogFragment.show();
	}

	/**
	 * Stops clocks and sounds and asks to resume or quit.
	 */
	private void pauseGame() {
		// Ignores a second pause, any pause over the game-over dialog, and the onPause that comes
		// while the activity finishes.
		if (mPauseFragment != null || gameDialogFragment != null || isFinishing())
			return;
		setClock(false);
		if (mAManager != null)
			mAManager.mPaused = true;
		if (sManager != null)
			sManager.pauseSound();
		mPauseFragment = MessageFragment.newInstance(this, R.string.game_pause, R.layout.dialog_sound_button)
				.setPositiveLabel(R.string.game_resume)
				.setNegativeLabel(R.string.game_quit)
				.setClickListener(new MessageFragment.IMessageButtonsClickListener() {

					@Override
					public void onPositiveClick(MessageFragment fragment) {
						resumeGame();
					}

					@Override
					public void onNegativeClick(MessageFragment fragment) {
						// The dialog is removed before the closing animation starts.
						fragment.remove();
						leaveGame();
					}

					@Override
					public void onNeutralClick(MessageFragment fragment) {
					}
				});
		mPauseFragment.show();
	}

	private void resumeGame() {
		// Clearing the field lets pauseGame show the dialog again later.
		mPauseFragment.remove();
		mPauseFragment = null;
		if (mAManager != null)
			mAManager.mPaused = false;
		// A clock that was not running stays stopped: before the first touch, during a remember
		// preview, or after a round ends.
		if (mClockRunning)
			setClock(true);
		if (sManager != null)
			sManager.resumeSound();
	}

	public void replay() {
		// Relaunches with the same extras plus REPLAY, so the same level, mode and pack are played
		// again.
		startActivity(new Intent(getIntent()).putExtra(REPLAY, true));
		finish();
	}

	public void nextLevel() {
		// Built from the Intent's extras, which this game never altered. Example: finishing level
		// 2 starts level 3 with the columns and rows at index 3 of the resource arrays.
		Bundle gameData = getIntent().getExtras();
		gameData.remove(REPLAY);
		gameData.putInt(DataKeys.LEVEL_NUMBER, mLevelNumber + 1);
		gameData.putInt(DataKeys.COLUMNS, getResources().getIntArray(R.array.columns)[mLevelNumber + 1]);
		gameData.putInt(DataKeys.ROWS, getResources().getIntArray(R.array.rows)[mLevelNumber + 1]);
		startActivity(new Intent(this, GameActivity.class).putExtras(gameData));
		finish();
	}

	/**
	 * Closes the game screen in a shrinking circle; the animation's end finishes the activity.
	 */
	public void leaveGame() {
		InversedCircularClipAnimation animation = new InversedCircularClipAnimation(mContainer);
		animation.addView(mContainer, mContainer);
		// The circle is centred on the container and starts from its full size.
		animation.mCircleX = mContainer.getWidth() / 2;
		animation.mCircleY = mContainer.getHeight() / 2;
		animation.start(false, 0, 0, mContainer.getWidth(), mContainer.getHeight(), null);
	}

	@Override
	public void onBackPressed() {
		// Back order: the game-over dialog leaves the game, an open pause dialog resumes play, and
		// otherwise the game pauses.
		if (gameDialogFragment != null) {
			gameDialogFragment.remove();
			leaveGame();
		} else if (mPauseFragment != null) {
			resumeGame();
		} else {
			pauseGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses the game, so the clock and sounds stop while it is hidden.
		pauseGame();
	}
}
