/*
 * Caches one Google Analytics tracker per TrackerName inside this Application subclass, and
 * exposes static helpers that send screen, event and social hits. Each helper reaches the cache
 * through the activity's Application cast to this class, so the manifest must name this class as
 * the application or the cast throws ClassCastException. Hits always go to the APP_TRACKER
 * instance, which is created on first use. Resource ids passed in are turned into text through the
 * activity before sending.
 */
package ua.garsarex.memory;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics extends Application {

	/**
	 * Filled only by getTracker; once a key has a tracker, it keeps it for the life of the
	 * process.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();	
	private static final String PROPERTY_ID = "UA-00000000-0";
	
	public enum TrackerName {
		APP_TRACKER, 		// Tracker used only in this app.
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Synchronized so two threads asking for the same missing key cannot build and store two
	 * trackers; later calls just return the cached one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			// Verbose logging and the one-second dispatch period are set on the shared
			// GoogleAnalytics instance each time a new tracker is built, so they apply to every
			// tracker.
			analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
			analytics.setLocalDispatchPeriod(1);
			
			Tracker tracker;
			// Only APP_TRACKER gets its own config; GLOBAL_TRACKER and ECOMMERCE_TRACKER both load
			// the global config file.
			if (trackerId == TrackerName.APP_TRACKER) {			
				tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
               tracker = analytics.newTracker(R.xml.analytics_global_config);
            }
			
			tracker.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, tracker);

		}
		return mTrackers.get(trackerId);
	}
	
	private static Tracker getAppTracker(Activity activity) {
		return ((Analytics)(activity.getApplication())).getTracker(TrackerName.APP_TRACKER);
	}

	//Screen tracking
	
	public static void sendScreenAnalytics(Activity activity, String screenName) {

		Tracker t = getAppTracker(activity);		
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	};
	
	public static void sendScreenAnalytics(Activity activity, int screenName) {

		Tracker t = getAppTracker(activity);
		
		t.setScreenName(activity.getString(screenName));
		t.send(new HitBuilders.AppViewBuilder().build());
	};
	

	//Event tracking

	public static void sendEventAnalytics(Activity activity, int category, int action, int label) {

		Tracker t = getAppTracker(activity);
		
		t.send(new HitBuilders.EventBuilder()
			.setCategory(activity.getString(category))
			.setAction(activity.getString(action))
			.setLabel(activity.getString(label))
			.build());
	};
	
	public static void sendEventAnalytics(Activity activity, int category, int action, int label, int actionValue) {

		Tracker t = getAppTracker(activity);
		
		// The action resource is used as a format string filled with actionValue, so a resource
		// "Level %d" with 5 gives "Level 5".
		t.send(new HitBuilders.EventBuilder()
			.setCategory(activity.getString(category))
			.setAction(activity.getResources().getString(action, actionValue))
			.setLabel(activity.getString(label))
			.build());
	};
	
	public static void sendEventAnalytics(Activity activity, int category, int action, String label) {

		Tracker t = getAppTracker(activity);
		
		t.send(new HitBuilders.EventBuilder()
			.setCategory(activity.getString(category))
			.setAction(activity.getString(action))
			.setLabel(label)
			.build());
	};


	//Social Interaction tracking		
	
	public static void sendSocialNetworkInteracionAnalytics(Activity activity, int socialNetwork, int socialAction, int socialTarget) {
		
		Tracker t = getAppTracker(activity);
		
		t.send(new HitBuilders.SocialBuilder()  
			.setNetwork(activity.getString(socialNetwork))
			.setAction(activity.getString(socialAction))
			.setTarget(activity.getString(socialTarget))
			.build());
	};

	public static void sendSocialNetworkInteracionAnalytics(Activity activity, int socialNetwork, int socialAction, String socialTarget) {
		
		Tracker t = getAppTracker(activity);
		
		t.send(new HitBuilders.SocialBuilder()  
			.setNetwork(activity.getString(socialNetwork))
			.setAction(activity.getString(socialAction))
			.setTarget(socialTarget)
			.build());
	};
}
