package com.dy.game.engin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dy.game.entity.UserInfo;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ThreadPoolManager;
import com.dy.game.util.Util;

/**
 * The logged-in user (set by the login screen, cleared by logout) and the start report.
 */
public class UserInfoService {
	public static boolean isLogin = false;
	public static UserInfo userinfo;

	/** reports the app start to the portal in the background */
	public static void startService(Context context) {
		final Context ctx = context.getApplicationContext();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
					GetDataImpl.getInstance(ctx).SetStartLog(ctx.getPackageName(), version, Util.getDeviceId(ctx));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
