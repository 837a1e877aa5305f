package com.dy.game;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.UserInfo;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.ThreadPoolManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
	/** what the background threads threw: the app would have crashed */
	private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

	@Override
	protected void before() throws Throwable {
		server = PortalServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		clear(GetDataImpl.class, "getdataImpl");
		clear(DownloadService.class, "downloadManager");
		UserInfoService.isLogin = false;
		UserInfoService.userinfo = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@Override
	protected void after() {
		try {
			drain();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		server.stop();
		if (!crashes.isEmpty()) {
			throw new AssertionError("crashed in the background", crashes.get(0));
		}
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

	/** points the app at a server that answers every request with that body, until back() */
	public HttpServer answering(final String body) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.getBytes().length);
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		other.start();
		System.setProperty("http.proxyPort", "" + other.getAddress().getPort());
		return other;
	}

	/** points the app at the portal again */
	public void back(HttpServer other) {
		other.stop(0);
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/**
	 * binds one row view to the row late, whose icon is still on its way, then to the row shown,
	 * whose icon is cached: once the late icon arrives the view still shows the cached one
	 */
	public static void assertLateIconDropped(ListAdapter rows, int late, int shown, String shownIcon, ViewGroup parent, int icon) throws Exception {
		Bitmap cached = ImageCache.getBitmap(shownIcon, RuntimeEnvironment.getApplication());
		View row = rows.getView(shown, rows.getView(late, null, parent), parent);
		drain();
		waitFor(() -> true);
		assertSame(cached, ((BitmapDrawable) ((ImageView) row.findViewById(icon)).getDrawable()).getBitmap());
	}

	/** an icon address that nothing has loaded yet */
	public static String newIcon() {
		return "http://sdk.host.example/images/new" + System.nanoTime() + ".png";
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
