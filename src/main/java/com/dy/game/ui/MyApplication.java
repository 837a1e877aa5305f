package com.dy.game.ui;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

public class MyApplication extends Application {
	/** the download-count badge of the main screen */
	public static TextView tv_download_count;
	/** the folder the games are downloaded to, ending with a separator */
	public static String apkdownload_path;

	@Override
	public void onCreate() {
		super.onCreate();
		apkdownload_path = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ getPackageName() + File.separator + "apk" + File.separator;
		new File(apkdownload_path).mkdirs();
	}
}
