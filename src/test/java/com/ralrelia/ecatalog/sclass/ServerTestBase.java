/*
 * Shared setup and helpers for the reader tests. Before each test, a temporary folder becomes the
 * root that a CatalogueServer serves on port 80, and free storage is set to 1 << 20 blocks; after
 * each test the server stops. writeClass lays out a class in that folder, and start builds the
 * reader through Robolectric. waitFor alternates real sleeps with main-looper time, so background
 * work and UI callbacks both advance. alert, tap, pages and downloadVer read back the dialog,
 * pager and library-database state that the tests assert on.
 */
package com.ralrelia.ecatalog.sclass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralrelia.ecatalog.sclass.db.OpenHelperDBLibrary;

import catalogue.CatalogueServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Runs each test against the catalogue stand-in on port 80, serving a folder the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	static final String SOURCE = "sample_class";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	CatalogueServer server;
	File root;

	@Before
	public void startServer() throws IOException {
		root = tmp.newFolder("server");
		server = new CatalogueServer(root).start(80);
		// 1 << 20 blocks of 4 KB is 4 GB, room for any download; tests lower it with
		// freeBlocks(0).
		freeBlocks(1 << 20);
	}

	/** The device's free storage for the app's files, in 4 KB blocks. */
	public static void freeBlocks(int blocks) {
		// Total, free and available counts are set to the same number, so getAvailableBytes in
		// FileStorage reads blocks times 4096.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), blocks, blocks, blocks);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A class on the server, with one page per title (page N: /pageN.html, thumbN.png). */
	void writeClass(String source, String ver, String... titles) throws IOException {
		File dir = new File(root, source + "/imgs");
		dir.mkdirs();
		// The library fields go into class.properties, where ver is the only value that varies
		// between calls.
		Files.writeString(new File(dir.getParentFile(), "class.properties").toPath(), "idx=1\nclass_name=" + source
				+ "\nclass_type=t\ncover_img=c.png\ncover_shadow_img=s.png\nver=" + ver + "\nis_show=Y\nis_new=N\nlibrary_order=1\n");
		// For writeClass("sample_class", "2", "Cover") the root is <contents idx="1"
		// title="sample_class v2" pdf="p.pdf" ver="2">. Its one page has pageid and indexid 1,
		// page_html /page1.html and both images thumb1.png.
		StringBuilder xml = new StringBuilder("<contents idx=\"1\" title=\"" + source + " v" + ver + "\" pdf=\"p.pdf\" ver=\"" + ver + "\">");
		for (int i = 1; i <= titles.length; i++) {
			xml.append("<page><pageid>" + i + "</pageid><page_html>/page" + i + ".html</page_html><indexid>" + i
					+ "</indexid><indextitle>Index " + titles[i - 1] + "</indextitle><indeximg>thumb" + i
					+ ".png</indeximg><pagetitle>" + titles[i - 1] + "</pagetitle><pagemapimg>thumb" + i + ".png</pagemapimg></page>");
			Files.writeString(new File(dir.getParentFile(), "page" + i + ".html").toPath(), "<h1>" + titles[i - 1] + "</h1>");
			// Each thumbnail is a single byte, not a real PNG image.
			Files.write(new File(dir, "thumb" + i + ".png").toPath(), new byte[] { 1 });
		}
		Files.writeString(new File(dir.getParentFile(), "page.xml").toPath(), xml.append("</contents>").toString());
	}

	/** Lets the app's threads and the main looper run until done holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 400 rounds of 20 ms, about 8 seconds of both real and looper time, before
		// the final assert fails the test.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			// The real sleep lets worker threads run, and idleFor moves the paused main looper on
			// by the same 20 ms so posted and delayed UI work runs.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/** The alert on screen, if any (progress dialogs left out). */
	public static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A ProgressDialog is itself an AlertDialog, so it is excluded explicitly; a dismissed
		// latest dialog also gives null.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	public static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	public static void tap(AlertDialog d, int button) {
		// Idling after the click lets the dialog's listener and any work it posts finish before
		// the test goes on.
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reader last started, for the tests that pause and resume it. */
	static ActivityController<ContentViewActivity> started;

	static ContentViewActivity start() {
		// setup() takes the activity through create, start, resume and visible, so the reader's
		// onCreate work has begun when this returns.
		started = Robolectric.buildActivity(ContentViewActivity.class).setup();
		return started.get();
	}

	static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	public static int pages(Activity a) {
		// Gives 0 before the reader sets an adapter, for example while the install question is
		// still open.
		return pager(a).getAdapter() == null ? 0 : pager(a).getAdapter().getCount();
	}

	/** First start with the install dialog accepted, once the pages are shown. */
	static ContentViewActivity install() throws InterruptedException {
		ContentViewActivity a = start();
		waitFor(() -> alert() != null);
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> pages(a) > 0);
		return a;
	}

	static String downloadVer(String source) {
		// Opens a fresh connection to library.db on each call. The cursor arrives already on its
		// first row, so the source must have a row for getString to read.
		OpenHelperDBLibrary db = new OpenHelperDBLibrary(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getColumnSource(source);
		String ver = c.getString(c.getColumnIndex("download_ver"));
		c.close();
		db.close();
		return ver;
	}
}
