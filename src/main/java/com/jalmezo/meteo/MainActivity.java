/*
 * Lets the user pick a marine forecast area by touching a map image, then opens the forecast
 * screen for that area. The touch point is looked up at the same coordinates in a separate hotspot
 * image. That pixel's colour is matched against one colour per area, giving an area number from 1
 * to 15. getMetParam then sets the static addresses, map asset and title that MActivity reads, and
 * startMet opens it. The area number and a first-visit flag persist in shared preferences.
 * LoadPref must run before any PutPref call, because it assigns the preferences object PutPref
 * uses.
 */
package com.jalmezo.meteo;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends AppCompatActivity  implements View.OnTouchListener {
	/**
	 * Set to true only when onCreate finds the first-visit flag already stored; nothing here
	 * resets it.
	 */
	public static boolean ind = false; // set when the application was already visited before

	/**
	 * Area number 1 to 15 picked on the map, or 0 for none. onCreate loads it from preferences and
	 * getMetParam saves it. MActivity skips the download for areas 9 and 10.
	 */
	public static int numMetarea = 0;
	/**
	 * First page address, set by getMetParam for every area from 1 to 15. MActivity downloads it
	 * first and appends the second page after it.
	 */
	public static String metForecastAddr; //<- prim address.
	/**
	 * Null for areas with a single page; MActivity fetches a second page only when this is
	 * non-null.
	 */
	public static String secondMetForecastAddr; //<- sext address.
	/**
	 * Page text MActivity shows. It stays null until MActivity's task has run or a saved state
	 * restores it.
	 */
	public static String fullhtml = null;
	public static String metMapAddr; // address of the map image to load.
	public static String shortmetMapAdrr; // only the file name of the map image
	private static final String MTZ_SETTINGS = "mtz_settings";
	public static String titleBar;
	SharedPreferences sp;
	boolean hasVisited = false;
	final String TAG = "States" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "MainActivity: onCreate()");
		setContentView(R.layout.images);

