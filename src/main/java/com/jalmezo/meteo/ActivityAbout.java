package com.jalmezo.meteo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * About screen: the app's name and what it shows.
 */
public class ActivityAbout extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
