/*
 * Process-wide static slots for a view, an int and a bitmap.
 */
package ua.garsarex.memory.utils;

import android.graphics.Bitmap;
import android.view.View;

public class StaticStorage {

    public static View mView = null;
    public static int mAppTheme = 0;
    public static Bitmap screenshot = null;

}
