/*
 * Robolectric tests of the download manager behind the download buttons. Files are fetched from
 * the Portal rule's server, and the tests check state changes, the callback events gathered in
 * events, the server's request log and the finished broadcast. The manager is the one
 * DownloadService gives for the application. logged() scans the request log under its lock.
 */
package com.lidroid.xutils.sample.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.ui.MyApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The download manager the download buttons rest on: states, pause and resume, the finished broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager manager = DownloadService.getDownloadManager(app);
	private final List<String> events = new ArrayList<String>();

	private final RequestCallBack<File> callback = new RequestCallBack<File>() {
		@Override
		public void onSuccess(ResponseInfo<File> info) {
			events.add("success");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			events.add("failure");
		}

		@Override
		public void onCancelled() {
			events.add("cancelled");
		}
	};

	private boolean logged(String line) {
		// Holding the log's lock while iterating keeps entries added meanwhile from breaking the
		// loop.
		synchronized (portal.server.log) {
			for (String l : portal.server.log) {
				if (l.contains(line)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void pausedDownloadResumesWithARangeAndAnnouncesItsEnd() throws Exception {
		// The download count is shown in this static TextView, so the test installs one before
		// adding downloads.
		MyApplication.tv_download_count = new TextView(app);
		String url = "http://sdk.host.example/apk/game4.apk";
		File target = new File(MyApplication.apkdownload_path + "武林风云.apk");
		manager.addNewDownload(4, url, "武林风云", target.getPath(), true, true, "", "com.example.game4", callback);
		// The same URL again, this time with no callback, adds no second entry: the count stays 1.
		manager.addNewDownload(4, url, "武林风云", target.getPath(), true, true, "", "com.example.game4", null);
		assertEquals(1, manager.getDownloadInfoListCount());
		assertEquals("1", MyApplication.tv_download_count.getText().toString());
		final DownloadInfo info = manager.getDownloadInfo(url);
		// Stopping once bytes have arrived leaves a partial file of more than 0 and fewer than the
		// full 262144 bytes.
		Portal.waitFor(() -> info.getState() == State.LOADING && info.getProgress() > 0);
		manager.stopDownload(info);
		assertEquals(State.CANCELLED, info.getState());
		long have = target.length();
		assertTrue(have > 0 && have < 262144);
		// resumed at once, as the buttons do: the paused transfer must write no more
		manager.resumeDownload(info, callback);
		Portal.waitFor(() -> info.getState() == State.SUCCESS && events.contains("success"));
		assertTrue(events.contains("cancelled"));
		// The resumed request starts at the length already on disk. For example, 1000 bytes
		// written give Range=bytes=1000-.
		assertTrue(logged("GET /apk/game4.apk Range=bytes=" + have + "-"));
		assertEquals(262144, info.getProgress());
		FileInputStream in = new FileInputStream(target);
		// Byte i must equal i % 251, with nothing after the last byte. Writes from the paused
		// transfer would shift or repeat this pattern.
		for (int i = 0; i < 262144; i++) {
			assertEquals((byte) (i % 251), (byte) in.read());
		}
		assertEquals(-1, in.read());
		in.close();
		boolean announced = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			announced |= DownloadManager.ACTION_DOWNLOAD_FINISHED.equals(sent.getAction());
		}
		assertTrue(announced);
		// The downNum and setCount requests arrive only after the finish, so the test waits for
		// them.
		Portal.waitFor(() -> logged("a=downNum") && logged("a=setCount"));
	}

	@Test
	public void aMissingFileFails() throws Exception {
		final String url = "http://sdk.host.example/apk/missing.txt";
		manager.addNewDownload(1, url, "x", MyApplication.apkdownload_path + "x.apk", true, true, "", "x", callback);
		// A path the server lacks must end in FAILURE and reach onFailure.
		Portal.waitFor(() -> manager.getDownloadInfo(url).getState() == State.FAILURE && events.contains("failure"));
	}
}
