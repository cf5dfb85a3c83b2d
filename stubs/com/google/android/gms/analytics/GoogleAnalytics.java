// Stand-in for Google Play services analytics (not served here): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Hits go to the log at once, so there is no queue to dispatch.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * configResId names the tracker's XML configuration; the stand-in keeps it as the tracker's name.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker("tracker-" + configResId);
    }
}
