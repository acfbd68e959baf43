/*
 * Checks that analytics events from two screens both reach the tracker in click order: first the
 * reader's index button, then the settings screen's tb_1 view. Both are read back from the log tag
 * Tracker.
 */
package com.ralrelia.ecatalog.sclass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends ServerTestBase {

	@Test
	public void eventsOfBothScreensReachTheTracker() {
		ContentViewActivity reader = start();
		ReaderTest.click(reader, R.id.tb_index);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ReaderTest.click(settings, R.id.tb_1);

		// Reading entries 0 and 1 relies on no other Tracker log lines being written before these
		// two clicks.
		assertEquals("app_tracker {category=Reader, action=Index, label=}", ShadowLog.getLogsForTag("Tracker").get(0).msg);
		assertEquals("app_tracker {category=Settings, action=Alarm, label=OFF}", ShadowLog.getLogsForTag("Tracker").get(1).msg);
	}
}
