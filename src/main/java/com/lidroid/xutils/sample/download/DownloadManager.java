/*
 * Keeps an in-memory list of downloads, one per URL, and drives each through an xUtils
 * HttpHandler. addNewDownload ignores a URL already listed. Otherwise it records the URL, starts
 * it, sends SetDownNum on the shared thread pool and refreshes the home badge. resumeDownload
 * restarts an existing record with a fresh handler. Every handler reports through a
 * ManagerCallBack, which stores progress on the record, broadcasts ACTION_DOWNLOAD_FINISHED and
 * reports the finished baoming on success, and passes each event on to the caller's callback.
 */
package com.lidroid.xutils.sample.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.dy.game.ui.MyApplication;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ThreadPoolManager;
import com.dy.game.util.Util;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's downloads. Records live for the app's run; a finished download is broadcast as
 * ACTION_DOWNLOAD_FINISHED and reported to the portal.
 */
public class DownloadManager {
	public static final String ACTION_DOWNLOAD_FINISHED = "com.game.ui.recerver_download.action";

	/**
	 * Nothing in this class removes a record, so the list only grows for the run and index
	 * positions stay stable.
	 */
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final Context mContext;

	DownloadManager(Context appContext) {
		mContext = appContext;
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * Scans in insertion order for an exact URL match and returns null when no record has that
	 * URL.
	 */
	public DownloadInfo getDownloadInfo(String url) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getDownloadUrl().equals(url)) {
				return info;
			}
		}
		return null;
	}

	public void addNewDownload(final int gameid, String url, String fileName, String target, boolean autoResume,
			boolean autoRename, String image, String baoming, RequestCallBack<File> callback) throws DbException {
		// A repeated add of the same URL does nothing: the callback passed here is dropped, and
		// the existing record keeps its handler.
		if (getDownloadInfo(url) != null) {
			return;
		}
		DownloadInfo downloadInfo = new DownloadInfo(url, fileName, target, autoResume, baoming);
		downloadInfoList.add(downloadInfo);
		// The record is listed before start, so lookups made from the handler's callbacks already
		// find it.
		start(downloadInfo, callback);
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// version stays null if the app's own package can't be found, and SetDownNum is
				// still sent with it.
				String version = null;
				try {
					version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				GetDataImpl.getInstance(mContext).SetDownNum(gameid, mContext.getPackageName(), version,
						Util.getDeviceId(mContext));
			}
		});
		// The badge counts records in any state but SUCCESS, including the one just started; e.g.
		// three records with one finished shows 2.
		if (MyApplication.tv_download_count != null) {
			int unfinished = 0;
			for (DownloadInfo info : downloadInfoList) {
				if (info.getState() != HttpHandler.State.SUCCESS) {
					unfinished++;
				}
			}
			MyApplication.tv_download_count.setText("" + unfinished);
			MyApplication.tv_download_count.setVisibility(View.VISIBLE);
		}
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A finished download is left alone and any other state is cancelled; the record stays
		// listed, so resumeDownload can start it again.
		if (handler.getState() != HttpHandler.State.SUCCESS) {
			handler.cancel();
		}
	}

	/**
	 * Builds a new handler rather than reusing the old one; whether the partial file is continued
	 * depends on the record's autoResume flag.
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		start(downloadInfo, callback);
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		// The handler goes onto the record before download begins, so getState and stopDownload
		// act on the current attempt.
		HttpHandler<File> handler = new HttpHandler<File>(new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		handler.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(), downloadInfo.isAutoResume());
	}

	/** Keeps the record's progress, forwards to the base callback and announces success. */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void onStart() {
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The library passes total first, while the record takes current first; the order is
			// swapped here on purpose.
			downloadInfo.setProgress(current, total);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The broadcast carries only the action and no extras, so a receiver can't tell from
			// the intent which download finished.
			mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISHED));
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					// Sent on a pool thread with the record's baoming value, not on the callback's
					// thread.
					GetDataImpl.getInstance(mContext).sendDownloadByGameId(downloadInfo.getBaoming());
				}
			});
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
