package com.dy.game.engin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the box update) into a folder under its real name: the Content-Disposition
 * file name, else the URL's last segment. Only one thread is used.
 */
public class FileDownloader {

	public interface FileNameInterface {
		void getFileName(String filename);
	}

	private final String url;
	private final File saveFile;
	private final int fileSize;

	public FileDownloader(Context context, String url, File saveDir, int threadNum, FileNameInterface fileNameInterface)
			throws IOException {
		this.url = url;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("HEAD");
		fileSize = conn.getContentLength();
		String filename = conn.getHeaderField("Content-Disposition");
		conn.disconnect();
		if (filename != null && filename.contains("filename=")) {
			filename = filename.substring(filename.indexOf("filename=") + 9).replace("\"", "").trim();
		} else {
			String path = new URL(url).getPath();
			filename = path.substring(path.lastIndexOf('/') + 1);
		}
		saveDir.mkdirs();
		saveFile = new File(saveDir, filename);
		fileNameInterface.getFileName(filename);
	}

	public int getFileSize() {
		return fileSize;
	}

	/** reports the downloaded size as it grows, and once more with isComplete at the end */
	public int download(DownloadProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(saveFile);
		byte[] buffer = new byte[8192];
		int downloaded = 0;
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			downloaded += len;
			listener.onDownloadSize(downloaded, false);
		}
		fos.close();
		is.close();
		conn.disconnect();
		listener.onDownloadSize(downloaded, true);
		return downloaded;
	}
}
