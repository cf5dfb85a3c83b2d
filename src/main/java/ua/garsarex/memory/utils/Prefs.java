/*
 * Declares the key names used with SharedPreferences, along with a table of the per-mode score
 * keys. ColorUtils reads and writes the color keys here in the "preferences" file, and
 * ThemeFragment reads the animation speed and opened-themes keys there by the same literal
 * strings.
 */
package ua.garsarex.memory.utils;

public class Prefs {
    public static final String PREF_NEWBIE_THEME = "newbie_theme";
    public static final String PREF_NEWBIE_GIFT = "newbie_gift";

    public static final String PREF_COINS = "coins";
    /**
     * Read by ColorUtils.getColor. The opened-level and locked-level keys are written by
     * ColorUtils.adaptColors.
     */
    public static final String PREF_COLOR_BG = "backgroundColor";
    public static final String PREF_COLOR_CARDS = "cardsColor";
    public static final String PREF_COLOR_CARDS_O = "openedLevelColor";
    public static final String PREF_COLOR_CARDS_L = "lockedLevelColor";
    public static final String PREF_COLOR_CONTR_TO_CARDS = "contrastToCardsColor";

    public static final String PREF_GOOGLE_SERVICES_ON = "google_services_on";
    public static final String PREF_GOOGLE_SERVICES_AVAILABLE = "google_services_available";
    public static final String PREF_SNAPSHOT_NAME = "data11";

    /**
     * ThemeFragment reads these two values by literal string, not through these constants, so
     * changing a value here leaves those reads on the old key.
     */
    public static final String PREF_ANIM_SPEED_FACTOR = "animSpeedFactor";
    /**
     * Holds a bit mask with one bit per opened pack; ThemeFragment counts its set bits to price
     * the next pack.
     */
    public static final String PREF_THEMES_OPENED_INDEX = "themesOpenedIndex";
    public static final String PREF_THEMES_ADVENTURE_INDEX = "themesSelectedIndex";

    public static final String PREF_NOTE_NUMBER = "note_number";

    public static final String PREF_HIDE_PAIRS = "hideFoundPairs";
    public static final String PREF_COLORFUL_CARDS = "colorfulCards";

    public static final String PREF_SOUND = "sound";

    public static final String PREF_LAUNCH_TIMES = "launchTimes";
    public static final String PREF_GAME_LAUNCH_TIMES = "gameLaunchTimes";
    public static final String PREF_GAME_BOUGHT = "gameBought";
    public static final String PREF_BANNER = "banner";
    public static final String PREF_PACK_PRICE = "packPrice";
    public static final String PREF_USE_MOBILE_DATA = "mobileData";
    public static final String PREF_ADVENTURE_LEVELS = "adventure_levels";
    public static final String PREF_REWARD = "reward";

    public static final String PREF_GAME_MODE = "game_mode";
    public static final String PREF_SCORE_SIMPLE = "scoreSimple";
    public static final String PREF_SCORE_TIME = "scoreTime";
    public static final String PREF_SCORE_STEPS = "scoreSteps";
    public static final String PREF_SCORE_REMEMBER = "scoreRemember";
    public static final String PREF_SCORE_ADVENTURE = "scoreAdventure";

    /**
     * Five score keys, in the same order as the constants above, so an index from 0 to 4 selects
     * one of them.
     */
    public static final String GAME_MODE_PREF_NAMES[] = {
            Prefs.PREF_SCORE_SIMPLE,
            Prefs.PREF_SCORE_TIME,
            Prefs.PREF_SCORE_STEPS,
            Prefs.PREF_SCORE_REMEMBER,
            Prefs.PREF_SCORE_ADVENTURE
    };
}
