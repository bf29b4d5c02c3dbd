package com.jalmezo.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows the forecast text for the selected area in a WebView. The task, browser and progress
 * dialog are static, so a recreated instance reuses them, and onCreate replaces the browser and
 * dialog with ones bound to the new instance.
 */
public class MActivity extends AppCompatActivity  {
	final String TAG = "States" ;
	final String TASK = "Task";
	final Activity activity = this;
//UI components
	private static WebView browser ;
	private static final Context context = null;
	private static ProgressDialog mProgressDialog;
	static final String STATE_HTML = "stateHtml";
	// The area and its addresses, so Refresh still has them when the process was killed.
	static final String STATE_AREA = "stateArea";
	static final String STATE_FIRST = "stateFirst";
	static final String STATE_SECOND = "stateSecond";
	final String loading = "Loading ...";
	/**
	 * Characters of escaped output built so far by fetchContentURL; reset to 0 at the start of
	 * each URL.
	 */
	private static int loadedSize;

	static GetFor getFor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

	//Create a new StrictMode.ThreadPolicy that permits all activities.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
//Google Analytics
		Tracker t = ((GAApp) getApplication()).getTracker(GAApp.TrackerName.APP_TRACKER);
		t.setScreenName("MActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		t.send(new HitBuilders.TimingBuilder()
			.setCategory("Timing_Cat_MActivity")
			.setValue(100)
			.setVariable(null)
			.setLabel(null)
			.build());
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
			t, 							// Currently used Tracker.
			Thread.getDefaultUncaughtExceptionHandler(), 	// Current default uncaught exception handler.
			getBaseContext()); 							// Context of the application.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
//Google Analytics initialization end.
		Log.d(TAG, "create MActivity: " + this.hashCode());

		setContentView(R.layout.m_activity);

	// toolBar init
		Toolbar mToolbar = findViewById(R.id.mta_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle(MainActivity.titleBar);
	// toolBar init end

	// WebView -- browser -- init
		browserSettings(); 	//  WebView -- browser -- init end
		progressSettings(); // progress dialog init

		// After recreation the saved page is shown directly and no fetch starts.
		if( savedInstanceState != null){
			MainActivity.fullhtml = savedInstanceState.getString(STATE_HTML);
			MainActivity.numMetarea = savedInstanceState.getInt(STATE_AREA);
			MainActivity.metForecastAddr = savedInstanceState.getString(STATE_FIRST);
			MainActivity.secondMetForecastAddr = savedInstanceState.getString(STATE_SECOND);
			displayForecast(MainActivity.fullhtml);
		}else {
			// A task handed over from a previous instance is reused and relinked, so its callbacks
			// refer to this activity.
			getFor = (GetFor) getLastNonConfigurationInstance();

			if(getFor == null)
				{ // task started first time, there is no stored AsyncTask
					// Without a network no task is created and getFor stays null until Refresh.
					if(isNetworkAvailable()) { // only if network available
						mProgressDialog.show();
						getFor = new GetFor();
						// The second address is null for areas with a single bulletin;
						// doInBackground then skips it.
						getFor.execute(MainActivity.metForecastAddr, //FIRST
							MainActivity.secondMetForecastAddr);// SECOND
					}
				}
			else
				{ // task attached
				getFor.link(this);

					// The dialog was rebuilt empty in progressSettings, so its bar is restored
					// from the counters the task keeps.
					if(getFor.getStatus() == AsyncTask.Status.RUNNING){ // task still running.
						// update the progress and show progress dialog
							mProgressDialog.setMax(getFor.lFullProgress());
							mProgressDialog.setProgress(getFor.lProgress());
							mProgressDialog.show();
					}
				Log.d(TAG, "create GetFor: " + getFor.hashCode());
				displayForecast(MainActivity.fullhtml);
				}
		}
	}

	/**
	 * Fetches one or two bulletins off the UI thread. The page goes into MainActivity.fullhtml
	 * rather than the result, which is always true.
	 */
	static class GetFor extends AsyncTask <String, Integer, Boolean> {
//Connection details
		 MActivity activity;
		String buffer = null;

		void link(MActivity   act) { this.activity = act; }
		void unLink () {
			this.activity = null;
		}

		int progress = 0;
		int fullprogress = 0;

		void setProgress(int cur) { progress = cur; }
		void setFullProgress(int full_P){ fullprogress = full_P; }
	// lProgress -> Local Progress
		int lProgress() {return progress;}
		int lFullProgress(){return fullprogress;}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// Error page set first; it stays only if an exception escapes before the
				// assignment below.
				MainActivity.fullhtml = "<html>  <head><meta http-equiv=\"content-type\" " +
				"content=\"text/html; charset=utf-8\"></head><body><h1 align=\"center\">" +
				"IO error!.</h1></br><h1 align=\"center\">Try again later by clicking the Refresh button.</h1></br></body></html>";

				// Areas 9 and 10 are never fetched; a fixed notice is shown instead.
				if (MainActivity.numMetarea != 9 && MainActivity.numMetarea != 10) {
					MainActivity.fullhtml = fetchContentURL(urls[0]);
					if (urls[1] != null) {
						this.buffer = fetchContentURL(urls[1]);
						// The second bulletin is appended after the first; each is an escaped
						// fragment starting with <p>.
						MainActivity.fullhtml += this.buffer;
					}
				} else {
					MainActivity.fullhtml = "Information is not available at the moment...";
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.d("Task", "onPostExecute: ");
			// Runs on the UI thread and shows whatever fullhtml holds, including the error page or
			// the notice.
			displayForecast(MainActivity.fullhtml);
			mProgressDialog.dismiss();

		}

	}	// end AsyncTask class

