/*
 * Robolectric tests of the menu as it first opens and of how it starts a game. After launch the
 * menu layout shows, the loader is gone, the sound manager exists, and the mode spinner, level
 * grid and counters hold their starting values. The other tests tap level cards and read the
 * extras of the intent that starts GameActivity. One of them first stores adventure progress so
 * that the score, the star layout, the chosen mode and the player count can be checked.
 */
package ua.garsarex.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ua.garsarex.memory.activities.GameActivity;
import ua.garsarex.memory.widgets.AdventureLevelCard;
import ua.garsarex.memory.widgets.LevelCard;

@RunWith(RobolectricTestRunner.class)
public class MenuStartTest {

    @Test
    public void menuOpensAfterTheSoundsLoad() {
        Activity menu = AppStart.launch();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.circle_loader).getVisibility());
        assertTrue(SoundApp.getAppInstance().getSoundManager() != null);
        // With empty preferences the menu shows five modes, twelve level cards, and a score and
        // coin count of zero.
        assertEquals(5, ((Spinner) menu.findViewById(R.id.mode_spinner)).getAdapter().getCount());
        assertEquals(12, ((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildCount());
        assertEquals("0", ((TextView) menu.findViewById(R.id.score)).getText().toString());
        assertEquals("0", ((TextView) menu.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void lockedLevelStaysAndOpenedLevelStartsTheGame() {
        Activity menu = AppStart.launch();
        ViewGroup grid = (ViewGroup) menu.findViewById(R.id.levels_grid);

        // Card 1 shows its locked face and a tap on it starts nothing; card 0 shows its opened
        // face and starts GameActivity.
        LevelCard<?> locked = (LevelCard<?>) grid.getChildAt(1);
        assertEquals(LevelCard.LOCKED, locked.getDisplayedChild());
        AppStart.tap(locked.mLockedLevel);
        assertNull(shadowOf(menu).getNextStartedActivity());

        LevelCard<?> opened = (LevelCard<?>) grid.getChildAt(0);
        assertEquals(LevelCard.OPENED, opened.getDisplayedChild());
        AppStart.tap(opened.mOpenedLevel);
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The first level's extras: level 0, mode 0, one player, a 2×2 board and pack 0.
        assertEquals(0, game.getIntExtra("level_number", -1));
        assertEquals(0, game.getIntExtra("game_mode", -1));
        assertEquals(1, game.getIntExtra("players_number", -1));
        assertEquals(2, game.getIntExtra("columns", -1));
        assertEquals(2, game.getIntExtra("rows", -1));
        assertEquals(0, game.getIntExtra("themes_pack_index", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modeSpinnerAndPlayersButtonChooseTheGame() {
        // Stored before launch: an adventure score of 40 and two stars for the first adventure
        // level, read back as the score text and mStarsNumber.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putInt("scoreAdventure", 40).putInt("adventure_levels0", 2).putInt("Adventure_completedLevels", 0).commit();
        Activity menu = AppStart.launch();
        ((Spinner) menu.findViewById(R.id.mode_spinner)).setSelection(4);
        AppStart.idle(500);
        Button players = (Button) menu.findViewById(R.id.players_button);
        // After five taps the players button reads two players, and the game intent carries that
        // same number.
        for (int i = 0; i < 5; i++)
            AppStart.tap(players);

        assertEquals("40", ((TextView) menu.findViewById(R.id.score)).getText().toString());
        AdventureLevelCard<?> first = (AdventureLevelCard<?>) ((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildAt(0);
        assertEquals(2, first.mStarsNumber);
        // The stars view is the second child of the parent of the completed-level button. Its
        // bottom must lie no lower than the top of the digit "1", that is the baseline plus the
        // glyph's negative top bound; real text bounds come from the NATIVE graphics mode on this
        // test.
        View stars = ((ViewGroup) first.mCompletedLevel.getParent()).getChildAt(1);
        Rect number = new Rect();
        first.mCompletedLevel.getPaint().getTextBounds("1", 0, 1, number);
        int[] starsAt = new int[2], buttonAt = new int[2];
        stars.getLocationInWindow(starsAt);
        first.mCompletedLevel.getLocationInWindow(buttonAt);
        assertTrue("the stars lie above the number",
                starsAt[1] + stars.getHeight() <= buttonAt[1] + first.mCompletedLevel.getBaseline() + number.top);
        assertEquals(menu.getString(R.string.players, 2), players.getText().toString());
        AppStart.tap(first.mCompletedLevel);
        Intent game = shadowOf(menu).getNextStartedActivity();
        // The mode chosen at spinner position 4 and the two players reach the game as extras.
        assertEquals(4, game.getIntExtra("game_mode", -1));
        assertEquals(2, game.getIntExtra("players_number", -1));
    }
}
