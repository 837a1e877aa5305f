// Stand-in for Umeng analytics' MobclickAgent: page resume/pause are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private MobclickAgent() {}

	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume " + (context == null ? "null" : context.getClass().getName()));
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause " + (context == null ? "null" : context.getClass().getName()));
	}
}
