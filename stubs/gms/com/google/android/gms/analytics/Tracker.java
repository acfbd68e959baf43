/*
 * Stand-in for Google Analytics' tracker: each hit is written to the log under tag "Tracker",
 * nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", mTrackingId + " " + hit);
	}
}
