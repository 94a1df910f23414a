// Stand-in for the analytics service (none is served here): it hands out trackers that log
// their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        // Uses the resource's entry name as the tracker name; the library instead reads the
        // tracker settings from that XML resource.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }

    public static class Logger {
        public void setLogLevel(int logLevel) {
        }
    }
}
