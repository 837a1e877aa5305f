package com.dy.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class NetworkImpl {

	public static boolean isNetWorkConneted(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A client that honours the JVM proxy settings (http.proxyHost / http.proxyPort), or null
	 * without a network.
	 */
	public static HttpClient getHttpClient(Context ctx) {
		return isNetWorkConneted(ctx) ? HttpClients.createSystem() : null;
	}
}
