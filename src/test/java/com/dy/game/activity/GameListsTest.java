/*
 * Robolectric tests of the game lists: the category sort screen with its hot and new pages, and
 * the my-game, web-game and home column lists. Lists are compared as comma-joined game ids. The
 * Portal rule's request log shows whether scrolling to the end asked for another page. browse runs
 * the common flow: the first page, opening a game, loading a short second page across a forced
 * layout, then a scroll that must fetch nothing more. A server answering the body null covers the
 * case with no first page.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.entity.GameItem;
import com.dy.game.ui.MyApplication;
import com.sun.net.httpserver.HttpServer;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game lists reached from the home page: a category's hot/new pages and the shortcut lists. */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Consumes the next started activity, asserts that it is the detail screen and returns the
	 * game id it was given.
	 */
	private String opened() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("gamedetail_gameid");
	}

	/**
	 * Joins each item's gameid in adapter order, e.g. "3,1,5,2,4,6"; every item must be a
	 * GameItem.
	 */
	private static String ids(ListView lv) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			ids.append(ids.length() == 0 ? "" : ",").append(((GameItem) lv.getItemAtPosition(i)).gameid);
		}
		return ids.toString();
	}

	@Test
	public void sortListShowsTheCategorysHotAndNewPages() throws Exception {
		// A badge view is installed first so the test can check what the sort screen does with it:
		// it ends INVISIBLE.
		MyApplication.tv_download_count = new TextView(app);
		Intent intent = new Intent(app, HomeSortListActivity.class).putExtra("type", 11).putExtra("typename", "角色扮演");
		final FragmentActivity activity = Robolectric.buildActivity(HomeSortListActivity.class, intent).setup().get();
		assertEquals("角色扮演", ((TextView) activity.findViewById(R.id.tv_game_name)).getText().toString());
		final ListView hot = page(activity, 0), fresh = page(activity, 1);
		// The same six type-11 games appear in both lists, ordered differently for hot and new.
		assertEquals("3,1,5,2,4,6", ids(hot));
		assertEquals("6,5,4,3,2,1", ids(fresh));
		// Position 1 on the hot page is game 1.
		hot.performItemClick(null, 1, 1);
		assertEquals("1", opened());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
		activity.findViewById(R.id.tv_sort_new).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab's text is drawn in R.color.greens.
		assertEquals(app.getResources().getColor(R.color.greens), ((TextView) activity.findViewById(R.id.tv_sort_new)).getCurrentTextColor());
		activity.findViewById(R.id.tv_sort_hot).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, MyApplication.tv_download_count.getVisibility());

		// six games: a short first page is the last
		int loads = portal.requests("tgameList");
		Portal.scrollToEnd(hot);
		Portal.waitFor(() -> true);
		// The tgameList count is the same before and after the scroll, so reaching the end asked
		// for nothing.
		assertEquals(loads, portal.requests("tgameList"));
	}

	/** the list of the sort page, as FragmentPagerAdapter tags it */
	private static ListView page(final FragmentActivity activity, final int position) throws Exception {
		// FragmentPagerAdapter tags pages as android:switcher:<pager id>:<position>; the wait also
		// needs rows, since pages attach and load asynchronously.
		final String tag = "android:switcher:" + R.id.vp_content + ":" + position;
		Portal.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
						.findViewById(R.id.lv_sort_result)).getCount() > 0);
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_sort_result);
	}

	/** lists the column, opens a game, loads the short second page and then stops */
	private void browse(Class<? extends Activity> screen, int list, String page1, final String all) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		final ListView lv = (ListView) activity.findViewById(list);
		Portal.waitFor(() -> lv.getChildCount() > 0);
		assertEquals(page1, ids(lv));
		lv.performItemClick(null, 1, 1);
		assertEquals(page1.split(",")[1], opened());
		// Reaching the last row triggers the second-page request.
		Portal.scrollToEnd(lv);
		// a layout pass (here a resize) while the next page is on its way finds the list as its adapter was told
		Portal.drain();
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
		// The wait is on the row count (e.g. 9 ids for column two), because the page arrives after
		// the layout pass.
		Portal.waitFor(() -> lv.getCount() == all.split(",").length);
		assertEquals(all, ids(lv));
		// A second page shorter than the first means no third request: the gameList count and the
		// ids stay the same after another scroll.
		int loads = portal.requests("gameList");
		Portal.scrollToEnd(lv);
		Portal.waitFor(() -> true);
		assertEquals(loads, portal.requests("gameList"));
		assertEquals(all, ids(lv));
	}

	@Test
	public void myGameListPagesColumnTwo() throws Exception {
		// Eight games on the first page and one more on the second.
		browse(HomepageMyGameActivity.class, R.id.lv_hot, "1,3,5,7,9,11,12,13", "1,3,5,7,9,11,12,13,14");
	}

	@Test
	public void webGameListPagesColumnTwo() throws Exception {
		browse(HomepageWebGameActivity.class, R.id.lv_web, "1,3,5,7,9,11,12,13", "1,3,5,7,9,11,12,13,14");
	}

	@Test
	public void columnListsStayEmptyWithoutAFirstPage() throws Exception {
		// Every request is answered with null; each screen must still set an adapter but show no
		// rows, and back() restores the portal at the end.
		HttpServer none = portal.answering("null");
		for (int i = 0; i < 2; i++) {
			Class<? extends Activity> screen = i == 0 ? HomepageMyGameActivity.class : HomepageWebGameActivity.class;
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			final ListView lv = (ListView) activity.findViewById(i == 0 ? R.id.lv_hot : R.id.lv_web);
			Portal.waitFor(() -> lv.getAdapter() != null);
			assertEquals(0, lv.getCount());
		}
		portal.back(none);
	}

	@Test
	public void homeListPagesColumnZero() throws Exception {
		// Column zero returns ids 1 to 8 first, then 9 and 10.
		browse(HomepageHomeActivity.class, R.id.lv_home, "1,2,3,4,5,6,7,8", "1,2,3,4,5,6,7,8,9,10");
	}
}
