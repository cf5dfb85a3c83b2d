// Stand-in for Google Play services analytics (not served here): writes each hit it is sent to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    public static final String LOG_TAG = "Tracker";

    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * The hit goes to the log with the current screen name, e.g. "screen=Menu &t=event &ec=Settings".
     */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        if (screenName != null)
            params.put("cd", screenName);
        Log.i(LOG_TAG, name + " " + params);
    }
}
