// Stand-in for Google Play services analytics (not served here): only the members the app calls.
package com.google.android.gms.analytics;

public class Logger {

    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    public void setLogLevel(LogLevel level) {
    }
}
