package ua.garsarex.memory.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ua.garsarex.memory.R;
import ua.garsarex.memory.ScoreDB;
import ua.garsarex.memory.activities.GameActivity;
import ua.garsarex.memory.utils.DataKeys;

/**
 * Game-over panel built on MessageFragment: win (0), loss (1) or multiplayer finish (2) with each
 * player's results, the level's best scores after a single-player win, and replay, next level and
 * menu buttons.
 */
public class GameDialogFragment extends MessageFragment {

	private static final String ARG_MESSAGE = "message";
	private static final int[] TITLES = { R.string.game_win, R.string.game_loss, R.string.game_finish };

	/**
	 * @param gameData the game Bundle with each player's time, attempts, pairs, bonus, score and coins
	 * @param bestScores the level's best scores, or null when none are shown
	 * @param nextLevelOpened shows the next level button
	 */
	public static GameDialogFragment newInstance(final GameActivity gameActivity, int dialogType,
			final Bundle gameData, List<ScoreDB> bestScores, boolean nextLevelOpened) {

		final GameDialogFragment fragment = new GameDialogFragment();
		Resources res = gameActivity.getResources();
		int playersNumber = gameData.getInt(DataKeys.PLAYERS_NUMBER);

		// A multiplayer finish ranks the players by pairs, then by score.
		List<Integer> players = new ArrayList<Integer>();
		for (int i = 1; i <= playersNumber; i++) {
			players.add(i);
		}
		if (dialogType == 2) {
			Collections.sort(players, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					int byPairs = gameData.getInt(DataKeys.OPENED_CARDS_PLAYER + b) - gameData.getInt(DataKeys.OPENED_CARDS_PLAYER + a);
					return byPairs != 0 ? byPairs : gameData.getInt(DataKeys.SCORE_PLAYER + b) - gameData.getInt(DataKeys.SCORE_PLAYER + a);
				}
			});
		}

		StringBuilder message = new StringBuilder();
		for (int i = 0; i < players.size(); i++) {
			int player = players.get(i);
			if (playersNumber > 1) {
				message.append("<b>").append(dialogType == 2 ? (i + 1) + ". " : "")
						.append(res.getString(R.string.game_player, player)).append("</b><br>");
			}
			message.append(res.getString(R.string.game_result,
					GameActivity.formatTime(gameData.getInt(DataKeys.TIME_PLAYER + player)),
					gameData.getInt(DataKeys.ATTEMPTS_PLAYER + player),
					gameData.getInt(DataKeys.OPENED_CARDS_PLAYER + player),
					gameData.getInt(DataKeys.BONUS_PLAYER + player),
					gameData.getInt(DataKeys.SCORE_PLAYER + player),
					gameData.getInt(DataKeys.COINS_PLAYER + player))).append("<br>");
		}
		if (bestScores != null) {
			message.append("<br><b>").append(res.getString(R.string.game_best_scores)).append("</b>");
			for (int i = 0; i < bestScores.size(); i++) {
				ScoreDB score = bestScores.get(i);
				message.append("<br>").append(i + 1).append(". ").append(score.getScoreValue())
						.append(" (").append(score.getTime()).append(", ").append(score.getTries()).append(")");
			}
		}

		Bundle args = new Bundle();
		args.putInt(DataKeys.DIALOG_TYPE, dialogType);
		args.putString(ARG_MESSAGE, message.toString());
		fragment.setArguments(args);
		// Must come before the resource setters, which read the parent's context.
		fragment.setContext(gameActivity);

		fragment.setTitle(TITLES[dialogType])
				.setPositiveLabel(R.string.game_replay)
				.setNegativeLabel(R.string.game_menu);
		if (nextLevelOpened) {
			fragment.setNeutralLabel(R.string.game_next_level);
		}

		fragment.setClickListener(new IMessageButtonsClickListener() {

			@Override
			public void onPositiveClick(MessageFragment fragment) {
				gameActivity.replay();
			}

			@Override
			public void onNegativeClick(MessageFragment fragment) {
				fragment.remove();
				gameActivity.leaveGame();
			}

			@Override
			public void onNeutralClick(MessageFragment fragment) {
				gameActivity.nextLevel();
			}
		});

		return fragment;
	}
}
