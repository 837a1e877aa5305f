/*
 * Static helpers over the package manager and device settings: the app's own version code, whether
 * a package is installed, the device id, and a JSON report of the model, device id and every
 * installed package. Lookup failures give a fallback value instead of throwing.
 */
package com.dy.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 when the lookup fails.
			return 0;
		}
	}

	public static boolean isInstall(Context ctx, String packageName) {
		// An empty or null name counts as not installed, without a lookup.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** the device and its installed packages with their version codes, as the update check posts them */
	public static String getUserDeviceInfos(Context ctx) {
		JSONObject json = new JSONObject();
		try {
			JSONArray apps = new JSONArray();
			for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
				// Each entry pairs a package name under baoming with its version code.
				apps.put(new JSONObject().put("baoming", info.packageName).put("versioncode", info.versionCode));
			}
			json.put("model", Build.MODEL).put("deviceid", getDeviceId(ctx)).put("apps", apps);
		} catch (JSONException e) {
			// On a JSON error the object is still returned with whatever was put before the
			// failure.
			e.printStackTrace();
		}
		return json.toString();
	}
}
