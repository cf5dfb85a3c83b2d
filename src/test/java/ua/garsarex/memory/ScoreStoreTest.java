/*
 * Robolectric tests of DatabaseHandler: makeScoreList keeping a short best list per level and
 * table, and the add, read, count, update and delete calls on single rows. Each test builds a
 * fresh handler on the Robolectric application. The values helper turns a list of ScoreDB rows
 * into their scores, so a whole list can be compared as one string.
 */
package ua.garsarex.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DatabaseHandler's public calls on the app's score database.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {

    private static int[] values(List<ScoreDB> scores) {
        int[] values = new int[scores.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = scores.get(i).getScoreValue();
        return values;
    }

    @Test
    public void makeScoreListKeepsTheBestThreeDistinctScores() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        String table = DatabaseHandler.TABLE_STEPS;
        // For level 2, the scores 50, 90, 70, 70 give 90, 70, 50: the second 70 is kept only once,
        // and level 3's entry stays separate.
        for (int score : new int[] {50, 90, 70, 70})
            db.makeScoreList(2, score, "0:10", 4, table);
        db.makeScoreList(3, 10, "0:20", 6, table);
        assertEquals("[90, 70, 50]", java.util.Arrays.toString(values(db.getAllLevelScores(2, table))));

        // An 80 pushes 50 out, a 30 falls below all three and is dropped, and a second 90 adds
        // nothing. The 80 keeps its own time and tries, and TABLE_TIME holds nothing for level 2,
        // so the lists are kept per table.
        db.makeScoreList(2, 80, "0:08", 3, table);
        db.makeScoreList(2, 30, "0:30", 9, table);
        db.makeScoreList(2, 90, "0:05", 2, table);
        List<ScoreDB> best = db.getAllLevelScores(2, table);
        assertEquals("[90, 80, 70]", java.util.Arrays.toString(values(best)));
        assertEquals("0:08", best.get(1).getTime());
        assertEquals(3, best.get(1).getTries());
        assertEquals(1, db.getAllLevelScores(3, table).size());
        assertEquals(0, db.getAllLevelScores(2, DatabaseHandler.TABLE_TIME).size());
    }

    @Test
    public void rowsAreAddedReadCountedUpdatedAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addLevelScore(new ScoreDB(0, 40, "0:12", 5), DatabaseHandler.TABLE_SIMPLE);
        db.addLevelScore(new ScoreDB(1, 60, "0:30", 7), DatabaseHandler.TABLE_SIMPLE);
        db.addLevelScore(new ScoreDB(1, 99, "0:01", 1), DatabaseHandler.TABLE_ADVENTURE);
        // The count is 2 because only the two TABLE_SIMPLE rows are counted; the adventure row is
        // left out.
        assertEquals(2, db.getLevelsCount());

        List<ScoreDB> rows = db.getAllLevels();
        assertEquals(2, rows.size());
        // The level-1 row comes second, as it was inserted, and its ID reads the same values back.
        ScoreDB row = db.getLevelScore(rows.get(1).getID());
        assertEquals(1, row.getLevelNumber());
        assertEquals(60, row.getScoreValue());
        assertEquals("0:30", row.getTime());
        assertEquals(7, row.getTries());

        row.setScoreValue(65);
        row.setTime("0:25");
        // updateLevels reports one changed row; sortOrderByScore leaves the row's values under its
        // ID as they are.
        assertEquals(1, db.updateLevels(row));
        db.sortOrderByScore();
        assertEquals(65, db.getLevelScore(row.getID()).getScoreValue());
        assertEquals("0:25", db.getLevelScore(row.getID()).getTime());

        // After the delete, the count drops to 1, the ID finds null and the level-0 row with 40
        // remains; the adventure table keeps its own row.
        db.deleteLevel(row, DatabaseHandler.TABLE_SIMPLE);
        assertEquals(1, db.getLevelsCount());
        assertNull(db.getLevelScore(row.getID()));
        assertEquals(40, db.getAllLevels().get(0).getScoreValue());
        assertEquals(1, db.getAllLevelScores(1, DatabaseHandler.TABLE_ADVENTURE).size());
    }
}
