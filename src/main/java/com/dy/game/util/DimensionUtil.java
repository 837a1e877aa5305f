/*
 * Converts density-independent pixels to screen pixels and reads the screen width, both from the
 * display metrics.
 */
package com.dy.game.util;

import android.content.Context;

public class DimensionUtil {

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, so
		// 5px.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** screen width in px */
	public static int getWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}
}
