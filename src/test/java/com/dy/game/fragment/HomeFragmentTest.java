/*
 * Robolectric tests of the home tab's content fragment, hosted in a bare FragmentActivity and
 * served by the Portal rule's HTTP server. page() adds the fragment, clicks a tab in ll_tabs and
 * waits until that page's list has an adapter. The tests then count rows, click them and read the
 * detail intent through opened(), scroll to load more, pull to refresh and watch the carousel's
 * timer thread. games() counts only the adapter's games, while lv.getCount() also counts headers
 * and the footer.
 */
package com.dy.game.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.game.Portal;
import com.dy.game.activity.GameDetailActivity;
import com.dy.game.entity.GameItem;
import com.lidroid.xutils.sample.download.DownloadService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The home tab's three pages (推荐 / 单机 / 网游) as HomeContentFragment shows them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	private FragmentActivity activity;

	/** the home tab with the given page selected, once that page's list is filled */
	private ListView page(int page, final int listId) throws Exception {
		// Each call builds a fresh activity, so every page starts from a new fragment.
		show(new HomeContentFragment());
		((ViewGroup) activity.findViewById(R.id.ll_tabs)).getChildAt(page).performClick();
		Portal.waitFor(() -> list(listId) != null && list(listId).getAdapter() != null);
		return list(listId);
	}

	private void show(Fragment fragment) throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// android.R.id.content is the activity's content frame. A commit runs later, which is why
		// the method waits for ll_tabs to appear.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		Portal.waitFor(() -> activity.findViewById(R.id.ll_tabs) != null);
	}

	private ListView list(int id) {
		View v = activity.findViewById(id);
		// The pull-to-refresh widget wraps a ListView, and unwrapping returns the list that
		// adapters and clicks act on. A missing view gives null, since instanceof fails and
		// casting null yields null.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** the games the list's adapter holds, headers and footer aside */
	private static int games(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Adding headers or footers wraps the adapter in a HeaderViewListAdapter, and its wrapped
		// adapter counts games only. Example: 12 rows with 3 headers and a footer give 8.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	private static int gameid(ListView lv, int position) {
		return ((GameItem) lv.getItemAtPosition(position)).gameid;
	}

	private String opened() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Returning null when nothing was started lets a click that must open nothing be checked
		// with assertNull.
		if (intent == null) {
			return null;
		}
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("gamedetail_gameid");
	}

	@Test
	public void recommendPageShowsCarouselRowsPagesAndRefreshes() throws Exception {
		final ListView lv = page(0, R.id.lv_recommand);
		ViewPager carousel = (ViewPager) activity.findViewById(R.id.vp_nav_img);
		// Three carousel pages, with three dots under them in ll_content_spot.
		assertEquals(3, carousel.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_content_spot)).getChildCount());
		// Carousel views are tagged with the game id as text, so the tag "3" opens game 3.
		carousel.findViewWithTag("3").performClick();
		assertEquals("3", opened());
		// Pages are made lazily, so the view tagged "0" is looked for only after moving to the
		// last page and waiting. Clicking it opens no screen.
		carousel.setCurrentItem(2, false);
		Portal.waitFor(() -> carousel.findViewWithTag("0") != null);
		carousel.findViewWithTag("0").performClick();
		assertNull(opened());

		// own header, carousel, shortcut row, then games 1..8 and the loading footer
		assertEquals(1 + 2 + 8 + 1, lv.getCount());
		// Positions 0 to 2 are the header rows, and position 2 opens nothing. Games 1..8 sit at
		// 3..10, so position 3 opens game 1 and position 10 opens game 8.
		lv.performItemClick(null, 2, 0);
		assertNull(opened());
		lv.performItemClick(null, 3, 0);
		assertEquals("1", opened());
		lv.performItemClick(null, 10, 0);
		assertEquals("8", opened());

		// Reaching the end loads games 9 and 10, and the footer goes: 3 headers + 10 games = 13
		// rows, with game 9 at 11 and game 10 at 12.
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> games(lv) == 10);
		assertEquals(3 + 10, lv.getCount());
		assertEquals(9, gameid(lv, 11));
		assertEquals(10, gameid(lv, 12));
		// Once a page comes back short, a second scroll to the end must send no further gameList
		// request. waitFor(() -> true) only gives any queued work its turn.
		int loads = portal.requests("gameList");
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> true);
		assertEquals(loads, portal.requests("gameList"));

		// A pull sends exactly one more gameList request and brings back page one with its footer
		// (3 + 8 + 1 = 12 rows). A later scroll loads page two again, so paging restarted.
		pull(lv);
		Portal.waitFor(() -> portal.requests("gameList") == loads + 1 && games(lv) == 8);
		assertEquals(3 + 8 + 1, lv.getCount());
		assertEquals(1, gameid(lv, 3));
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> games(lv) == 10);
	}

	/** pulls the recommended list down from its top and lets go */
	private void pull(ListView lv) {
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.lv_recommand);
		// The list is scrolled to its top first, because the refresh widget takes a downward drag
		// as a pull only when the list cannot scroll further up.
		while (lv.canScrollList(-1)) {
			lv.scrollListBy(-lv.getHeight() / 2);
		}
		// Down at y 10, moves to 40 and 90, up at 90: an 80-pixel drag, which this test relies on
		// to start a refresh.
		touch(refresh, MotionEvent.ACTION_DOWN, 10);
		touch(refresh, MotionEvent.ACTION_MOVE, 40);
		touch(refresh, MotionEvent.ACTION_MOVE, 90);
		touch(refresh, MotionEvent.ACTION_UP, 90);
	}

	@Test
	public void aRefreshRefillsTheListAfterAFailedLoadAndAfterTheFirstPage() throws Exception {
		// The first load gets "null", so the page shows no games. back(none) restores the usual
		// answers, and a pull then fills 8 games.
		HttpServer none = portal.answering("null");
		final ListView lv = page(0, R.id.lv_recommand);
		assertEquals(0, games(lv));
		portal.back(none);
		pull(lv);
		Portal.waitFor(() -> games(lv) == 8);
		pull(lv);
		// a layout pass while the first page comes again finds the list as its adapter was told
		Portal.drain();
		// Shrinking the list by one pixel forces a layout during the second refill. The wait then
		// needs two gameList requests counted by portal and 8 games.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
		Portal.waitFor(() -> portal.requests("gameList") == 2 && games(lv) == 8);
	}

	/** live carousel timers: threads waiting on a scheduled executor's queue */
	private static long timers() {
		// DelayedWorkQueue is the queue idle ScheduledThreadPoolExecutor workers block on. Such
		// executors elsewhere in the JVM count too, so the test compares against a baseline.
		return Thread.getAllStackTraces().values().stream().filter(st -> Arrays.toString(st).contains("DelayedWorkQueue")).count();
	}

	@Test
	public void theCarouselsTimerLivesAsLongAsItsPage() throws Exception {
		final long before = timers();
		page(0, R.id.lv_recommand);
		Portal.waitFor(() -> timers() == before + 1);
		// the third page is shown: the first one's view goes, and its timer with it
		ViewPager pages = (ViewPager) activity.findViewById(R.id.vp_content);
		pages.setCurrentItem(2, false);
		Portal.waitFor(() -> timers() == before);
		// Coming back to page 0 rebuilds its view, which gives exactly one timer again, not two.
		pages.setCurrentItem(0, false);
		Portal.waitFor(() -> timers() == before + 1);
	}

	@Test
	public void atRestAnInstalledGamesRowOpensItInsteadOfDownloading() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.game1";
		// A package with this name in the shadow package manager makes game 1 count as installed.
		shadowOf(app.getPackageManager()).installPackage(installed);
		final ListView lv = page(0, R.id.lv_recommand);
		Portal.waitFor(() -> lv.getChildCount() > 3);
		// Sending SCROLL_STATE_IDLE through the list's own listener lets rows bind their state, so
		// game 1's download button carries "open" under the key R.string.iv_open.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// game 1's row follows the three header rows
		View game1 = lv.getChildAt(3).findViewById(R.id.tv_download);
		assertEquals("open", game1.getTag(R.string.iv_open));
		game1.performClick();
		// a row bound while the list flings has no state yet: the tap looks game 1 up
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_download).performClick();
		// Neither tap queued a download, so both opened the installed game instead.
		assertEquals(0, DownloadService.getDownloadManager(app).getDownloadInfoListCount());
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, x is fixed at 50 and the meta state is 0.
		// recycle returns the event to its pool after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void singlePageListsColumnOneAndLoadsItsShortSecondPage() throws Exception {
		// The single page has no headers: 8 games + footer = 9 rows, and row 0 is game 6. Its
		// second page holds one game, id 14 at index 8, and the footer goes.
		final ListView lv = page(1, R.id.lv_single);
		assertEquals(8 + 1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals("6", opened());
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> games(lv) == 9);
		assertEquals(14, gameid(lv, 8));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void onlinePageListsColumnTwoAndLoadsItsShortSecondPage() throws Exception {
		// Same layout on the online page, where row 1 is game 3 and the second page again brings
		// game 14.
		final ListView lv = page(2, R.id.lv_online);
		assertEquals(8 + 1, lv.getCount());
		lv.performItemClick(null, 1, 0);
		assertEquals("3", opened());
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> games(lv) == 9);
		assertEquals(14, gameid(lv, 8));
	}

	@Test
	public void offlineTheTabsShowTheRetryPageWhoseButtonReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored. With no active network, the
		// fragment shows the retry page instead of its list.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		show(new HomeContentFragment());
		assertNull(activity.findViewById(R.id.lv_recommand));
		shadowOf(cm).setActiveNetworkInfo(online);
		// btn_sure on the retry page reloads the content once the network is back.
		activity.findViewById(R.id.btn_sure).performClick();
		Portal.waitFor(() -> list(R.id.lv_recommand) != null && list(R.id.lv_recommand).getAdapter() != null);
		assertEquals(8, games(list(R.id.lv_recommand)));

		shadowOf(cm).setActiveNetworkInfo(null);
		// The same offline-then-retry flow for MainloadContentFragment and its lv_mainload list.
		show(new MainloadContentFragment());
		assertNull(activity.findViewById(R.id.lv_mainload));
		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.btn_sure).performClick();
		Portal.waitFor(() -> list(R.id.lv_mainload) != null && list(R.id.lv_mainload).getAdapter() != null);
	}
}
