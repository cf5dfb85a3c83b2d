package ua.garsarex.memory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, from the launcher entry of the manifest, and drives it as a person would.
 */
public final class AppStart {

    private AppStart() {
    }

    /** The launcher activity, set up and run until its menu shows. */
    public static Activity launch() {
        forgetCachedPreferences();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /**
     * The app caches its preferences handle in statics, as one process would; each test runs a new
     * application, so the cache of the last one is dropped.
     */
    private static void forgetCachedPreferences() {
        try {
            for (Object[] owner : new Object[][] {{ua.garsarex.memory.utils.ColorUtils.class, null},
                    {SharedPrefManager.class, SharedPrefManager.GetInstance()}}) {
                java.lang.reflect.Field field = ((Class<?>) owner[0]).getDeclaredField("sharedPref");
                field.setAccessible(true);
                field.set(owner[1], null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets up the activity an intent names and runs the main looper until its menu or game shows. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return shown(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the activity's menu, if it has one, shows. */
    private static Activity shown(Activity activity) {
        View menu = activity.findViewById(R.id.menu_layout);
        for (int i = 0; i < 200 && menu != null && menu.getVisibility() != View.VISIBLE; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
        return activity;
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity was started");
        return start(intent);
    }

    /** Makes the activity again, as a rotation does, and returns the new one once its menu shows. */
    public static Activity recreate(Activity activity) {
        ActivityController<?> controller = org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller");
        return shown(controller.recreate().get());
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scrolls the view into sight as a person would, then a finger down and up through its window at
     * the view's centre, and the click it makes.
     */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }
}
