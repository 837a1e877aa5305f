/*
 * Runs the app under Robolectric against a local PortalServer: it routes HTTP through that server,
 * builds MainActivity, and keeps running the main looper until the home list fills. It then prints
 * each listed GameItem and the number of requests the server logged.
 */
package com.dy.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.dy.game.activity.MainActivity;
import com.dy.game.entity.GameItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ym.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * The start command's host: starts the stand-in portal, launches MainActivity as the launcher
 * does, lets the home screen load and prints what it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PortalServer server = PortalServer.start(0);
		// The standard http.proxyHost and http.proxyPort properties send HttpURLConnection traffic
		// through the server, so they are set before the activity starts loading.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = null;
		// Polls for at most 20 seconds, 50 ms apart, idling the main looper each time so posted
		// results reach the UI. The loop stops once the adapter holds more than three rows, e.g.
		// four.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			PullToRefreshListView home = (PullToRefreshListView) activity.findViewById(R.id.lv_recommand);
			list = home == null ? null : home.getRefreshableView();
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3) {
				break;
			}
		}
		System.out.println("== 游戏中心 home screen (" + activity.getClass().getSimpleName() + ")");
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof GameItem) {
				GameItem game = (GameItem) item;
				System.out.println("  " + game.name + "  [" + game.type + " | " + game.size + "]");
			}
		}
		System.out.println("== portal requests: " + server.log.size());
		server.stop();
	}
}
