// Stand-in for xUtils' HttpHandler: runs one resumable HTTP file download on its own thread, reporting to a RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpHandler<T> {
	public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

	private static final int BUFFER = 8 * 1024;
	/**
	 * Progress is reported at most every 100 ms here. xUtils throttles by the callback's rate
	 * instead, which is 1000 ms by default.
	 */
	private static final long NOTIFY_NANOS = 100L * 1000 * 1000;

	private final RequestCallBack<T> callback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private boolean started;

	public HttpHandler(RequestCallBack<T> callback) { this.callback = callback; }

	public State getState() { return state; }

	public RequestCallBack<T> getRequestCallBack() { return callback; }

	/**
	 * In xUtils a download is started through HttpUtils.download, which builds the handler and
	 * runs it on a shared executor. This stub starts it from the handler itself, on a new daemon
	 * thread, and allows only one start per handler.
	 */
	public HttpHandler<T> download(final String url, final String target, final boolean autoResume) {
		synchronized (this) {
			if (started) throw new IllegalStateException("download already started");
			started = true;
			if (isDone(state)) return this; // cancelled before start: onCancelled was already posted
		}
		Thread t = new Thread(new Runnable() {
			@Override public void run() { runDownload(url, target, autoResume); }
		}, "HttpHandler-download");
		t.setDaemon(true);
		t.start();
		return this;
	}

	// Stops the download at its next chunk; the partial file stays. No effect once finished.
	public void cancel() {
		boolean notify;
		synchronized (this) {
			if (!moveTo(State.CANCELLED)) return;
			notify = !started; // a running download reports onCancelled itself
		}
		if (notify) postCancelled();
	}

	private static boolean isDone(State s) { return s == State.FAILURE || s == State.CANCELLED || s == State.SUCCESS; }

	// Changes the state unless it is already final; false means the download was cancelled (or is over).
	private synchronized boolean moveTo(State s) {
		if (isDone(state)) return false;
		state = s;
		return true;
	}

	private void runDownload(String url, String target, boolean autoResume) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (!moveTo(State.STARTED)) { postCancelled(); return; }
			if (callback != null) main.post(new Runnable() { @Override public void run() { callback.onStart(); } });
			File file = new File(target);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory())
				throw new IOException("cannot create directory " + parent);
			long have = autoResume && file.isFile() ? file.length() : 0;
			URLConnection uc = new URL(url).openConnection();
			if (!(uc instanceof HttpURLConnection)) throw new IOException("not an HTTP URL: " + url);
			conn = (HttpURLConnection) uc;
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (state == State.CANCELLED) { postCancelled(); return; }
			if (code == 416 && have > 0) { // range starts at the end: the file is already complete
				finish(file, have, have);
				return;
			}
			if (code >= 400) {
				String msg = "HTTP " + code + (conn.getResponseMessage() != null ? " " + conn.getResponseMessage() : "") + ": " + url;
				fail(new HttpException(msg), msg);
				return;
			}
			boolean append = have > 0 && code == 206;
			if (!append) have = 0;
			long len = conn.getContentLengthLong();
			long total = len >= 0 ? have + len : -1;
			in = conn.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buf = new byte[BUFFER];
			long current = have, last = 0;
			boolean first = true;
			int n;
			while (state != State.CANCELLED && (n = in.read(buf)) != -1) {
				synchronized (this) { // once cancel() returns, a paused download writes no more
					if (state == State.CANCELLED) break;
					out.write(buf, 0, n);
				}
				current += n;
				if (!moveTo(State.LOADING)) break;
				long now = System.nanoTime();
				if (first || now - last >= NOTIFY_NANOS) {
					first = false;
					last = now;
					postLoading(total, current);
				}
			}
			out.close();
			out = null;
			if (state == State.CANCELLED) { postCancelled(); return; }
			if (total >= 0 && current != total) throw new IOException("incomplete download: " + current + " of " + total + " bytes");
			finish(file, total >= 0 ? total : current, current);
		} catch (IOException e) {
			fail(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
		} catch (RuntimeException e) {
			fail(new HttpException(e), e.toString());
		} finally {
			if (out != null) try { out.close(); } catch (IOException ignored) {}
			if (in != null) try { in.close(); } catch (IOException ignored) {}
			if (conn != null) conn.disconnect();
		}
	}

	// Last progress report, then SUCCESS.
	private void finish(File file, long total, long current) {
		if (!moveTo(State.LOADING)) { postCancelled(); return; }
		postLoading(total, current);
		if (!moveTo(State.SUCCESS)) { postCancelled(); return; }
		if (callback == null) return;
		@SuppressWarnings("unchecked") final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
		main.post(new Runnable() { @Override public void run() { callback.onSuccess(info); } });
	}

	private void fail(final HttpException error, final String msg) {
		if (!moveTo(State.FAILURE)) { postCancelled(); return; }
		if (callback != null) main.post(new Runnable() { @Override public void run() { callback.onFailure(error, msg); } });
	}

	private void postLoading(final long total, final long current) {
		if (callback != null) main.post(new Runnable() { @Override public void run() { callback.onLoading(total, current, false); } });
	}

	private void postCancelled() {
		if (callback != null) main.post(new Runnable() { @Override public void run() { callback.onCancelled(); } });
	}
}
