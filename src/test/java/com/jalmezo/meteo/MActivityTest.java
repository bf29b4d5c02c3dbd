/*
 * Drives the forecast screen MActivity under Robolectric against a local HTTP server, so each test
 * sees the bulletin fetch from end to end. open() goes through MainActivity as a tap does: it
 * fills MainActivity's static area fields, points the bulletin addresses at the server, then
 * builds MActivity from the intent MainActivity started. The fetch runs in MActivity's static
 * getFor task. awaitFetch polls that task while draining the main looper, and the gate latch lets
 * a test hold back every server reply so it can check state in the middle of a fetch. Tests then
 * read the HTML last loaded into the WebView and the number of requests the server received.
 */
package com.jalmezo.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MActivityTest {
	/** Bulletin texts the local server gives, by path; "calm" for any other. */
	private final Map<String, String> bulletins = new ConcurrentHashMap<>();
	/**
	 * Counts every request the server receives, including those the gate is still holding, so a
	 * test can prove whether a fetch happened.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * A latch with a count of zero lets replies go out at once; a test swaps in a latch of one to
	 * stall all replies until it counts down. The field is volatile because server threads read
	 * it.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back; the second 0 asks for
		// the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request is counted, waits on the gate, then gets a 200 reply with the path's
		// bulletin encoded as UTF-8. For example, "/second" holding "abc\nde" sends 6 bytes.
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Any path without a bulletin gets "calm", which is why untouched areas show
			// "<p>calm</br>".
			byte[] body = bulletins.getOrDefault(exchange.getRequestURI().getPath(), "calm").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() throws InterruptedException {
		// a fetch still running would carry over into the next test
		gate.countDown();
		// getFor is null when no fetch was ever started, as with no network, so there is nothing
		// to wait for.
		if (MActivity.getFor != null)
			awaitFetch();
		// The server is stopped only after the fetch has ended; stop(0) closes it without waiting
		// for open exchanges.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Picks an area as MainActivity's tap does, points its bulletins at the local server and opens
	 * the forecast.
	 */
	private ActivityController<MActivity> open(int area) {
		// A set-up MainActivity is needed because getMetParam and startMet are instance methods.
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.numMetarea = area;
		// getMetParam fills the addresses for this area, so it must run before they are rewritten
		// below.
		map.getMetParam(area);
		MainActivity.metForecastAddr = url("/first");
		// Only areas with a second bulletin have a non-null second address, so a one-bulletin area
		// still makes exactly one request.
		if (MainActivity.secondMetForecastAddr != null)
			MainActivity.secondMetForecastAddr = url("/second");
		map.startMet();
		// Under Robolectric startMet only records the intent; replaying it builds MActivity with
		// the same extras.
		return Robolectric.buildActivity(MActivity.class, shadowOf(map).getNextStartedActivity()).setup();
	}

	private static void awaitFetch() throws InterruptedException {
		// Polls for up to 1000 rounds of 10 ms. The task's status turns FINISHED only once its
		// result is delivered on the main looper, so each round idles that looper.
		for (int i = 0; i < 1000 && MActivity.getFor.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the task still has not finished after all the polling.
		assertEquals(AsyncTask.Status.FINISHED, MActivity.getFor.getStatus());
	}

	private static String page(MActivity activity) {
		// Returns the HTML that MActivity last handed to the WebView through loadDataWithBaseURL.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	private static void select(MActivity activity, int itemId) {
		// Idles first so the toolbar menu is inflated before the item is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = activity.findViewById(R.id.mta_toolbar);
		// performIdentifierAction returns false when the item is missing or nothing handles it, so
		// the test fails here in that case.
		assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
	}

	@Test
	public void showsBothBulletinsEscaped() throws Exception {
		bulletins.put("/first", "Gale <8> & rain\nsea 5");
		bulletins.put("/second", "abc\nde");
		// Holding the replies lets the test see the progress dialog while the fetch is still
		// waiting.
		gate = new CountDownLatch(1);
		MActivity activity = open(1).get();
		assertEquals("Metarea I", ((Toolbar) activity.findViewById(R.id.mta_toolbar)).getTitle());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		gate.countDown();
		awaitFetch();
		// The first bulletin comes before the second; each starts with "<p>", and each of its
		// lines is HTML-escaped and ends with "</br>".
		assertEquals("  <p>Gale &lt;8&gt; &amp; rain</br>sea 5</br><p>abc</br>de</br> ", page(activity));
		// Two requests, because area 1 has both addresses.
		assertEquals(2, requests.get());
		assertFalse(progress.isShowing());
		// characters of escaped output before the last line of "abc\nde", of 6 bytes sent
		assertEquals(11, MActivity.getFor.lProgress());
		assertEquals(6, MActivity.getFor.lFullProgress());
	}

	@Test
	public void areasWithoutBulletinsFetchNothing() throws Exception {
		// Area 9 makes no request at all, so its page is the fixed not-available text.
		MActivity activity = open(9).get();
		awaitFetch();
		assertEquals("  Information is not available at the moment... ", page(activity));
		assertEquals(0, requests.get());
	}

	@Test
	public void anUnreachableServerGivesTheErrorPage() throws Exception {
		// With the server stopped before opening, the connection fails and MActivity shows its IO
		// error page.
		server.stop(0);
		MActivity activity = open(2).get();
		awaitFetch();
		assertTrue(page(activity).contains("IO error!"));
	}

	@Test
	public void withoutANetworkNothingIsFetchedUntilRefresh() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, MActivity starts no fetch and getFor stays null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MActivity activity = open(2).get();
		assertNull(MActivity.getFor);
		assertEquals(0, requests.get());
		// The original network is put back so that the refresh can fetch.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		select(activity, R.id.action_refresh);
		awaitFetch();
		assertEquals("  <p>calm</br> ", page(activity));
	}

	@Test
	public void refreshFetchesAfterTheProcessWasKilled() throws Exception {
		ActivityController<MActivity> controller = open(1);
		awaitFetch();
		Bundle saved = new Bundle();
		// Saves state as the system does before it kills the process.
		controller.saveInstanceState(saved);
		// a new process starts with the static fields unset
		MActivity.getFor = null;
		MainActivity.numMetarea = 0;
		MainActivity.metForecastAddr = MainActivity.secondMetForecastAddr = MainActivity.fullhtml = null;
		// The page still holds both area 1 bulletins even though the statics were cleared, so it
		// must come from the saved Bundle.
		MActivity restored = Robolectric.buildActivity(MActivity.class).setup(saved).get();
		assertEquals("  <p>calm</br><p>calm</br> ", page(restored));
		bulletins.put("/first", "storm");
		// The refresh reaching "/first" again shows that the addresses are recovered without the
		// cleared statics.
		select(restored, R.id.action_refresh);
		awaitFetch();
		assertEquals("  <p>storm</br><p>calm</br> ", page(restored));
	}

	@Test
	public void refreshFetchesAgainOnlyAfterTheFetchEnded() throws Exception {
		gate = new CountDownLatch(1);
		MActivity activity = open(2).get();
		// Keeps the running task so the test can check that a refresh during the fetch does not
		// replace it.
		MActivity.GetFor running = MActivity.getFor;
		select(activity, R.id.action_refresh);
		assertSame(running, MActivity.getFor);
		gate.countDown();
		awaitFetch();
		bulletins.put("/first", "storm");
		select(activity, R.id.action_refresh);
		// Once the fetch has finished, a refresh creates a new task.
		assertNotSame(running, MActivity.getFor);
		awaitFetch();
		assertEquals("  <p>storm</br> ", page(activity));
		// One request per fetch, because area 2 has a single bulletin address.
		assertEquals(2, requests.get());
	}

	@Test
	public void upGoesToTheMap() {
		MActivity activity = open(2).get();
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = activity.findViewById(R.id.mta_toolbar);
		// The up button is found as an ImageButton child of the toolbar; if there are several, the
		// last one is kept.
		View up = null;
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				up = toolbar.getChildAt(i);
		assertTrue(up.performClick());
		// navigateUpTo starts nothing here; the parent it is handed comes from the manifest
		Intent upIntent = NavUtils.getParentActivityIntent(activity);
		assertEquals(MainActivity.class.getName(), upIntent.getComponent().getClassName());
	}

	@Test
	public void rotationShowsTheSavedPageWithoutFetching() throws Exception {
		ActivityController<MActivity> controller = open(2);
		awaitFetch();
		// recreate destroys the activity and rebuilds it with its saved state, as a rotation does.
		MActivity rotated = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("  <p>calm</br> ", page(rotated));
		// Still one request: the rebuilt page came from the saved state.
		assertEquals(1, requests.get());
	}

	@Test
	public void mapShowsTheChosenAreasMap() {
		// Each area's map asset has a known colour at its centre, so a matching pixel shows that
		// the right file was loaded.
		assertEquals(0xFFFF8DA7, mapCentre(1));
		assertEquals(0xFF6EB0D9, mapCentre(13));
	}

	/** Opens the Map item of area n's forecast and reads the centre of the map it shows. */
	private int mapCentre(int area) {
		MActivity activity = open(area).get();
		select(activity, R.id.action_map);
		// The Map item starts ActivityMapImg. Replaying that intent builds it, and it reads the
		// asset named by the static shortmetMapAdrr.
		Intent started = shadowOf(activity).getNextStartedActivity();
		ActivityMapImg map = Robolectric.buildActivity(ActivityMapImg.class, started).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.map_img)).getDrawable()).getBitmap();
		// Integer halving picks the middle pixel, rounding down on odd sizes.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void aboutShowsTheAboutText() {
		MActivity activity = open(2).get();
		select(activity, R.id.action_about);
		Intent started = shadowOf(activity).getNextStartedActivity();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, started).setup().get();
		// The first child of the content frame is the layout's root, which the test expects to be
		// a TextView.
		ViewGroup content = about.findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().toString()
			.contains("GMDSS marine weather bulletins for the Metarea picked on the map"));
	}
}
