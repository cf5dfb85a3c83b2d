/*
 * Robolectric tests that play whole games through the UI, the way a person would. Each test writes
 * settings into the "preferences" file, launches the menu, taps a level card, and then taps cards
 * in an order worked out from the GameManager's hidden layout. It then checks the dialog type,
 * stored scores, coins and opened levels, database rows, player panels and sounds. Judging by the
 * keys checked, game_mode 0 to 4 are simple, time challenge, limited steps, remember all and
 * adventure. Because the choreographer is paused before each test, time passes only through the
 * idle helpers, and AppStart.tap itself advances 600 ms on each tap.
 */
package ua.garsarex.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import ua.garsarex.memory.activities.GameActivity;
import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.widgets.ImageCard;
import ua.garsarex.memory.widgets.LevelCard;
import ua.garsarex.memory.widgets.ShapeView;

/**
 * Games started from the menu's level grid and played by tapping the cards' covers, drawn by the
 * native graphics as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * The game opens with a highlighter that loops until the first touch. Robolectric's choreographer
     * otherwise runs frame after frame in one idle, so such a loop would never let it return: frames
     * here come only as the clock advances.
     */
    @Before
    public void framesFollowTheClock() {
        // This runs before start() launches anything, so the highlighter's loop waits for the
        // clock from its first frame.
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper in 100 ms steps: a pending frame holds tasks back until the clock moves. */
    private static void idle(long ms) {
        // Time advances in whole 100 ms steps, so idle(150) runs for 200 ms and idle(1500) for 15
        // steps.
        for (long t = 0; t < ms; t += 100)
            AppStart.idle(100);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is the private mode. The tests both write settings here before launch and read
        // results back from here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    /** Sets mode and players, opens the menu and taps the level's card. */
    private static GameActivity start(int mode, int players, int level) {
        // commit() writes synchronously, so the values are stored before the launched menu reads
        // them.
        prefs().edit().putInt("game_mode", mode).putInt("players_number", players).commit();
        Activity menu = AppStart.launch();
        // The level number is the child index in levels_grid. Levels past 0 must first be opened
        // through the "<mode>_openedLevels" key.
        AppStart.tap(((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildAt(level));
        GameActivity game = (GameActivity) AppStart.next(menu);
        // Gives the new game time to lay out its grid before any card is tapped.
        idle(500);
        return game;
    }

    private static ImageCard<?> card(Activity game, int position) {
        // Cards are direct children of game_grid, in position order.
        return (ImageCard<?>) ((ViewGroup) game.findViewById(R.id.game_grid)).getChildAt(position);
    }

    private static void tap(Activity game, int position) {
        AppStart.tap(card(game, position));
    }

    /** Positions of a 2x2 grid ordered as pairs: 0 and 1 match, 2 and 3 match. */
    private static int[] pairs(Activity game) {
        // The order stays 0, 1, 2, 3 when position 1 matches position 0. In a 2x2 grid of two
        // pairs, at most one of positions 2 and 3 matches position 0.
        int[] cells = {0, 1, 2, 3};
        GameManager<?> manager = card(game, 0).getManager();
        for (int i = 2; i < 4; i++) {
            if (manager.getItemAtPosition(i).equals(manager.getItemAtPosition(0))) {
                // If position 2 matches, cells becomes {0, 2, 1, 3}, so k = 0 and 1 tap one pair
                // and k = 2 and 3 tap the other.
                cells[i] = 1;
                cells[1] = i;
            }
        }
        return cells;
    }

    /** Taps the cards cells[k] for each k in order. */
    private static void play(Activity game, int[] cells, int... order) {
        // Each tap already advances 600 ms, so every flip and turn change settles before the next
        // tap.
        for (int k : order)
            tap(game, cells[k]);
    }

    private static int dialogType(GameActivity game) {
        // Per GameDialogFragment's titles: 0 is a win, 1 a loss and 2 a multiplayer finish.
        return game.gameDialogFragment.getArguments().getInt("dialog_type");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View panel(Activity game, int player) {
        // Panels are children in player order, with player numbers starting at 1.
        return ((ViewGroup) game.findViewById(R.id.players_panel)).getChildAt(player - 1);
    }

    @Test
    public void simpleWinStoresTheScoreSubmitsItAndOpensTheNextLevel() {
        // Turns on leaderboard submission, which is checked through the "Leaderboards" log at the
        // end of the test.
        prefs().edit().putBoolean("google_services_on", true).commit();
        GameActivity game = start(0, 1, 0);
        int[] cardAt = new int[2], containerAt = new int[2];
        card(game, 0).getLocationInWindow(cardAt);
        game.findViewById(R.id.game_activity_container).getLocationInWindow(containerAt);
        View highlighter = game.findViewById(R.id.cards_highlighter);
        // The highlighter must sit at card 0's position within the container, to within 1 px on
        // each axis.
        assertEquals("the highlighter lies over card 1", cardAt[1] - containerAt[1], highlighter.getY(), 1f);
        assertEquals(cardAt[0] - containerAt[0], highlighter.getX(), 1f);
        play(game, pairs(game), 0, 1, 2, 3);
        // The dialog follows the last pair only after a delay, which the 1500 ms wait covers.
        assertNull(game.gameDialogFragment);
        idle(1500);

        assertEquals(0, dialogType(game));
        // 2 pairs and a streak of 2: 10 x 2 + 5 x 2
        assertEquals(30, prefs().getInt("scoreSimple", 0));
        assertEquals(3, prefs().getInt("coins", 0));
        assertEquals(1, prefs().getInt("Simple_openedLevels", 0));
        List<ScoreDB> scores = new DatabaseHandler(game).getAllLevelScores(0, DatabaseHandler.TABLE_SIMPLE);
        assertEquals(1, scores.size());
        assertEquals(30, scores.get(0).getScoreValue());
        // Two attempts for two pairs means no miss was made.
        assertEquals(2, scores.get(0).getTries());
        assertTrue(ShadowLog.getLogsForTag("Leaderboards").get(0).msg.endsWith(" 30"));
        View dialog = game.gameDialogFragment.getView();
        assertTrue(text(dialog, R.id.message_text).contains("score 30, coins 3"));
        assertOneLine(dialog, R.id.message_positive_button, R.id.message_negative_button, R.id.message_neutral_button);

        // The neutral button exists only when the next level is opened, and it starts a new
        // GameActivity for level 1.
        AppStart.tap(dialog.findViewById(R.id.message_neutral_button));
        GameActivity next = (GameActivity) AppStart.next(game);
        assertEquals(1, next.getIntent().getIntExtra("level_number", -1));
        idle(500);
        // Level 1 deals 6 cards.
        assertEquals(6, ((ViewGroup) next.findViewById(R.id.game_grid)).getChildCount());
    }

    private static void assertOneLine(View root, int... ids) {
        for (int id : ids)
            assertEquals("one line a label", 1, ((TextView) root.findViewById(id)).getLineCount());
    }

    /** In Ukrainian too, the menu's settings button and the win dialog's labels keep to one line. */
    @Test
    public void ukrainianLabelsKeepToOneLine() {
        Activity menu = AppStart.launch();
        AppStart.tap(menu.findViewById(R.id.settings_button));
        ((SpinnerICS) menu.findViewById(R.id.lang_spinner)).setSelection(1);
        AppStart.idle(500);
        menu = AppStart.next(menu);
        assertOneLine(menu.getWindow().getDecorView(), R.id.settings_button);
        AppStart.tap(((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildAt(0));
        GameActivity game = (GameActivity) AppStart.next(menu);
        idle(500);
        play(game, pairs(game), 0, 1, 2, 3);
        idle(1500);

        assertOneLine(game.gameDialogFragment.getView(), R.id.message_positive_button, R.id.message_negative_button, R.id.message_neutral_button);
    }

    @Test
    public void settingsAreReadBackByTheGame() {
        Activity menu = AppStart.launch();
        AppStart.tap(menu.findViewById(R.id.settings_button));
        // Each tap toggles one setting; the colorful cards one ends false, as checked at the end.
        for (int id : new int[] {R.id.mark_unknown_cards_text_view, R.id.hide_found_pairs_text_view, R.id.colorful_cards_text_view})
            AppStart.tap(menu.findViewById(id));
        AppStart.tap(((ViewGroup) menu.findViewById(R.id.settings_cards_grid)).getChildAt(0));
        ((SeekBar) menu.findViewById(R.id.animation_seekbar)).setProgress(2);
        ((SeekBar) menu.findViewById(R.id.max_card_size_seekbar)).setProgress(40);
        // An animation setting of 2 gives a 200 ms circular clip in the menu and, in the game,
        // animSpeedFactor 0.5.
        assertEquals(200, ((GameMenuActivity) menu).clipAnimation.mAnimator.getDuration());
        // Back closes the settings panel, so the level grid can be tapped again.
        menu.onBackPressed();
        AppStart.tap(((LevelCard<?>) ((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildAt(0)).mOpenedLevel);
        GameActivity game = (GameActivity) AppStart.next(menu);
        idle(500);

        assertEquals(0.5f, GameActivity.animSpeedFactor, 0f);
        ViewGroup cover = (ViewGroup) card(game, 0).getChildAt(0);
        assertEquals(0, ((ShapeView) cover.getChildAt(0)).getCurrentShape());
        assertEquals(2, cover.getChildCount());
        // The 40 of max_card_size is in dp, so it is converted to pixels with the display density.
        assertTrue(card(game, 0).getLayoutParams().width <= 40 * game.getResources().getDisplayMetrics().density);
        int[] cells = pairs(game);
        play(game, cells, 0, 1);
        idle(1000);
        // With found pairs hidden, the matched card shows its third child (index 2) once the flips
        // end.
        assertEquals(2, card(game, cells[0]).getDisplayedChild());
        assertFalse(prefs().getBoolean("colorfulCards", true));
    }

    @Test
    public void tapsPlayNotesPairsTheArpeggioOpenCardsTheShakeAndSoundOffMutes() {
        prefs().edit().putInt("Simple_openedLevels", 1).commit();
        GameActivity game = start(0, 1, 1);
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // At full volume, a played note has a non-zero left volume; with sound off, that volume
        // drops to 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ShadowSoundPool pool = shadowOf(SoundApp.getAppInstance().getSoundManager().getmSoundPool());
        GameManager<?> manager = card(game, 0).getManager();
        int match = 1;
        // This searches the positions for the card that matches position 0.
        while (!manager.getItemAtPosition(match).equals(manager.getItemAtPosition(0)))
            match++;

        tap(game, 0);
        assertTrue(pool.getResourcePlaybacks(R.raw.note_0).get(0).leftVolume > 0);
        tap(game, match);
        assertTrue(pool.wasResourcePlayed(R.raw.arpeggio_0));
        // Tapping the face of an already opened card plays the shake sound.
        AppStart.tap(card(game, 0).getChildAt(1));
        assertTrue(pool.wasResourcePlayed(R.raw.shake));

        prefs().edit().putBoolean("sound", false).commit();
        pool.clearPlayed();
        // This taps a card outside the found pair: position 1, or position 2 when 1 was the match.
        tap(game, match == 1 ? 2 : 1);
        assertEquals(0f, pool.getResourcePlaybacks(R.raw.note_1).get(0).leftVolume, 0f);
    }

    @Test
    public void timeChallengeIsLostWhenTheTimeRunsOut() {
        GameActivity game = start(1, 1, 0);
        tap(game, 0);
        // No dialog after 18 s but a loss after 21 s places the level's time limit between the two
        // waits, counting the tap's own 600 ms.
        idle(18000);
        assertNull(game.gameDialogFragment);
        idle(3000);

        assertEquals(1, dialogType(game));
        assertEquals("0:00", text(panel(game, 1), R.id.player_time));
        assertEquals(0, prefs().getInt("coins", 0));
        assertEquals(0, new DatabaseHandler(game).getAllLevelScores(0, DatabaseHandler.TABLE_TIME).size());
    }

    @Test
    public void limitedStepsShowTheBudgetAndEndAtTheLastStep() {
        GameActivity game = start(2, 1, 0);
        View bar = ((ViewGroup) game.findViewById(R.id.game_activity_container)).getChildAt(0);
        // The top bar is drawn into a bitmap. A visible pixel in row 1 at mid-width shows that the
        // budget bar still spans the middle.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertTrue("the full budget shows", Color.alpha(bitmap.getPixel(bar.getWidth() / 2, 1)) > 0);
        int[] cells = pairs(game);
        // Four misses, then the fifth step of level 0's five.
        play(game, cells, 0, 2, 1, 3, 0, 2, 1, 3, 0);
        assertNull(game.gameDialogFragment);
        play(game, cells, 2);

        assertEquals(1, dialogType(game));
        assertEquals("Attempts: 5", text(panel(game, 1), R.id.player_attempts));

        // Three misses and a pair, then the last pair on the last step wins.
        game = start(2, 1, 0);
        play(game, cells = pairs(game), 0, 2, 1, 3, 0, 2, 1, 0, 2, 3);
        idle(1500);
        assertEquals(0, dialogType(game));
        assertEquals(1, prefs().getInt("Limited steps_openedLevels", 0));
    }

    @Test
    public void lastStepRetiresToTheNextPlayerAndItsPairCounts() {
        GameActivity game = start(2, 3, 0);
        int[] cells = pairs(game);
        // Thirteen misses in turn: the last is player 1's fifth step.
        for (int step = 0; step < 13; step++)
            play(game, cells, step % 2, step % 2 + 2);
        // Player 1 retires after their fifth step, so the turn goes to player 2.
        assertEquals(1f, panel(game, 2).getAlpha(), 0);
        // Player 2's fifth step finds a pair: it counts for player 2, and player 3 plays on.
        play(game, cells, 1, 0);
        assertEquals("Pairs: 1", text(panel(game, 2), R.id.player_pairs));
        assertEquals(1f, panel(game, 3).getAlpha(), 0);
    }

    @Test
    public void multiplayerPassesTurnsRetiresAndRanks() {
        GameActivity game = start(1, 2, 0);
        int[] cells = pairs(game);
        // A miss passes the turn: the active panel is fully opaque and the others are faded.
        play(game, cells, 0, 2);
        assertEquals(1f, panel(game, 2).getAlpha(), 0);
        assertTrue(panel(game, 1).getAlpha() < 1f);
        play(game, cells, 1, 3);
        assertEquals(1f, panel(game, 1).getAlpha(), 0);

        // Player 1's 20 s run out: player 1 retires and player 2 plays on.
        idle(21000);
        TextView time = (TextView) panel(game, 1).findViewById(R.id.player_time);
        // A retired player's time is struck through.
        assertTrue((time.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(1f, panel(game, 2).getAlpha(), 0);
        assertNull(game.gameDialogFragment);

        // Player 2 finds both pairs, so ranks first with 2 pairs against 0.
        play(game, cells, 0, 1, 2, 3);
        idle(1500);
        assertEquals(2, dialogType(game));
        String message = text(game.gameDialogFragment.getView(), R.id.message_text);
        assertTrue(message, message.indexOf("1. Player 2") < message.indexOf("2. Player 1"));
    }

    @Test
    public void streakBonusGoesToThePlayerWhoMadeIt() {
        prefs().edit().putInt("Simple_openedLevels", 2).commit();
        GameActivity game = start(0, 2, 2);
        // The 12 positions ordered by picture: 0 and 1 match, 2 and 3 match, and so on.
        GameManager<?> manager = card(game, 0).getManager();
        Integer[] byPicture = new Integer[12];
        for (int i = 0; i < 12; i++)
            byPicture[i] = i;
        // Positions are sorted by picture so that equal pictures sit next to each other in cells.
        Arrays.sort(byPicture, (a, b) -> ((Integer) manager.getItemAtPosition(a)).compareTo((Integer) manager.getItemAtPosition(b)));
        int[] cells = new int[12];
        for (int i = 0; i < 12; i++)
            cells[i] = byPicture[i];
        // Player 1 finds two pairs in a row and misses; player 2 finds the other four.
        play(game, cells, 0, 1, 2, 3, 4, 6, 5, 4, 7, 6, 8, 9, 10, 11);
        idle(1500);
        String message = text(game.gameDialogFragment.getView(), R.id.message_text);
        assertTrue(message, message.contains("pairs 2, bonus 2") && message.contains("pairs 4, bonus 4"));
    }

    /** Taps count cells of the remember round that hold a picture (right) or none. */
    private static void pick(Activity game, boolean right, int count) {
        for (int i = 0; i < 4 && count > 0; i++) {
            // A cell whose selection is 0 counts as empty, and any other as holding a picture. A
            // cell is tapped when that state differs from what right asks for.
            if (Integer.valueOf(0).equals(card(game, i).getAManager().mResArrayListSelection.get(i)) != right) {
                tap(game, i);
                count--;
            }
        }
    }

    @Test
    public void rememberAllIsWonOverItsRounds() {
        GameActivity game = start(3, 1, 0);
        // Waits out the first round's preview before picking.
        idle(1500);
        // Level 0 deals 2, 3 and 4 pictures on its 4 cells.
        for (int round = 2; round <= 4; round++) {
            View first = card(game, 0);
            pick(game, true, round);
            // Covers the move to the next round, where the grid is rebuilt, and its preview.
            idle(5000);
            if (round < 4)
                assertNotSame("the grid is rebuilt for the next round", first, card(game, 0));
        }

        assertEquals(0, dialogType(game));
        // 10 x (level + 1) + 5 x the 3 wrong picks left
        assertEquals(25, prefs().getInt("scoreRemember", 0));
        assertEquals(1, prefs().getInt("Remember all_openedLevels", 0));
        assertEquals(1, new DatabaseHandler(game).getAllLevelScores(0, DatabaseHandler.TABLE_REMEMBER).size());
    }

    @Test
    public void rememberAllIsLostAfterTheWrongPicks() {
        GameActivity game = start(3, 1, 0);
        idle(1500);
        // Round 2 has two empty cells, and both are tapped here.
        pick(game, false, 2);
        assertEquals("Attempts: 1", text(panel(game, 1), R.id.player_attempts));
        pick(game, true, 2);
        idle(5000);
        assertNull(game.gameDialogFragment);
        // The third wrong pick, made in round 3, loses the game at once.
        pick(game, false, 1);

        assertEquals(1, dialogType(game));
        assertEquals(0, prefs().getInt("scoreRemember", 0));
    }

    @Test
    public void rememberAllClockWaitsInPauseAndRunsForOnePlayerAndTheFinishRanksByScore() {
        GameActivity game = start(3, 2, 0);
        // Back during the preview: it ends behind the pause panel, and the clock starts on Resume.
        game.onBackPressed();
        idle(5000);
        // The clock stays at 0:00 while the pause panel is up.
        assertEquals("0:00", text(panel(game, 1), R.id.player_time));
        AppStart.tap(game.getFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.message_positive_button));
        idle(1600);
        // The tap's 600 ms plus 1600 ms make 2.2 s, shown as 0:02.
        assertEquals("0:02", text(panel(game, 1), R.id.player_time));

        // Player 1's third wrong pick retires them; player 2's clock runs alone after their preview.
        pick(game, false, 2);
        pick(game, true, 2);
        idle(5000);
        // This is player 1's third wrong pick, which retires them. Player 2's clock starts only
        // after their own preview.
        pick(game, false, 1);
        idle(3500);
        assertEquals("0:00", text(panel(game, 2), R.id.player_time));
        idle(2600);
        // The 2600 ms after the 0:00 check bring player 2's clock to 0:02.
        assertEquals("0:02", text(panel(game, 2), R.id.player_time));
        for (int round = 2; round <= 4; round++) {
            pick(game, true, round);
            idle(5000);
        }

        assertEquals(2, dialogType(game));
        String message = text(game.gameDialogFragment.getView(), R.id.message_text);
        assertTrue(message, message.indexOf("1. Player 2") < message.indexOf("2. Player 1"));
    }

    @Test
    public void adventureStarsKeepTheBestOfReplays() {
        GameActivity game = start(4, 1, 0);
        // A game started from the level grid is not a replay; one started by the replay button is.
        assertFalse(game.isReplay());
        // Five attempts for two pairs: two stars.
        play(game, pairs(game), 0, 2, 1, 3, 0, 2, 1, 0, 2, 3);
        idle(1500);
        assertEquals(2, prefs().getInt("adventure_levels0", 0));

        // The positive button replays the level as a new activity.
        AppStart.tap(game.gameDialogFragment.getView().findViewById(R.id.message_positive_button));
        GameActivity replay = (GameActivity) AppStart.next(game);
        assertTrue(replay.isReplay());
        idle(500);
        play(replay, pairs(replay), 0, 1, 2, 3);
        idle(1500);
        // The stored stars rise to the replay's 3. A worse replay would keep the best.
        assertEquals(3, prefs().getInt("adventure_levels0", 0));
        assertEquals(60, prefs().getInt("scoreAdventure", 0));
    }

    @Test
    public void backPausesAndResumesOrQuits() {
        GameActivity game = start(0, 1, 0);
        tap(game, 0);
        idle(2000);
        View panel = panel(game, 1);
        // The tap's 600 ms plus 2000 ms give 2.6 s, shown as 0:02.
        assertEquals("0:02", text(panel, R.id.player_time));

        game.onBackPressed();
        idle(3000);
        // The pause stops the clock for all 3000 ms.
        assertEquals("0:02", text(panel, R.id.player_time));
        View pause = game.getFragmentManager().findFragmentByTag("message").getView();
        AppStart.tap(pause.findViewById(R.id.message_positive_button));
        idle(1000);
        // After Resume, the clock runs on from 2.6 s through the tap and the wait to 0:03.
        assertEquals("0:03", text(panel, R.id.player_time));

        game.onBackPressed();
        idle(500);
        pause = game.getFragmentManager().findFragmentByTag("message").getView();
        // The negative button of the pause panel finishes the game activity.
        AppStart.tap(pause.findViewById(R.id.message_negative_button));
        idle(1000);
        assertTrue(game.isFinishing());
    }
}