//Google Analytics
		Tracker t = ((GAApp) getApplication()).getTracker(GAApp.TrackerName.APP_TRACKER);
		t.setScreenName("MainActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		t.send(new HitBuilders.TimingBuilder()
			.setCategory("Timing_Cat_MainActivity")
			.setValue(100)
			.setVariable(null)
			.setLabel(null)
			.build());

		// Must run before PutPref, which uses the preferences object assigned here.
		LoadPref(); // initialization = value of numMetarea, hasVisited, preferences file


		// The flag is written as soon as the dialog is shown, not when a button is pressed. So the
		// disclaimer appears on the first launch only, even if the user picks Quit.
		if ( ! hasVisited) { // flag instance, equally true = applications first init
			// call alert dialog.
			FragmentManager fm = getFragmentManager();
			StartAlertDialogWindow Alert = new StartAlertDialogWindow();
			Alert.show(fm, "Alert_Dialog");
			PutPref(); // put flag to 'true' in shared preferences.
		}else ind = true;

		// touch listener for the metarea map image.
		ImageView iv = findViewById(R.id.image);
		// Without this view no touch listener is attached, and no area can be chosen.
		if (iv != null) // listening of iv -> touch listener,
			iv.setOnTouchListener(this);

	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		int action = event.getAction();
		int evX = (int) event.getX();
		int evY = (int) event.getY();
		ImageView imageView = v.findViewById(R.id.image);
		if (imageView != null) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP to
					// this listener. Returning false here would lose the release.
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					// The coordinates are relative to the touched map view but are read from the
					// hotspot image. Both must be laid out at the same size and position for the
					// colours to line up.
					int touchColor = getHotspotColor(R.id.image_areas, evX, evY);

					// each metarea is marked with its own color in the hotspot image
					ColorTool ct = new ColorTool();
					// Allowed colour difference for each match; area 11 uses a tighter 5.
					int tolerance = 10;
					// Checked in order and the first match wins. If the touch colour lies within
					// tolerance of two area colours, the lower-numbered area is chosen.
					if (ct.closeMatch(-29273, touchColor, tolerance))
						numMetarea = 1;
					else if (ct.closeMatch(-9355370, touchColor, tolerance))
						numMetarea = 2;
					else if (ct.closeMatch(-16734001, touchColor, tolerance))
						numMetarea = 3;
					else if (ct.closeMatch(-16726081, touchColor, tolerance))
						numMetarea = 4;
					else if (ct.closeMatch(-16726823, touchColor, tolerance))
						numMetarea = 5;
					else if (ct.closeMatch(-6565788, touchColor, tolerance))
						numMetarea = 6;
					else if (ct.closeMatch(-30190, touchColor, tolerance))
						numMetarea = 7;
					else if (ct.closeMatch(-24419, touchColor, tolerance))
						numMetarea = 8;
					else if (ct.closeMatch(-16733301, touchColor, tolerance))
						numMetarea = 9;
					else if (ct.closeMatch(-12597105, touchColor, tolerance))
						numMetarea = 10;
					else if (ct.closeMatch(-2105121, touchColor, 5))
						numMetarea = 11;
					else if (ct.closeMatch(-6293, touchColor, tolerance))
						numMetarea = 12;
					else if (ct.closeMatch(-9522983, touchColor, tolerance))
						numMetarea = 13;
					else if (ct.closeMatch(-80666, touchColor, tolerance))
						numMetarea = 14;
					else if (ct.closeMatch(-2101298, touchColor, tolerance))
						numMetarea = 15;
					else
						numMetarea = 0;

					// With no match numMetarea stays 0, so nothing is stored and no forecast
					// screen opens.
					if (numMetarea >= 1 && numMetarea <= 15) {
						getMetParam(numMetarea);
						startMet();
					}
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}


	/**
	 * Fills the shared static fields for one area number, then saves. PutPref stores the static
	 * numMetarea, not this argument, so callers must set that field first, as onTouch does. A
	 * number outside 1 to 15 changes no address but still triggers the save.
	 */
	public void getMetParam(int number){
		if( number == 1) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA1_OFFSHORE";
			secondMetForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA1_INMARSAT";
			metMapAddr = "file:///android_asset/m_01_map.png";
			shortmetMapAdrr = "m_01_map.png";
			titleBar = "Metarea I";
		} else if( number == 3 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA3-W_INMARSAT";
			secondMetForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA3-E_INMARSAT";
			metMapAddr = "file:///android_asset/m_03_map.png";
			shortmetMapAdrr = "m_03_map.png";
			titleBar = "Metarea III";
		} else if( number == 2){
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA2_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_02_map.png";
			shortmetMapAdrr = "m_02_map.png";
			titleBar = "Metarea II";
		}else if( number == 4 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA4_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_04_map.png";
			shortmetMapAdrr = "m_04_map.png";
			titleBar = "Metarea IV";
		}else if( number == 5 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA5_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_05_map.png";
			shortmetMapAdrr = "m_05_map.png";
			titleBar = "Metarea V";
		} else if( number == 6 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA6_S-60_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_06_map.png";
			shortmetMapAdrr = "m_06_map.png";
			titleBar = "Metarea VI";
		}else if( number == 7 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA7_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_07_map.png";
			shortmetMapAdrr = "m_07_map.png";
			titleBar = "Metarea VII";
		}else if( number == 8 ) {
				metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA8-N_INMARSAT";
			secondMetForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA8-S_INMARSAT";
			metMapAddr = "file:///android_asset/m_08_map.png";
			shortmetMapAdrr = "m_08_map.png";
			titleBar = "Metarea VIII";
		}else if( number == 9 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA9_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_09_map.png";
			shortmetMapAdrr = "m_09_map.png";
			titleBar = "Metarea IX";
		}else if( number == 10 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA10-W_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_10_map.png";
			shortmetMapAdrr = "m_10_map.png";
			titleBar = "Metarea X";
		}else if( number == 11 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA11-IOR_INMARSAT";
			secondMetForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA11-POR_INMARSAT";
			metMapAddr = "file:///android_asset/m_11_map.png";
			shortmetMapAdrr = "m_11_map.png";
			titleBar = "Metarea XI";
		}else if( number == 12 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA12_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_12_map.png";
			shortmetMapAdrr = "m_12_map.png";
			titleBar = "Metarea XII";
		}else if( number == 13 ) {
			// Number 13 loads the METAREA14 pages and map, and number 14 loads METAREA16. So the
			// area number does not follow the Roman numeral in the title.
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA14-TROPICS_INMARSAT";
			secondMetForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA14-SOUTH_INMARSAT";
			metMapAddr = "file:///android_asset/m_14_map.png";
			shortmetMapAdrr = "m_14_map.png";
			titleBar = "Metarea XIV";
		}else if( number == 14 ) {
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_METAREA16_INMARSAT";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_16_map.png";
			shortmetMapAdrr = "m_16_map.png";
			titleBar = "Metarea XVI";
		}else if( number == 15 ) {
			// One number, map and title cover both arctic areas; there is no second page.
			metForecastAddr = "http://weather.gmdss.org/navimail/GMDSS_ARCTIC_OCEAN";
			secondMetForecastAddr = null;
			metMapAddr = "file:///android_asset/m_20_21_arctic_map.png";
			shortmetMapAdrr = "m_20_21_arctic_map.png";
			titleBar = "Metarea XX-XXI";
		}
		PutPref();
	}


	/**
	 * Opens the forecast screen, which reads the fields getMetParam has just set.
	 */
	public void startMet() {
		Intent metarea = new Intent(this, MActivity.class );
		startActivity(metarea);
	}

