/*
 * Stand-in for Google Analytics (play-services-analytics is not served whole): it hands out
 * trackers that log their hits instead of sending them. Only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Context mContext;

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics(context.getApplicationContext());
		}
		return sInstance;
	}

	/** A tracker named after its configuration resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker(mContext.getResources().getResourceEntryName(configResId));
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
