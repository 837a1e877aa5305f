/*
 * Creates one DownloadManager on the first call, bound to the application context rather than the
 * caller's, and returns that same instance on every later call.
 */
package com.lidroid.xutils.sample.download;

import android.content.Context;

/** Hands out the app's one download manager. */
public class DownloadService {
	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context ctx) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(ctx.getApplicationContext());
		}
		return downloadManager;
	}
}
