/*
 * Static color helpers that work through HSV: shading, brightness and similarity checks, hue
 * shifting, pastel saturation, and reading the user's color settings. getColor reads a color from
 * the "preferences" file and falls back first to a theme attribute, then to a stock color
 * resource. adaptColors derives the opened-level and locked-level colors from the stored cards and
 * background colors and writes them back.
 */
package ua.garsarex.memory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.util.Random;

import ua.garsarex.memory.R;

import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_BG;
import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_CARDS;
import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_CARDS_L;
import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_CARDS_O;
import static ua.garsarex.memory.utils.Prefs.PREF_COLOR_CONTR_TO_CARDS;

public class ColorUtils {

    /**
     * Cached from the first Context passed to getColor and reused by every later call.
     */
    private static SharedPreferences sharedPref;

    public static int getColorShade(int color) {
        float[] hsv = new float[3];

        Color.colorToHSV(color, hsv);
        // Bright colors get darker and dark ones lighter, by 0.1 in value. For example, a value of
        // 0.6 becomes 0.5, and 0.3 becomes 0.4.
        if (hsv[2] > 0.5f) {
            hsv[2] = hsv[2] - 0.1f;
        } else {
            hsv[2] = hsv[2] + 0.1f;
        }

        return Color.HSVToColor(hsv);
    }

    public static void adaptColors(Context context) {

        //Add transparency
        int openedLevelColor = ColorUtils.getColor(context, PREF_COLOR_CARDS);
        // For an opaque color, toHexString gives eight digits, "ffRRGGBB". The code keeps RRGGBB,
        // prefixes "b3" as the new alpha, and narrows the parsed long to an int. For example,
        // 0xff336699 becomes 0xb3336699.
        openedLevelColor = (int) Long.parseLong("b3" + Integer.toHexString(openedLevelColor).substring(2, 8), 16);

        //lighten or darken background color for locked levels
        int backgroundColor = ColorUtils.getColor(context, PREF_COLOR_BG);
        float hsv[] = new float[3];
        Color.RGBToHSV(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor), hsv);
        // Only very dark backgrounds are lightened; all others are darkened by 0.1. For example, a
        // value of 0.5 becomes 0.4 and 0.1 becomes 0.2.
        if (hsv[2] < 0.2) {
            hsv[2] = hsv[2] + 0.1f;
        } else {
            hsv[2] = hsv[2] - 0.1f;

        }
        int lockedLevelColor = Color.HSVToColor(hsv);

