/*
 * Holds one score record: a row id, level number, score value, number of tries and a time text,
 * each with its own getter and setter.
 */
package ua.garsarex.memory;

public class ScoreDB {

    int _id;
    int _level_number;
    int _value;
    int _tries;
    /**
     * Time is kept as text rather than a number, so whatever format the caller passes is stored
     * unchanged.
     */
    String _time;

    // Empty constructor
    public ScoreDB(){

    }
    // constructor
    public ScoreDB(int id, int level_number, int value, String time, int tries){
        this._id = id;
        this._level_number = level_number;
        this._value = value;
        this._tries = tries;
        this._time = time;
    }

    // constructor
    public ScoreDB(int level_number, int value, String time, int tries){
        this._level_number = level_number;
        this._value = value;
        this._tries = tries;
        this._time = time;
    }
    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting level_number
    public int getLevelNumber(){
        return this._level_number;
    }

    // setting level_number
    public void setLevelNumber(int level_number){
        this._level_number = level_number;
    }

    // getting score value
    public int getScoreValue(){
        return this._value;
    }

    // setting score value
    public void setScoreValue(int value){
        this._value = value;
    }

    // getting score tries
    public int getTries(){
        return this._tries;
    }

    // setting score tries
    public void setTries(int tries){
        this._tries = tries;
    }

    // getting time
    public String getTime(){
        return this._time;
    }

    // setting time
    public void setTime(String time){
        this._time = time;
    }







}
