package com.jalmezo.meteo;

import android.graphics.Color;

/**
 * Compares the colors of the hotspot image.
 */
public class ColorTool {
	/**
	 * True when red, green and blue of the two colors each differ by at most tolerance; alpha is
	 * not compared.
	 */
	public boolean closeMatch(int color1, int color2, int tolerance) {
		return Math.abs(Color.red(color1) - Color.red(color2)) <= tolerance
			&& Math.abs(Color.green(color1) - Color.green(color2)) <= tolerance
			&& Math.abs(Color.blue(color1) - Color.blue(color2)) <= tolerance;
	}
}
