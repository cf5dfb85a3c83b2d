/*
 * Keeps two flags in the "preferences" shared preferences through a single instance created when
 * the class loads: whether the game was bought, false by default, and whether the ad banner shows,
 * true by default. Each method opens the preferences from the first Context it receives and reuses
 * that handle afterwards, so later Context arguments are ignored. Setters write with apply, which
 * commits in the background.
 */
package ua.garsarex.memory;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static SharedPrefManager instance = new SharedPrefManager();
    /**
     * Null until the first call, then set from that call's Context.
     */
    private SharedPreferences sharedPref;


    private SharedPrefManager()
    {
    }

    public static SharedPrefManager GetInstance()
    {
        return instance;
    }

    public boolean GetGameBoughtState(Context c)
    {
        if(sharedPref==null)
        {
            sharedPref = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        return sharedPref.getBoolean("gameBought",false);
    }

    public void SetGameBoughtState(boolean gameBought, Context c)
    {
        if(sharedPref==null)
        {
            sharedPref = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        sharedPref.edit().putBoolean("gameBought",gameBought).apply();
    }

    public boolean GetAdBannerState(Context c)
    {
        if(sharedPref==null)
        {
            sharedPref = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        return sharedPref.getBoolean("banner",true);
    }

    public void SetAdBannerState(boolean adBannerState, Context c)
    {
        if(sharedPref==null)
        {
            sharedPref = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        sharedPref.edit().putBoolean("banner",adBannerState).apply();
    }



}