        //Save colors in sPref
        SharedPreferences sPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sPref.edit();
        e.putInt(PREF_COLOR_CARDS_O, openedLevelColor);
        e.putInt(PREF_COLOR_CARDS_L, lockedLevelColor);
        // apply writes to disk in the background, but later reads through SharedPreferences see
        // the new values at once.
        e.apply();

    }

    public static float[] getHSV(int color) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);
        return hsvColor;
    }

    public static float getHue(int color) {
        float[] hsvColor = getHSV(color);
        return hsvColor[0];
    }

    public static float getSaturation(int color) {
        float[] hsvColor = getHSV(color);
        return hsvColor[1];
    }

    public static float getValue(int color) {
        float[] hsvColor = getHSV(color);
        return hsvColor[2];
    }

    public static boolean isBright(int color) {
        // Weighted length of the RGB vector. Pure white gives 255 and pure green about 212, so
        // both count as bright; pure red gives about 125 and does not.
        int brightness = (int) Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068);

        return brightness > 200;
    }


    public static boolean isACloseShades(int color1, int color2) {
        boolean result = true;

        float[] hsvColor1 = getHSV(color1);
        float[] hsvColor2 = getHSV(color2);

        float toleranceSaturation = 0.2f;
        float toleranceValue = 0.2f;
        float toleranceHue = 0.08f;

        float delta_h = hsvColor1[0] - hsvColor2[0];
        // Hue is an angle: 355 and 5 degrees lie 10 apart.
        if (delta_h > 180) delta_h -= 360;
        else if (delta_h < -180) delta_h += 360;
        float delta_s = hsvColor1[1] - hsvColor2[1];
        float delta_v = hsvColor1[2] - hsvColor2[2];

        // A hue tolerance of 0.08 of the circle is 28.8 degrees. Every one of the three channels
        // must be within its tolerance for the colors to count as close.
        if (delta_h > toleranceHue * 360
                || delta_h < -toleranceHue * 360)
            result = false;
        else if (delta_s > toleranceSaturation
                || delta_s < -toleranceSaturation)
            result = false;
        else if (delta_v > toleranceValue
                || delta_v < -toleranceValue)
            result = false;

        return result;
    }

    public static int setAlpha(int color, float alpha) {

        // alpha runs from 0 to 1 and is truncated to 0 to 255. For example, 0.5 gives 127.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getColor(Context c, String id) {
        if (sharedPref == null) {
            sharedPref = c.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        }

        int color;
        int defaultColorAttr;
        int stockColor;

        // Unknown ids fall through to the background color's defaults.
        switch (id) {
            case PREF_COLOR_CARDS:
                defaultColorAttr = R.attr.cardsColor;
                stockColor = R.color.base_dark_game_cards;
                break;
            case PREF_COLOR_CARDS_O:
                defaultColorAttr = R.attr.openedLevelColor;
                stockColor = R.color.base_dark_game_menu_opened_card;
                break;
            case PREF_COLOR_CARDS_L:
                defaultColorAttr = R.attr.lockedLevelColor;
                stockColor = R.color.base_dark_game_menu_locked_card;
                break;
            case PREF_COLOR_CONTR_TO_CARDS:
                defaultColorAttr = R.attr.titleColor;
                stockColor = R.color.base_dark_game_menu_title;
                break;
            case PREF_COLOR_BG:
            default:
                defaultColorAttr = R.attr.backgroundColor;
                stockColor = R.color.base_dark_game_background;
        }

        TypedArray ta = c.getTheme().obtainStyledAttributes(new int[]{defaultColorAttr});
        // The theme attribute's color is the default for the stored value, and the stock color
        // resource is the default for the attribute.
        color = sharedPref.getInt(id, ta.getColor(0, c.getResources().getColor(stockColor)));
        ta.recycle();

        return color;
    }

    public static int getOppositeColor(int color) {
        return shiftColor(color, 180);
    }

    public static int getComplOppositeColor(int color) {
        // The hue is turned 200 degrees in total. For example, a hue of 10 becomes 190, then 210.
        // Saturation and value are reset by the adjust step.
        return shiftColor(getOppositeColor(color), 20);
    }

    public static int shiftColor(int color, int delta) {
        return shiftColor(color, delta, true);
    }

    public static int shiftColor(int color, int delta, boolean adjust) {
        float[] hsv = getHSV(color);

        hsv[0] = hsv[0] + delta;
        // Wraps once, which is enough for deltas between -360 and 360.
        if (hsv[0] > 360) {
            hsv[0] = hsv[0] - 360;
        } else if (hsv[0] < 0) {
            hsv[0] = hsv[0] + 360;
        }

        if (adjust) {
            // Hues strictly between 0 and 45 degrees get stronger saturation and value than all
            // other hues.
            if (hsv[0] < 45 && hsv[0] > 0) {
                hsv[1] = 0.8f;
                hsv[2] = 0.9f;
            } else {
                hsv[1] = 0.7f;
                hsv[2] = 0.85f;
            }
        }
        return Color.HSVToColor(hsv);
    }

    public static int pastelize(int color, boolean rand) {
        float[] hsv = getHSV(color);
        // With rand, saturation is uniform in [0.5, 0.7); without it, saturation is exactly 0.6.
        // Hue and value are kept.
        hsv[1] = 0.6f + (rand ? (float) (Math.random() / 5 - 0.1) : 0f);

        return Color.HSVToColor(hsv);
    }

    public static int getBgPatternId(Context c) {
        int id;
        TypedArray imgs = c.getResources().obtainTypedArray(R.array.patterns);
        // Picks a random entry of the patterns array, or -1 if that entry is not a resource. An
        // empty array makes nextInt throw IllegalArgumentException.
        id = imgs.getResourceId((new Random()).nextInt(imgs.length()), -1);
        imgs.recycle();
        return id;
    }

}
