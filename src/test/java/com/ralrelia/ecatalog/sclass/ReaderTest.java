/*
 * Exercises the reader on a class installed through ServerTestBase. It covers the touch zones and
 * bars, the index list, the page map, the seek bar and the cover button. It also covers the
 * JavaScript bridge, alert handling, per-page spinners, and the share and back buttons. touch
 * sends a down and up pair to the decor view, and click performs a view click. Both then idle the
 * main looper so posted UI work finishes before the asserts run. installWithBars installs a
 * three-page class and taps once to show the bars before the tests press buttons on them.
 */
package com.ralrelia.ecatalog.sclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class ReaderTest extends ServerTestBase {
	/**
	 * The base URL that the share and playmovie checks expect page and movie paths to be resolved
	 * against.
	 */
	static final String CONTENTS = "http://ecatalog-server.example/ecatalogue/contents3/";

	/** A finger put down and lifted at (x, y) of the screen. */
	static void touch(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		// Both events share one down time and the up is stamped 50 ms later, so the pair reads as
		// a tap rather than a long press.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	ContentViewActivity installWithBars() throws Exception {
		writeClass(SOURCE, "1", "Cover", "Design", "Data");
		ContentViewActivity a = install();
		// The point (160, 235) is the middle of Robolectric's default 320 by 470 screen, the zone
		// that navigation shows bringing up the bars.
		touch(a, 160, 235);
		return a;
	}

	@Test
	public void navigation() throws Exception {
		writeClass(SOURCE, "1", "Cover", "Design", "Data");
		ContentViewActivity a = install();
		// Robolectric's WebView keeps a 0x0 frame and takes no touch; a real one fills its page and takes every
		// touch, so that the page's layout sees each one through onInterceptTouchEvent. A view that does the
		// same stands in for it.
		View surface = null;
		for (int i = 0; i < pager(a).getChildCount(); i++) {
			surface = new View(a);
			surface.setOnTouchListener((v, e) -> true);
			((ViewGroup) pager(a).getChildAt(i)).addView(surface, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		View last = surface;
		waitFor(() -> last.getWidth() > 0);
		View bars = a.findViewById(R.id.fl_topbar);
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		// A tap at bottom centre, 90% down, and one at the upper right both leave the bars hidden;
		// only the middle shows the top and bottom bars.
		touch(a, w / 2, h * 0.9f);
		assertEquals(View.GONE, bars.getVisibility());
		touch(a, w * 0.8f, h * 0.2f);
		assertEquals(View.GONE, bars.getVisibility());
		touch(a, w / 2, h / 2);
		assertEquals(View.VISIBLE, bars.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_bottombar).getVisibility());

		click(a, R.id.tb_index);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_top_index).getVisibility());
		ListView index = (ListView) a.findViewById(R.id.lv_index);
		// Position 2 is the third page; picking it moves the pager there and closes the index
		// panel.
		index.performItemClick(index.getChildAt(2), 2, 0);
		assertEquals(2, pager(a).getCurrentItem());
		assertEquals(View.GONE, a.findViewById(R.id.fl_top_index).getVisibility());

		click(a, R.id.tb_pagemap);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_pagemap).getVisibility());
		ViewPager map = (ViewPager) a.findViewById(R.id.pager_pagemap);
		// Child order need not match item order in the page-map pager, so the child with the
		// smallest left edge is taken as its first item.
		View first = map.getChildAt(0);
		for (int i = 0; i < map.getChildCount(); i++) {
			first = map.getChildAt(i).getLeft() < first.getLeft() ? map.getChildAt(i) : first;
		}
		first.performClick();
		assertEquals(0, pager(a).getCurrentItem());
		assertEquals(View.GONE, a.findViewById(R.id.ll_pagemap).getVisibility());

		int[] at = new int[2];
		View seek = a.findViewById(R.id.sb_view);
		seek.getLocationInWindow(at);
		// Touching one pixel inside the seek bar's right end picks its maximum, 2. That opens the
		// page map on the third item, showing its index and page titles.
		touch(a, at[0] + seek.getWidth() - 1, at[1] + seek.getHeight() / 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_pagemap).getVisibility());
		assertEquals(2, map.getCurrentItem());
		assertEquals("Index Data", text(a, R.id.tv_index_title));
		assertEquals("Data", text(a, R.id.tv_page_title));

		// The cover button leaves the pager on item 1.
		click(a, R.id.ib_cover);
		assertEquals(1, pager(a).getCurrentItem());

		WebView page = (WebView) pager(a).getChildAt(0).findViewById(R.id.wv);
		// The page's JavaScript interface named android is taken from the WebView shadow, and its
		// setMessage is called reflectively, as a page script would call it.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
		setMessage.setAccessible(true);
		setMessage.invoke(bridge, "playjump://3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager(a).getCurrentItem());
		// A playmovie: path is appended to CONTENTS without its leading slash and opened with type
		// video/mp4.
		setMessage.invoke(bridge, "playmovie:/movie/a.mp4");
		Intent movie = shadowOf(a).getNextStartedActivity();
		assertEquals(CONTENTS + "movie/a.mp4", movie.getDataString());
		assertEquals("video/mp4", movie.getType());

		AtomicBoolean confirmed = new AtomicBoolean();
		// JsResult is built through its constructor that takes the nested ResultReceiver
		// interface. That interface is found by name and implemented by a proxy, which sets
		// confirmed whenever any of its methods is called.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		JsResult result = (JsResult) JsResult.class.getConstructor(receiver).newInstance(Proxy.newProxyInstance(
				receiver.getClassLoader(), new Class<?>[] { receiver }, (p, m, args) -> { confirmed.set(true); return null; }));
		// onJsAlert must show the message in an alert whose positive button confirms the result.
		shadowOf(page).getWebChromeClient().onJsAlert(page, "file:///page1.html", "Hello", result);
		assertEquals("Hello", message(alert()));
		tap(alert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirmed.get());
	}

	@Test
	public void eachPageHidesItsOwnSpinnerWhenLoaded() throws Exception {
		ContentViewActivity a = installWithBars();
		// All three pages are pager children here, so each page's own web view and spinner can be
		// reached.
		assertEquals(3, pager(a).getChildCount());
		for (int i = 0; i < 3; i++) {
			View page = pager(a).getChildAt(i);
			WebView wv = (WebView) page.findViewById(R.id.wv);
			// Progress 100 on one page's web view must hide that page's own spinner.
			shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
			assertEquals(View.GONE, page.findViewById(R.id.pb).getVisibility());
		}
	}

	@Test
	public void shareHandsTheCurrentPageToTheChooser() throws Exception {
		ContentViewActivity a = installWithBars();
		click(a, R.id.ib_share);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Share starts ShareActivity with type 1 and the current item's URL, CONTENTS plus
		// sample-class/page1.html.
		assertEquals("1", share.getStringExtra("type"));
		assertEquals(CONTENTS + "sample-class/page1.html", share.getStringExtra("url"));

		// That intent is then given to a real ShareActivity, to check that it wraps the URL in a
		// chooser and finishes.
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(CONTENTS + "sample-class/page1.html", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(s.isFinishing());
	}

	@Test
	public void backOpensTheMainAppElseItsStorePage() throws Exception {
		ContentViewActivity a = installWithBars();
		click(a, R.id.ib_back);
		// With no main app installed, back opens the main app's market details page.
		assertEquals("market://details?id=com.ralrelia.ecatalog", shadowOf(a).getNextStartedActivity().getDataString());

		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		ComponentName main = new ComponentName("com.ralrelia.ecatalog", "com.ralrelia.ecatalog.MainActivity");
		// Registering the main app's launcher activity makes back start that activity instead.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		click(a, R.id.ib_back);
		assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
	}
}
