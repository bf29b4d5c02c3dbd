/*
 * Shows a map picture read from the app's assets. The file name comes from MainActivity's static
 * shortmetMapAdrr, which is set when an area is picked, so that field must hold a name before this
 * screen opens.
 */
package com.jalmezo.meteo;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the map image of the area chosen in MainActivity, read from assets.
 */
public class ActivityMapImg extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_img);

		ImageView map = findViewById(R.id.map_img);
		try {
			// If the asset is missing, open throws IOException and the view is left without a
			// picture; the failure is only logged.
			InputStream in = getAssets().open(MainActivity.shortmetMapAdrr);
			map.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			Log.d("States", "map image not found: " + MainActivity.shortmetMapAdrr);
		}
	}
}
