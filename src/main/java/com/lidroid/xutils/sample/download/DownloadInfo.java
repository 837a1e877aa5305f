/*
 * Holds one download's fixed settings (URL, file name, save path, resume flag and baoming) next to
 * the HttpHandler running it and the last progress it reported. DownloadManager creates it,
 * attaches a new handler on each start and updates progress from its callback. getState reads the
 * handler, so it needs setHandler to have run first.
 */
package com.lidroid.xutils.sample.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/** One download record, keyed by its URL. */
public class DownloadInfo {
	private final String downloadUrl, fileName, fileSavePath, baoming;
	private final boolean autoResume;
	private HttpHandler<File> handler;
	private long progress, fileLength;

	DownloadInfo(String downloadUrl, String fileName, String fileSavePath, boolean autoResume, String baoming) {
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
		this.baoming = baoming;
	}

	public HttpHandler.State getState() {
		return handler.getState();
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public String getBaoming() {
		return baoming;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	/**
	 * Called from the loading callback with bytes done first and the total second; both are stored
	 * as given.
	 */
	void setProgress(long progress, long fileLength) {
		this.progress = progress;
		this.fileLength = fileLength;
	}
}
