/*
 * Stores per-level best scores in a SQLite database with five tables of identical shape (id, level
 * number, value, time text, tries), one per game mode. makeScoreList is the main write path: it
 * reads a level's rows from a chosen table, highest value first, then inserts or trims so the
 * level keeps up to three distinct values. The id-based lookup, update, count and listing methods
 * work only on the simple table, while the add, list and delete methods take the table name from
 * the caller. addLevelScore and deleteLevel close the database after each write, and the next
 * get*Database call reopens it.
 */
package ua.garsarex.memory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	  // All Static variables
	  // Database Version
	  private static final int DATABASE_VERSION = 2;

	  // Database Name
	  public static final String DATABASE_NAME = "game_mode";

	  // Table names
	  public static final String TABLE_SIMPLE = "simple";
	  public static final String TABLE_TIME = "time";
	  public static final String TABLE_STEPS = "steps";
	  public static final String TABLE_REMEMBER = "remember";
	  public static final String TABLE_ADVENTURE = "adventure";

	  // Table columns names
	  private static final String KEY_ID = "id";
	  public static final String KEY_LVL_NUMBER = "number";
	  private static final String KEY_VALUE = "value";
	  private static final String KEY_TIME = "time";
	  private static final String KEY_TRIES = "tries";

	  /**
	   * Each mode table uses the same column order, and the cursor index reads below depend on it
	   * (0 id, 1 number, 2 value, 3 time, 4 tries).
	   */
	  private static final String SQL_CREATE_SIMPLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SIMPLE + "("
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_LVL_NUMBER + " INTEGER,"						
	            + KEY_VALUE + " INTEGER,"
	            + KEY_TIME + " TEXT,"
	            + KEY_TRIES + " INTEGER"
	            + ")";
	  
	  private static final String SQL_CREATE_TIME = "CREATE TABLE IF NOT EXISTS " + TABLE_TIME + "("
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_LVL_NUMBER + " INTEGER,"						
	            + KEY_VALUE + " INTEGER,"
	            + KEY_TIME + " TEXT,"
	            + KEY_TRIES + " INTEGER"
	            + ")";
	  
	  private static final String SQL_CREATE_STEPS = "CREATE TABLE IF NOT EXISTS " + TABLE_STEPS + "("
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_LVL_NUMBER + " INTEGER,"						
	            + KEY_VALUE + " INTEGER,"
	            + KEY_TIME + " TEXT,"
	            + KEY_TRIES + " INTEGER"
	            + ")";
	  
	  private static final String SQL_CREATE_REMEMBER = "CREATE TABLE IF NOT EXISTS " + TABLE_REMEMBER + "("
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_LVL_NUMBER + " INTEGER,"						
	            + KEY_VALUE + " INTEGER,"
	            + KEY_TIME + " TEXT,"
	            + KEY_TRIES + " INTEGER"
	            + ")";
	  
	  private static final String SQL_CREATE_ADVENTURE = "CREATE TABLE IF NOT EXISTS " + TABLE_ADVENTURE + "("
	            + KEY_ID + " INTEGER PRIMARY KEY,"
	            + KEY_LVL_NUMBER + " INTEGER,"						
	            + KEY_VALUE + " INTEGER,"
	            + KEY_TIME + " TEXT,"
	            + KEY_TRIES + " INTEGER"
	            + ")";
	  
	  private static final String SQL_DELETE_SIMPLE =
	            "DROP TABLE IF EXISTS " + TABLE_SIMPLE;
	  
	  private static final String SQL_DELETE_TIME =
	            "DROP TABLE IF EXISTS " + TABLE_TIME;
	  
	  private static final String SQL_DELETE_STEPS =
	            "DROP TABLE IF EXISTS " + TABLE_STEPS;
	  
	  private static final String SQL_DELETE_REMEMBER =
	            "DROP TABLE IF EXISTS " + TABLE_REMEMBER;
	  
	  private static final String SQL_DELETE_ADVENTURE =
	            "DROP TABLE IF EXISTS " + TABLE_ADVENTURE;
 
	  /**
	   * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open of an
	   * existing database.
	   */
	  public DatabaseHandler(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }
	 
	  @Override
	  public void onCreate(SQLiteDatabase db) {
	    db.execSQL(SQL_CREATE_SIMPLE);		
	    db.execSQL(SQL_CREATE_TIME);
	    db.execSQL(SQL_CREATE_STEPS);
	    db.execSQL(SQL_CREATE_REMEMBER);
	    db.execSQL(SQL_CREATE_ADVENTURE);
	  }
	 
	  /**
	   * Upgrading drops nothing: every CREATE uses IF NOT EXISTS, so existing tables keep their
	   * rows and only missing ones are added, and the repeated remember and adventure statements
	   * in onCreate then do nothing.
	   */
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Create tables again
		db.execSQL(SQL_CREATE_REMEMBER);
		db.execSQL(SQL_CREATE_ADVENTURE);
		onCreate(db);
	  }
	 
	  // Adding new Level to Max Score
	  public void addLevelScore(ScoreDB pScore, String table_name) {
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_LVL_NUMBER, pScore.getLevelNumber());
	    values.put(KEY_VALUE, pScore.getScoreValue());
	    values.put(KEY_TIME, pScore.getTime());
	    values.put(KEY_TRIES, pScore.getTries());
	 
	    // The id column is not supplied, so SQLite assigns the next rowid as the new row's id.
	    db.insert(table_name, null, values);
	    db.close(); // Closing database connection
	  }
	 
	  // Getting single Level by ID
	  public ScoreDB getLevelScore(int id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    // Looks only in the simple table, matching the id through a bound argument.
	    Cursor cursor = db.query(TABLE_SIMPLE, new String[] { KEY_ID,
	        KEY_LVL_NUMBER, KEY_VALUE, KEY_TIME, KEY_TRIES }, KEY_ID + "=?",
	        new String[] { String.valueOf(id) }, null, null, null, null);
	    // An id with no row gives null.
	    ScoreDB scores = null;
	    if (cursor != null) {
	        if (cursor.moveToFirst())
	            scores = new ScoreDB(cursor.getInt(0),cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4));
	        cursor.close();
	    }
	    // return level
	    return scores;
	  }
	 
	  // Getting All Levels
	  public List<ScoreDB> getAllLevels() {
		List<ScoreDB> levels = new ArrayList<ScoreDB>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + TABLE_SIMPLE;
	 
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	// Only id, level number and value are copied; time and tries keep whatever
	        	// ScoreDB's no-argument constructor gives.
	        	ScoreDB score = new ScoreDB();
	            score.setID(Integer.parseInt(cursor.getString(0)));
	            score.setLevelNumber(cursor.getInt(1));
	            score.setScoreValue(cursor.getInt(2));
	            // Adding score to list
	            levels.add(score);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	 
	    // return score list
	    return levels;
	  }
	  
	  
	  /**
	   * Reads the whole table in descending value order and keeps only rows whose level matches,
	   * filtering in Java, so the list stays highest value first, which makeScoreList relies on.
	   * table_name is spliced into the SQL text rather than bound, so it has to name an existing
	   * table such as one of the TABLE_ constants.
	   */
	  public List<ScoreDB> getAllLevelScores(int pLevelNumber, String table_name) {
		List<ScoreDB> levels = new ArrayList<ScoreDB>();
	    // Select All Query
	    String selectQuery = "SELECT  * FROM " + table_name + " ORDER BY value DESC";
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(selectQuery, null);
	 
	    // looping through all rows and adding to list
	    if (cursor.moveToFirst()) {
	        do {
	        	ScoreDB score = new ScoreDB();	        		 
	        	// Column 1 is parsed from its string form; for a row of another level the new
	        	// ScoreDB is simply dropped.
	        	if(Integer.parseInt(cursor.getString(1)) == pLevelNumber) {
		            score.setID(Integer.parseInt(cursor.getString(0)));
		            score.setLevelNumber(cursor.getInt(1));
		            score.setScoreValue(cursor.getInt(2));	 
		            score.setTime(cursor.getString(3));
		            score.setTries(cursor.getInt(4));
		            // Adding score to list
		            levels.add(score);
	        	}
	        } while (cursor.moveToNext());
	    }    
	    cursor.close();
	    // return score list
	    return levels;
	  }
	  
	  
	  /**
	   * At most one branch below acts per call, because the empty branch does not re-read scores
	   * and the later size checks still see an empty list. With more than three stored rows for
	   * the level, no branch applies and nothing is written.
	   */
	  public void makeScoreList(int pLevelNumber, int score, String time, int tries, String table_name) {
		  // If table is empty: add new value and done
		  List<ScoreDB> scores = getAllLevelScores(pLevelNumber, table_name);
		  if(scores.isEmpty()){
			  addLevelScore(new ScoreDB(pLevelNumber, score, time, tries), table_name);
		  }
		  
		  // If table haz 3 values: check for equal with score, if not equal: add new and delete last element
		  if(scores.size() == 3){
			  // isEqual stays true only when no stored value matches score, so a duplicate value
			  // never gets a second row.
			  boolean isEqual = true;
			  for (ScoreDB cn : scores) {
				  if(cn.getScoreValue() == score){
					  isEqual = false;
				  }
			  }
			  if(isEqual){
				  // Example: stored 90, 70, 50 and a new 80 give 90, 80, 70, 50 after re-reading,
				  // and index 3 (50) is deleted. A new 40 is inserted, lands at index 3 and is
				  // deleted again, so a score below all three leaves the list unchanged.
				  addLevelScore(new ScoreDB(pLevelNumber, score, time, tries), table_name);
				  scores = getAllLevelScores(pLevelNumber, table_name);				  
				  deleteLevel(scores.get(3), table_name);
			  }
		  }
		  
		  // If table have less than 3 values: check for equal with score and not empty value, if not equal: add new
		  if(scores.size() < 3 && !scores.isEmpty()){
			  boolean isEqual = true;
			  for (ScoreDB cn : scores) {
				  if(cn.getScoreValue() == score){
					  isEqual = false;
				  }
			  }
			  if(isEqual){
				  addLevelScore(new ScoreDB(pLevelNumber, score, time, tries), table_name);
			  }
		  }
		  
		  writeListScoresToLog(pLevelNumber, table_name);
	  }
	  
	  public void writeListScoresToLog(int pLevelNumber, String table_name) {
		  // Re-reads the level's rows in descending value order from the given table.
		  List<ScoreDB> scores = getAllLevelScores(pLevelNumber, table_name);
		  for (ScoreDB cn : scores) {
		  }	
	  }
	  
	  // Getting Levels Count
	  public int getLevelsCount() {
	    // Counts every row of the simple table, all levels together, by loading them into a
	    // cursor.
	    String countQuery = "SELECT  * FROM " + TABLE_SIMPLE;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	 
	    // return count
	    return count;
	  }
	  
	  
	  /**
	   * Rows are matched by score's id in the simple table; the return value is the number of rows
	   * changed, 0 when no row has that id.
	   */
	  public int updateLevels(ScoreDB score) {
		    SQLiteDatabase db = this.getWritableDatabase();
		    
		    ContentValues values = new ContentValues();
		    values.put(KEY_LVL_NUMBER, score.getLevelNumber());
		    values.put(KEY_VALUE, score.getScoreValue());
		    values.put(KEY_TIME, score.getTime());
		    values.put(KEY_TRIES, score.getTries());
		 
		    // updating row
		    return db.update(TABLE_SIMPLE, values, KEY_ID + " = ?",
		            new String[] { String.valueOf(score.getID()) });
		  }
	  
	  public void sortOrderByScore() {
		  SQLiteDatabase db = this.getWritableDatabase();
		  
		  String orderBy = KEY_VALUE + " asc";
		  // The true first argument makes the query DISTINCT; null columns select all of them, in
		  // ascending value order.
		  Cursor c = db.query(true, TABLE_SIMPLE, null, null, null, null, null, orderBy, null);
		  if (c != null) {
			    if (c.moveToFirst()) {
			        do {
			            String row = "";
			            for (String cn : c.getColumnNames()) {
			                // Builds text of the form "id = 3; number = 1; ..." for the current
			                // row.
			                row = row.concat(cn + " = " + c.getString(c.getColumnIndex(cn))+ "; ");
			            }
			        } while (c.moveToNext());
			    }
			    c.close();
		} else {
			db.close();
		}
		  
	  }
	 
	  // Deleting single level
	  public void deleteLevel(ScoreDB pScore, String table_name) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    // Deletes by id only, so pScore must carry the id read from the table, as the entries from
	    // getAllLevelScores do.
	    db.delete(table_name, KEY_ID + " = ?",
	            new String[] { String.valueOf(pScore.getID()) });
	    db.close();
	  }
	  
	 

}
