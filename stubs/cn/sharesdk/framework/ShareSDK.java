// Stand-in for ShareSDK's entry point: initialisation only logs; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	private ShareSDK() {}

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK " + (context == null ? "null" : context.getClass().getName()));
	}
}
