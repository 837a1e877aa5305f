package com.dy.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.ym.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images by URL: a memory cache, then a file cache in the cache dir, then the network.
 */
public class ImageCache {

	public interface ImageCallBack {
		void LoadImageFromIntenet(Bitmap bm);

		void LoadImageBefore(Bitmap bm);
	}

	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static Bitmap getBitmap(String url, Context ctx) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bm = memory.get(url);
		if (bm != null) {
			return bm;
		}
		if (!url.startsWith("http")) {
			// a local file, such as the saved avatar
			return getBitmaFromFile(url, ctx);
		}
		File file = new File(ctx.getCacheDir(), Md5Util.md5(url));
		if (!file.exists()) {
			InputStream is = GetDataImpl.getInstance(ctx).getImgFromNet(url);
			if (is == null || !copy(is, file)) {
				return null;
			}
		}
		bm = BitmapFactory.decodeFile(file.getPath());
		if (bm != null) {
			memory.put(url, bm);
		}
		return bm;
	}

	/**
	 * Hands over the cached bitmap, else a placeholder, at once; loads an uncached image in the
	 * background and hands it over on the main thread.
	 */
	public static void getBitmap(final String url, final Context ctx, final ImageCallBack callback) {
		Bitmap bm = TextUtils.isEmpty(url) ? null : memory.get(url);
		if (bm != null) {
			callback.LoadImageBefore(bm);
			return;
		}
		callback.LoadImageBefore(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url, ctx);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.LoadImageFromIntenet(loaded);
					}
				});
			}
		});
	}

	public static Bitmap getBitmaFromFile(String path, Context ctx) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** saves the bitmap as a new image file on external storage and returns its path */
	public static String write2sdcard(Bitmap bm, Context ctx) {
		File dir = new File(Environment.getExternalStorageDirectory(), ctx.getPackageName() + File.separator + "img");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".png");
		try {
			OutputStream os = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	private static boolean copy(InputStream is, File file) {
		try {
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}