/*
  * retrieve a color from the hotspot image at coordinates x, y
*/
		public int getHotspotColor(int hotspotId, int x, int y) {
			// Returns 0 in three cases: the hotspot view is missing, its bitmap is not created, or
			// the point lies outside it.
			ImageView img = findViewById(hotspotId);
			if (img == null) {
				Log.d("ImageAreasActivity", "Hot spot image not found");
				return 0;
			} else {
				// The drawing cache must be on for the view to be rendered into a bitmap whose
				// pixels can be sampled.
				img.setDrawingCacheEnabled(true);
				Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
				if (hotspots == null) {
					Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
					return 0;
				} else {
					img.setDrawingCacheEnabled(false);
					// touches released outside the image have no hotspot color
					if (x < 0 || y < 0 || x >= hotspots.getWidth() || y >= hotspots.getHeight()) {
						return 0;
					}
					// getPixel returns a packed ARGB int, the same form as the area colours
					// onTouch compares against.
					return hotspots.getPixel(x, y);
				}
			}
		}

		/**
		 * The defaults describe a first launch: not visited, and area 0.
		 */
		public void LoadPref() {
			sp = getSharedPreferences(MTZ_SETTINGS, MODE_PRIVATE);
			hasVisited = sp.getBoolean("hasVisited", false);
			numMetarea = sp.getInt("numMetarea", 0);
		}

		/**
		 * Always stores hasVisited as true, together with the current static area number. commit
		 * writes synchronously before returning.
		 */
		public void PutPref() {
			SharedPreferences.Editor editor = sp.edit(); //make changes
			editor.putInt("numMetarea", numMetarea);
			editor.putBoolean("hasVisited", true);
			editor.commit();
		}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "MainActivity: onRestart()");
		// Activity becomes visible.
	}
	@Override
	protected void onStart() {
		super.onStart();
//Google Analytics
		// Get an instance of the GoogleAnalytics for my tracker to report app starts and uncaught exceptions etc.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
//Google Analytics  end
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "MainActivity: onResume()");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "MainActivity: onPause()");
		// Another activity is taking focus (this activity is about to be "paused").

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "MainActivity: onDestroy()");
		// The activity is about to be destroyed.

	}
}
