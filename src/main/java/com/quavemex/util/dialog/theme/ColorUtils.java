/*
 * Builds a ColorFilter that draws every pixel in one RGB color while keeping each pixel's own
 * alpha.
 */
package com.quavemex.util.dialog.theme;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {

	public static ColorFilter getColorFilter(int color) {
		// Each channel is brought to 0-255 by division: red 0x80 gives 0x800000 / 0xffff = 128,
		// green 0x80 gives 0x8000 / 0xff = 128; the alpha byte of color is ignored.
		int redValue = (0xff0000 & color) / 0xffff;
		int greenValue = (0xff00 & color) / 0xff;
		int blueValue = (0xff & color);
		// The color rows have zero input weights and only an offset, so R, G and B become
		// constants, while the last row passes source alpha through.
		float[] mat = new float[] { 0, 0, 0, 0, redValue, 0, 0, 0, 0,
				greenValue, 0, 0, 0, 0, blueValue, 0, 0, 0, 1, 0 };
		return new ColorMatrixColorFilter(mat);
	}
}
