/*
 * Checks that InterlockGCM posts its form to the given URL and then runs its completion callback
 * on the main thread. A loopback HttpServer on a free port records the request method and body and
 * answers 200 with no body. The test polls while idling the main looper, since the callback posted
 * there only runs when the test idles it.
 */
package com.ralrelia.ecatalog.sclass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterlockGCMTest {

	@Test
	public void postsItsFormThenCompletesOnTheMainThread() throws Exception {
		AtomicReference<String> posted = new AtomicReference<String>();
		// Port 0 lets the system pick a free port, read back through getAddress to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/gcm/register.php", ex -> {
			posted.set(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the response with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
			// The space checks form encoding: "a b" must arrive as "a+b".
			form.add(new BasicNameValuePair("regid", "a b"));
			form.add(new BasicNameValuePair("os", "android"));
			AtomicReference<Thread> completedOn = new AtomicReference<Thread>();
			new InterlockGCM(form, "http://localhost:" + server.getAddress().getPort() + "/gcm/register.php",
					() -> completedOn.set(Thread.currentThread())).start();
			// Up to 200 rounds of 20 ms, about four seconds, idling the main looper each round so
			// the posted callback can run.
			for (int i = 0; i < 200 && completedOn.get() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("POST regid=a+b&os=android", posted.get());
			assertTrue(completedOn.get() == Looper.getMainLooper().getThread());
		} finally {
			server.stop(0);
		}
	}
}
