package ua.garsarex.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.garsarex.memory.activities.GameActivity;
import ua.garsarex.memory.widgets.LevelCard;

@RunWith(RobolectricTestRunner.class)
public class MenuStartTest {

    @Test
    public void menuOpensAfterTheSoundsLoad() {
        Activity menu = AppStart.launch();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.circle_loader).getVisibility());
        assertTrue(SoundApp.getAppInstance().getSoundManager() != null);
        assertEquals(5, ((Spinner) menu.findViewById(R.id.mode_spinner)).getAdapter().getCount());
        assertEquals(12, ((ViewGroup) menu.findViewById(R.id.levels_grid)).getChildCount());
        assertEquals("0", ((TextView) menu.findViewById(R.id.score)).getText().toString());
        assertEquals("0", ((TextView) menu.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void lockedLevelStaysAndOpenedLevelStartsTheGame() {
        Activity menu = AppStart.launch();
        ViewGroup grid = (ViewGroup) menu.findViewById(R.id.levels_grid);

        LevelCard<?> locked = (LevelCard<?>) grid.getChildAt(1);
        assertEquals(LevelCard.LOCKED, locked.getDisplayedChild());
        AppStart.tap(locked.mLockedLevel);
        assertNull(shadowOf(menu).getNextStartedActivity());

        LevelCard<?> opened = (LevelCard<?>) grid.getChildAt(0);
        assertEquals(LevelCard.OPENED, opened.getDisplayedChild());
        AppStart.tap(opened.mOpenedLevel);
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(0, game.getIntExtra("level_number", -1));
        assertEquals(0, game.getIntExtra("game_mode", -1));
        assertEquals(1, game.getIntExtra("players_number", -1));
        assertEquals(2, game.getIntExtra("columns", -1));
        assertEquals(2, game.getIntExtra("rows", -1));
        assertEquals(0, game.getIntExtra("themes_pack_index", -1));
    }
}
