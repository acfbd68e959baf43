/*
 * Drives the settings screen from a running reader against a local content server from
 * ServerTestBase. openSettings writes and installs one class on first use; each call then taps the
 * reader's settings button and builds a SettingActivity from the intent that tap started, so every
 * visit in a test shares one reader. Screens that hand a result back go through backToReader,
 * which delivers the settings' result code and intent to the reader. The tests check stored
 * switches, the store offer after a version check, the menu's screens, sharing, and downloading a
 * class again.
 */
package com.ralrelia.ecatalog.sclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.webkit.WebView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends ServerTestBase {

	/**
	 * Set on the first openSettings call and kept for the rest of the test, so later calls skip
	 * the install.
	 */
	ContentViewActivity reader;
	ActivityController<ContentViewActivity> readerController;
	/**
	 * The intent the reader last started for settings; receiveResult needs it to match the result
	 * to its request.
	 */
	Intent opened;

	ActivityController<SettingActivity> openSettings() throws Exception {
		// Only the first call writes the class, with ver "1" and the pages Cover, Design and Data,
		// and installs it.
		if (reader == null) {
			writeClass(SOURCE, "1", "Cover", "Design", "Data");
			reader = install();
			readerController = started;
		}
		ReaderTest.click(reader, R.id.ib_setting);
		// getNextStartedActivity takes the intent off the queue, so each call picks up the one its
		// own click started.
		opened = shadowOf(reader).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, opened).setup();
	}

	/** The settings' result handed back to the reader. */
	void backToReader(Activity settings) {
		// A result only counts once the activity is finishing, so the screen under test must have
		// called finish.
		assertTrue(settings.isFinishing());
		shadowOf(reader).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
	}

	@Test
	public void switchesAreSavedOnPauseAndReadBack() throws Exception {
		ActivityController<SettingActivity> c = openSettings();
		assertTrue(((ToggleButton) c.get().findViewById(R.id.tb_1)).isChecked());
		ReaderTest.click(c.get(), R.id.tb_2);
		// Pausing is where the switches are stored; the second openSettings reads them back into
		// fresh toggles.
		c.pause();
		SettingActivity again = openSettings().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.tb_1)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_2)).isChecked());

		// A pause and resume makes the reader read the stored settings again; with tb_2 off, auto
		// class update is expected off.
		readerController.pause().resume();
		assertFalse(reader.is_auto_class_update);
	}

	@Test
	public void versionCheckOffersTheStoreOnlyWhenNewer() throws Exception {
		// The server answers the version check from app.properties; the test expects code 2 to
		// count as newer than the installed app and code 1 as the same.
		Files.writeString(new File(root, "app.properties").toPath(), "version_code=2\n");
		SettingActivity newer = openSettings().get();
		// The check finishes off the main thread, so the test polls until the status text changes.
		waitFor(() -> ReaderTest.text(newer, R.id.tv_3_5).equals(newer.getString(R.string.msg_ver_update_lastest)));
		ReaderTest.click(newer, R.id.fl_3);
		assertEquals("market://details?id=" + newer.getPackageName(), shadowOf(newer).getNextStartedActivity().getDataString());

		Files.writeString(new File(root, "app.properties").toPath(), "version_code=1\n");
		SettingActivity same = openSettings().get();
		waitFor(() -> ReaderTest.text(same, R.id.tv_3_5).equals(same.getString(R.string.msg_ver_lastest)));
		ReaderTest.click(same, R.id.fl_3);
		assertNull(shadowOf(same).getNextStartedActivity());
	}

	@Test
	public void menuOpensItsScreens() throws Exception {
		SettingActivity s = openSettings().get();
		ReaderTest.click(s, R.id.fl_6);
		Intent intro = shadowOf(s).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intro).setup().get();
		assertEquals(s.getString(R.string.setting_msg_2), ReaderTest.text(web, R.id.tv_title));
		assertEquals("http://catalog-host.example/catalogue/contents3/menu/introduction/introduction.html",
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());

		ReaderTest.click(s, R.id.fl_7);
		assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

		ReaderTest.click(s, R.id.fl_7_5);
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(s.getString(R.string.setting_msg_1), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(s.getString(R.string.sys_help_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("message/rfc822", mail.getType());

		ReaderTest.click(s, R.id.fl_52);
		Intent guide = shadowOf(s).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		Robolectric.buildActivity(GuideActivity.class, guide).setup();

		ReaderTest.click(s, R.id.ib_exit);
		assertTrue(s.isFinishing());
	}

	@Test
	public void shareFromSettingsSharesTheCurrentPage() throws Exception {
		SettingActivity s = openSettings().get();
		ReaderTest.click(s, R.id.fl_51);
		backToReader(s);
		Intent share = shadowOf(reader).getNextStartedActivity();
		// Nothing turned the page, so the shared url is the class's first page.
		assertEquals(ReaderTest.CONTENTS + "sample-class/page1.html", share.getStringExtra("url"));
	}

	@Test
	public void downloadAgainReplacesTheClass() throws Exception {
		SettingActivity s = openSettings().get();
		// Kept to detect when the download is done: the reader sets a new adapter once the class
		// is replaced.
		PagerAdapter before = pager(reader).getAdapter();
		ReaderTest.click(s, R.id.fl_8);
		backToReader(s);
		assertEquals(reader.getString(R.string.app_name) + " " + reader.getString(R.string.msg_download_lib_2), message(alert()));
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> pager(reader).getAdapter() != before);
		assertEquals(3, pages(reader));
		// two downloads, each opening the zip twice (its stream, then its length)
		assertEquals(4, server.requests.stream().filter(p -> p.endsWith("/zips/" + SOURCE + ".zip")).count());
		// The server still holds ver "1", so the recorded download version is unchanged.
		assertEquals("1", downloadVer(SOURCE));
	}
}
