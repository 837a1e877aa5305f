package com.dy.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.UserInfo;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ThreadPoolManager;
import com.lidroid.xutils.sample.download.DownloadService;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

/**
 * Starts a fresh stand-in portal for each test and points the app at it through the JVM proxy
 * setting; clears the app's singletons so every test starts as the app does.
 */
public class Portal extends ExternalResource {
	public PortalServer server;

	@Override
	protected void before() throws Throwable {
		server = PortalServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		clear(GetDataImpl.class, "getdataImpl");
		clear(DownloadService.class, "downloadManager");
		UserInfoService.isLogin = false;
		UserInfoService.userinfo = null;
	}

	@Override
	protected void after() {
		try {
			drain();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		server.stop();
	}

	/** lets the screens' background work end before the next test begins */
	public static void drain() throws Exception {
		FutureTask<Void> serial = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(serial);
		serial.get(15, TimeUnit.SECONDS);
		final CountDownLatch pool = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				public void run() {
					pool.countDown();
					try {
						pool.await(15, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			});
		}
		pool.await(15, TimeUnit.SECONDS);
	}

	/** logs the data's user "test" (500 points) in, as the login screen does */
	public static void login() {
		UserInfo user = new UserInfo();
		user.username = "test";
		user.jifen = 500;
		UserInfoService.userinfo = user;
		UserInfoService.isLogin = true;
	}

	/** how many requests of that action the portal has had */
	public int requests(String action) {
		int n = 0;
		synchronized (server.log) {
			for (String line : server.log) {
				n += line.endsWith("a=" + action) ? 1 : 0;
			}
		}
		return n;
	}

	/** the list comes to rest on its last row */
	public static void scrollToEnd(final ListView lv) throws Exception {
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** runs the main looper until the condition holds; background work runs on real threads */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
