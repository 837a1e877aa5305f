/*
 * Writes info-level log lines only while DEBUG is on; String.valueOf turns a null tag or message
 * into the text null.
 */
package com.dy.game.util;

import android.util.Log;

public class Logger {
	public static boolean DEBUG = true;

	public static void msg(String tag, String msg) {
		if (DEBUG) {
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