/*
* read data from URL and write data to output
*/
	private static String fetchContentURL(String inetAddr)
	{
		String output;
		BufferedReader buff = null;
		try {

			URL nOAAdestURL = new URL(inetAddr);
			URLConnection urlc =   nOAAdestURL.openConnection();
			Log.d("Task", "create URLConnection: " + urlc.hashCode());
			urlc.setReadTimeout(10000);// milliseconds
			urlc.setConnectTimeout(8000); // milliseconds
			// getContentLength gives -1 when the server sends no length; that value goes into both
			// maxima unchanged.
			int size = urlc.getContentLength();
			loadedSize = 0;
			mProgressDialog.setMax(size);
			getFor.setFullProgress(size);
			InputStreamReader iReader = new InputStreamReader(urlc.getInputStream(), "UTF-8");
			buff = new BufferedReader(iReader);
			String html;

			StringBuilder builder = new StringBuilder("<p>");
			while ( (html = buff.readLine()) != null)  {
				// Progress counts characters of the escaped output, read before the current line
				// is appended. For lines "abc" and "de" the reported values are 3, then 11.
				loadedSize = builder.length();
				getFor.setProgress(loadedSize);
				mProgressDialog.setProgress(loadedSize);
				builder.append(TextUtils.htmlEncode(html)).append("</br>");
			}
			return builder.toString();
		}catch (Exception e) {
			output = "+100500"; // filler.
			errorAlert();
			Log.d("Task", "IO error " + " URLConnection: ");
			e.printStackTrace();
		}finally {
			// Closed on a failed read too, which also releases the connection's stream.
			try { if (buff != null) buff.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		return output;
	}

/*
* check for network connectivity.
*/
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService( CONNECTIVITY_SERVICE );
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

/*
* page loading procedure
* @html - page data to load
*/
	private static void displayForecast(String html){
		browser.loadDataWithBaseURL	(null, "  " + html + " ", "text/html", "UTF-8", null);
	}
/*
* WebView -- browser -- init
*/
		private void browserSettings(){
			browser = findViewById(R.id.webview);
			WebSettings settings = browser.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			// Links tapped in the page load inside this WebView, not in another app.
			browser.setWebViewClient(new MyWebViewClient());
	}

/*
* Progress dialog init
*/
		private void progressSettings(){
			// A new dialog bound to this instance replaces any earlier one. Because it cannot be
			// cancelled, it closes only through dismiss in onPostExecute or onDestroy.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle("Downloading Metarea Marine Weather");
			mProgressDialog.setMessage("Downloading in progress...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

	public static void errorAlert()	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		alertDialog.setTitle("Attension!");
		alertDialog.setIcon(R.drawable.ic_alert);
		alertDialog.setMessage("IO communication error. Try again later by pressing Refresh!");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: // App icon in Action Bar clicked; go home
				Intent upIntent = NavUtils.getParentActivityIntent(this);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
			} else {
				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
				break;

			case R.id.action_refresh:{
				// A new task starts when none exists or the previous one has finished; while one is
				// running, Refresh does nothing.
				if (getFor == null || getFor.getStatus() == AsyncTask.Status.FINISHED) {
					// Shows the previous page until onPostExecute replaces it; shown before the task
					// starts, as the task first puts the error page into fullhtml.
					displayForecast(MainActivity.fullhtml);
					getFor = new GetFor();
					getFor.execute(MainActivity.metForecastAddr, //FIRST
						MainActivity.secondMetForecastAddr);// SECOND
					progressSettings();
					mProgressDialog.show();
				}
				break;
			}
			case R.id.action_map:{
// MapActivity
			Intent intent_map = new Intent(this, ActivityMapImg.class);
			startActivity(intent_map);
			break;}
			case R.id.action_about:{
				Intent intent = new Intent(this, ActivityAbout.class);

				startActivity(intent);
				break;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Save the user's current HTML -> String.
		savedInstanceState.putString(STATE_HTML, MainActivity.fullhtml);
		savedInstanceState.putInt(STATE_AREA, MainActivity.numMetarea);
		savedInstanceState.putString(STATE_FIRST, MainActivity.metForecastAddr);
		savedInstanceState.putString(STATE_SECOND, MainActivity.secondMetForecastAddr);
		// This saved page is what onCreate displays instead of fetching again.
		super.onSaveInstanceState(savedInstanceState);
	}

//Google Analytics
	@Override
	protected void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts and uncaught exceptions etc.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
//Google Analytics  end

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "MActivity: onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "MActivity: onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG, "MActivity: onPause()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The static dialog belongs to this instance's window, so it is closed with it.
		mProgressDialog.dismiss();

		Log.d(TAG, "MActivity: onDestroy()");
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}	// end of MActivity class
