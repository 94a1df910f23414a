/*
 * Application class that lazily creates one analytics Tracker per TrackerType and caches it in a
 * map, so every later request for the same type returns that same tracker.
 */
package jp.co.lanrano.android.app.quick;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.co.lanrano.android.app.quickeoeo.R;

public class AnalyticsSampleApp extends Application {

	public static int counter = 0;

	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * Synchronized so two first calls for one type cannot both create a tracker. APP_TRACKER uses
	 * a property id, GLOBAL_TRACKER uses an XML config, and any other type uses the ecommerce XML.
	 */
	synchronized public Tracker getTracker(TrackerType type) {
		if (!trackers.containsKey(type)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);

			Tracker t;
			if (type == TrackerType.APP_TRACKER) {
				t = analytics.newTracker("UA-00000000-0");
			} else if (type == TrackerType.GLOBAL_TRACKER) {
				t =  analytics.newTracker(R.xml.global_tracker);
			} else {
				t =  analytics.newTracker(R.xml.ecommerce_tracker);
			}
			t.enableAdvertisingIdCollection(true);
			trackers.put(type, t);
		}
		return trackers.get(type);
	}
}
