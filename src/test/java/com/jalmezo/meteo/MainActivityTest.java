/*
 * Exercises MainActivity, the map screen, under Robolectric. It covers the first-launch disclaimer
 * and its two buttons, and taps on the area picture that set the static area fields, save the area
 * in preferences and start MActivity. A tap is sent as a down and up pair of touch events on the
 * image view, and the result is read back as the next started activity, which is null when none
 * started. It also checks ColorTool's per-channel tolerance at its edges.
 */
package com.jalmezo.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps image at the centre of area n's square: the hotspot picture has 5 columns of 60 px. */
	private static Intent tap(MainActivity activity, int area) {
		// Finds the column and row from the area number. For example, area 13 gives column 12 % 5
		// = 2 and row 12 / 5 = 2, so the tap lands at (150, 150); area 1 lands at (30, 30).
		return tap(activity, (area - 1) % 5 * 60 + 30, (area - 1) / 5 * 60 + 30);
	}

	private static Intent tap(MainActivity activity, float x, float y) {
		View image = activity.findViewById(R.id.image);
		// Sends a full down and up pair, as a real tap would.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static AlertDialog disclaimer(MainActivity activity) {
		// Returns null when the disclaimer fragment was never added, as on a later launch.
		DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Alert_Dialog");
		return alert == null ? null : (AlertDialog) alert.getDialog();
	}

	@Test
	public void startsAndShowsTheMap() {
		MainActivity activity = launch();
		assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
		assertNotNull(activity.findViewById(R.id.image_areas));
	}

	@Test
	public void firstLaunchShowsTheDisclaimerOnceAndContinueKeepsTheMap() {
		// Clears the static ind, which otherwise carries over from earlier launches in the same
		// process.
		MainActivity.ind = false;
		MainActivity first = launch();
		AlertDialog dialog = disclaimer(first);
		assertEquals("Confirmation!", shadowOf(dialog).getTitle());
		// hasVisited in "mtz_settings" is written on this first launch, so the next launch skips
		// the dialog.
		assertTrue(first.getSharedPreferences("mtz_settings", 0).getBoolean("hasVisited", false));
		assertFalse(MainActivity.ind);

		// The negative button, labelled Continue, closes the dialog but leaves the activity
		// running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(dialog.isShowing());
		assertFalse(first.isFinishing());

		MainActivity later = launch();
		assertNull(disclaimer(later));
		// ind becomes true on a launch that finds hasVisited already set.
		assertTrue(MainActivity.ind);
	}

	@Test
	public void quitFinishesTheMap() {
		MainActivity activity = launch();
		AlertDialog dialog = disclaimer(activity);
		assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button, labelled Quit, finishes the map activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAnAreaOpensItsForecast() {
		MainActivity activity = launch();
		Intent started = tap(activity, 1);
		assertEquals(MActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, MainActivity.numMetarea);
		assertEquals("Metarea I", MainActivity.titleBar);
		assertEquals("http://weather.gmdss.org/navimail/GMDSS_METAREA1_OFFSHORE", MainActivity.metForecastAddr);
		assertEquals("http://weather.gmdss.org/navimail/GMDSS_METAREA1_INMARSAT", MainActivity.secondMetForecastAddr);
		assertEquals("m_01_map.png", MainActivity.shortmetMapAdrr);
		// The tapped area number is also stored in preferences.
		assertEquals(1, activity.getSharedPreferences("mtz_settings", 0).getInt("numMetarea", 0));

		// Area 13 has the title "Metarea XIV" and files numbered 14, so the area number is not the
		// label's number.
		started = tap(activity, 13);
		assertEquals(MActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(13, MainActivity.numMetarea);
		assertEquals("Metarea XIV", MainActivity.titleBar);
		assertEquals("http://weather.gmdss.org/navimail/GMDSS_METAREA14-TROPICS_INMARSAT", MainActivity.metForecastAddr);
		assertEquals("file:///android_asset/m_14_map.png", MainActivity.metMapAddr);
		assertEquals(13, activity.getSharedPreferences("mtz_settings", 0).getInt("numMetarea", 0));
	}

	@Test
	public void aTapInNoAreaOrOffThePictureStartsNothing() {
		MainActivity activity = launch();
		// (2, 2) lies inside the picture but matches no area; (330, 30) is right of the five 60 px
		// columns, which end at 300.
		assertNull(tap(activity, 2, 2));
		assertEquals(0, MainActivity.numMetarea);
		assertNull(tap(activity, 330, 30));
		assertEquals(0, MainActivity.numMetarea);
	}

	@Test
	public void closeMatchAllowsEachChannelUpToTheTolerance() {
		// Each pair moves one channel to exactly 10 away and then to 11 away. For example, red FF
		// against F5 differs by 10 and passes, while against F4 it differs by 11 and fails.
		ColorTool ct = new ColorTool();
		assertTrue(ct.closeMatch(0xFFFF8DA7, 0xFFF58DA7, 10));
		assertFalse(ct.closeMatch(0xFFFF8DA7, 0xFFF48DA7, 10));
		assertTrue(ct.closeMatch(0xFFFF8DA7, 0xFFFF97A7, 10));
		assertFalse(ct.closeMatch(0xFFFF8DA7, 0xFFFF98A7, 10));
		assertTrue(ct.closeMatch(0xFFFF8DA7, 0xFFFF8D9D, 10));
		assertFalse(ct.closeMatch(0xFFFF8DA7, 0xFFFF8D9C, 10));
		// area 11's tighter tolerance
		assertTrue(ct.closeMatch(0xFFDFE0DF, 0xFFDFE0E4, 5));
		assertFalse(ct.closeMatch(0xFFDFE0DF, 0xFFDFE0E5, 5));
	}
}
