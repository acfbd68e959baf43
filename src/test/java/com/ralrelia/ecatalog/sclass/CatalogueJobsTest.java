/*
 * Drives the reader through its download and update paths against the local catalogue server that
 * ServerTestBase starts. Each test writes class data into the server folder and starts
 * ContentViewActivity. It then uses waitFor until a dialog or pages appear and taps dialog
 * buttons. Finally it checks the pager, the toasts, the server's request log and the download_ver
 * column in the library database. Free storage is faked through freeBlocks, and connectivity is
 * cut by clearing the active network. Together these cover the first install, an update accepted
 * or declined, the auto-update preference, a lack of space and offline starts.
 */
package com.ralrelia.ecatalog.sclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogueJobsTest extends ServerTestBase {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartDownloadsAndShowsTheClass() throws Exception {
		// Two classes are on the server but only SOURCE is downloaded, so other_class is listed
		// with download_ver 0.
		writeClass(SOURCE, "2", "Cover", "Design", "Data");
		writeClass("other_class", "1", "Other");
		ContentViewActivity a = start();
		waitFor(() -> alert() != null);
		assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.msg_download_lib_3), message(alert()));
		// The install background stays visible while the first-install question waits, and is
		// hidden once the pages load.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_install_bg).getVisibility());

		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> pages(a) > 0);
		// Three titles give three pages, three index rows and three page-map items; the seek bar's
		// maximum is the page count minus one, 2.
		assertEquals(3, pages(a));
		assertEquals(SOURCE + " v2", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(3, ((ListView) a.findViewById(R.id.lv_index)).getAdapter().getCount());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.pager_pagemap)).getAdapter().getCount());
		assertEquals(2, ((SeekBar) a.findViewById(R.id.sb_view)).getMax());
		assertEquals(View.GONE, a.findViewById(R.id.iv_install_bg).getVisibility());
		assertTrue(new File(app.getFilesDir(), SOURCE + "/page1.html").isFile());
		// The downloaded zip is unpacked under the class source in the files dir and is then
		// removed.
		assertFalse(new File(app.getFilesDir(), SOURCE + "/" + SOURCE + ".zip").exists());
		assertEquals("2", downloadVer(SOURCE));
		assertEquals("0", downloadVer("other_class"));
	}

	@Test
	public void installedAndCurrentShowsPagesWithoutDialog() throws Exception {
		writeClass(SOURCE, "1", "Cover", "Design");
		install();
		ContentViewActivity again = start();
		waitFor(() -> pages(again) > 0);
		assertNull(alert());
		assertEquals(2, pages(again));
		assertEquals("1", downloadVer(SOURCE));
	}

	@Test
	public void updateYesDownloadsTheNewPagesOnce() throws Exception {
		ContentViewActivity a = startWithUpdate();
		// Both conditions are needed because the installed version-1 pages are already shown while
		// the update question is asked.
		waitFor(() -> alert() != null && pages(a) > 0);
		assertEquals("Sample Class e-Catalogue has an updated catalogue. Download it now?", message(alert()));
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "2".equals(downloadVer(SOURCE)) && pages(a) == 3);
		// An update is fetched from the update path with the version in the file name, unlike the
		// zips path the first install requests.
		assertTrue(server.requests.contains("/ecatalogue/data/update/all_data/" + SOURCE + "_2.zip"));
		assertEquals("Index New", a.mItemContentViewList.get(2).getindextitle());
	}

	@Test
	public void updateNoKeepsTheInstalledPagesOnce() throws Exception {
		ContentViewActivity a = startWithUpdate();
		waitFor(() -> alert() != null && pages(a) > 0);
		// The old adapter is kept so the wait can see the pager being rebuilt after the answer;
		// the page count alone stays 2.
		PagerAdapter first = pager(a).getAdapter();
		tap(alert(), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> pager(a).getAdapter() != first);
		assertEquals(2, pages(a));
		assertEquals("1", downloadVer(SOURCE));
	}

	@Test
	public void updateWithAutoUpdateOffAsksNothing() throws Exception {
		// Setting is_auto_class_update to false before start turns off the update question.
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_auto_class_update", false).commit();
		ContentViewActivity a = startWithUpdate();
		waitFor(() -> pages(a) > 0);
		assertNull(alert());
	}

	@Test
	public void failedDownloadInstallsNothingAndAsksAgain() throws Exception {
		writeClass(SOURCE, "2", "Cover");
		// With zero free blocks the first download fails for lack of space and shows the msg_1
		// toast, and the install question is asked again.
		freeBlocks(0);
		ContentViewActivity a = start();
		waitFor(() -> alert() != null);
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> app.getString(R.string.msg_1).equals(ShadowToast.getTextOfLatestToast()) && alert() != null);
		assertEquals(app.getString(R.string.app_name) + " " + app.getString(R.string.msg_download_lib_3), message(alert()));
		assertEquals("0", downloadVer(SOURCE));

		freeBlocks(1 << 20);
		// Space is restored but class.properties is removed from the server folder. The retry
		// still requests the zip, yet it installs nothing and shows no toast.
		new File(root, SOURCE + "/class.properties").delete();
		// Clearing the toasts lets the null check below see only toasts from the retry.
		ShadowToast.reset();
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.requests.contains("/ecatalogue/data/zips/" + SOURCE + ".zip") && alert() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("0", downloadVer(SOURCE));
		assertEquals(0, pages(a));
	}

	@Test
	public void updateWithoutSpaceKeepsTheInstalledClass() throws Exception {
		ContentViewActivity a = startWithUpdate();
		waitFor(() -> alert() != null && pages(a) > 0);
		// Space is taken away only after the installed pages show, so only the update download
		// runs short of space.
		freeBlocks(0);
		PagerAdapter first = pager(a).getAdapter();
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> pager(a).getAdapter() != first);
		assertEquals(app.getString(R.string.msg_1), ShadowToast.getTextOfLatestToast());
		assertEquals(2, pages(a));
		assertEquals("1", downloadVer(SOURCE));
	}

	@Test
	public void serverDownClosesTheLoadingDialog() throws Exception {
		// With the server stopped before start, the test only checks that the loading dialog gets
		// dismissed rather than left open.
		server.stop();
		start();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineWithTheClassInstalledShowsItsFiles() throws Exception {
		writeClass(SOURCE, "1", "Cover", "Design");
		install();
		offline();
		ContentViewActivity a = start();
		waitFor(() -> pages(a) > 0);
		// When offline with the class installed, the reader shows the msg_7 toast and still opens
		// both installed pages.
		assertEquals(app.getString(R.string.msg_7), ShadowToast.getTextOfLatestToast());
		assertEquals(2, pages(a));
	}

	@Test
	public void offlineWithNothingInstalledClosesAfterTheAlert() throws Exception {
		offline();
		ContentViewActivity a = start();
		waitFor(() -> alert() != null);
		assertEquals(app.getString(R.string.msg_8), message(alert()));
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		// Tapping the positive button of the offline alert finishes the reader.
		assertTrue(a.isFinishing());
	}

	/** The class installed at ver 1, then ver 2 on the server with a third page, and the reader started again. */
	ContentViewActivity startWithUpdate() throws Exception {
		writeClass(SOURCE, "1", "Cover", "Design");
		install();
		writeClass(SOURCE, "2", "Cover", "Design", "New");
		return start();
	}

	void offline() {
		// A null active network is what Utils.getConnectivityStatus reports as TYPE_NOT_CONNECTED.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
