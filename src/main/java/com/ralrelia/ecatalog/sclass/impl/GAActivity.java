/*
 * Screens that extend it call setGAEvent, which looks up the application's app tracker on every
 * call and sends one event hit built from the three strings; the cast requires AppApplication as
 * the application class.
 */
package com.ralrelia.ecatalog.sclass.impl;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrelia.ecatalog.sclass.AppApplication;

/**
 * The screens' base: sends analytics events through the application's tracker.
 */
public class GAActivity extends Activity {

	public void setGAEvent(String category, String action, String label) {
		Tracker t = ((AppApplication) getApplication()).getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
}
