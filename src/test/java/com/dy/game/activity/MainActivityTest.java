/*
 * Drives MainActivity and SearchActivity through Robolectric against the Portal rule's server.
 * Each test builds fresh activities, taps views, then checks the view tree, dialogs, toasts,
 * started intents, shared preferences and the server log. Fragments fill their lists after start
 * returns, so list walks the view tree for an adapter by class name and waitList waits until one
 * appears. waitUpdateDialog waits until some dialog other than the splash is the latest shown. The
 * box update tests share the boxApk file and the stored box name preference, which decide whether
 * a tap downloads or installs at once.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.entity.GameItem;
import com.dy.game.entity.GameMainload;
import com.dy.game.ui.MyDialog;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The main screen as the launcher starts it: splash, tabs, search, box update, share and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * the rule's server answers the activities' requests and keeps a log that tests search for
	 * action names such as getVersions
	 */
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * install intents must point at this file; tests check its length after a download and that it
	 * is absent when a stored name skips the download
	 */
	private final File boxApk = new File(Environment.getExternalStorageDirectory(), "com.ym.game/gamebox_2.0.apk");

	/**
	 * setup() takes the activity through create, start, resume and visible, so the splash and the
	 * first requests have begun by the time this returns
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** the first list under root whose adapter (unwrapped) has that simple class name */
	private static AdapterView<?> list(View root, String adapter) {
		// root is tested before its children, so an outer list wins over any list nested inside it
		if (root instanceof AdapterView) {
			Object a = ((AdapterView<?>) root).getAdapter();
			// a list with header or footer views wraps its adapter, and the name test must see the
			// inner one
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			// a null adapter never matches, so a list whose data hasn't arrived is passed over
			if (a != null && a.getClass().getSimpleName().equals(adapter)) {
				return (AdapterView<?>) root;
			}
		}
		// the loop condition also guards the cast: a plain view has no children and the search
		// falls through to null
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			AdapterView<?> found = list(((ViewGroup) root).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AdapterView<?> waitList(final View root, final String adapter) throws Exception {
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(root, adapter) != null;
			}
		});
		// searches a second time because the callable only reports that a list exists
		return list(root, adapter);
	}

	/**
	 * throws if the id is missing from row or isn't a TextView
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** taps a bottom tab and lets its fragment in */
	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// runs the work the click posted to the main looper, so the tab's page is in place before
		// the caller looks for it
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String tabs(View root) {
		// labels of every child of ll_tabs joined in order, e.g. 推荐, 单机 and 网游 give 推荐单机网游; each
		// child must be a TextView
		ViewGroup tabs = (ViewGroup) root.findViewById(R.id.ll_tabs);
		String all = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			all += ((TextView) tabs.getChildAt(i)).getText();
		}
		return all;
	}

	private Dialog waitUpdateDialog() throws Exception {
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the splash is a MyDialog, so the wait ends once a dialog of another class is the
				// latest shown
				return !(ShadowDialog.getLatestDialog() instanceof MyDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private String storedBoxName(MainActivity main) {
		// the boxapk_name string serves as both the preferences file name and the key inside it;
		// the result is null when nothing has been stored
		String name = main.getString(R.string.boxapk_name);
		return main.getSharedPreferences(name, 0).getString(name, null);
	}

	@Test
	public void startShowsTheSplashThenHomeWithColumnTabsAndRecommendedGames() throws Exception {
		MainActivity main = start();
		// the first dialog shown is the splash
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash instanceof MyDialog);
		AdapterView<?> games = waitList(main.findViewById(R.id.lv_recommand), "MyListAdapter");
		// unwrapping leaves out header rows, so the count is the 8 games alone
		ListAdapter recommended = ((HeaderViewListAdapter) games.getAdapter()).getWrappedAdapter();
		assertEquals(8, recommended.getCount());
		assertEquals("仙剑奇缘", ((GameItem) recommended.getItem(0)).name);
		// the update dialog follows the splash, so by the time it shows the splash must be gone
		waitUpdateDialog();
		assertFalse(splash.isShowing());
		assertEquals("推荐单机网游", tabs(main.findViewById(R.id.fl_home_cut)));
	}

	@Test
	public void theSplashGoesAfterTwoSecondsOrOnATap() {
		// with no active network there is no version check, and the log is checked for that at the
		// end
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		Dialog splash = ShadowDialog.getLatestDialog();
		// at 1900 ms the splash still shows; 200 ms more passes the 2000 ms mark and it is gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(splash.isShowing());
		// a second activity shows a new splash, and a tap on its content dismisses it at once
		start();
		splash = ShadowDialog.getLatestDialog();
		((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(splash.isShowing());
		assertFalse(portal.server.log.toString().contains("getVersions"));
	}

	@Test
	public void homeTabTapSelectsItsPage() throws Exception {
		MainActivity main = start();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_tabs);
		// child 2 is the third tab; the tap moves the pager to page 2 and turns that tab green
		// while tab 0 goes gray
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.greens), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.gray), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void rankTabListsTheCategoriesAndOpensOne() throws Exception {
		MainActivity main = start();
		tab(main, R.id.rb_rank);
		AdapterView<?> grid = waitList(main.findViewById(R.id.fl_home_cut), "CategoryAdapter");
		assertEquals(3, grid.getAdapter().getCount());
		// position 1 is the second category, whose type 12 and name go to HomeSortListActivity as
		// extras
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeSortListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("type", 0));
		assertEquals("休闲益智", intent.getStringExtra("typename"));
		// the home tab is drawn gray once the rank tab takes the selection
		assertEquals(main.getResources().getColor(R.color.gray), ((TextView) main.findViewById(R.id.rb_home)).getCurrentTextColor());
	}

	@Test
	public void openServerTabShowsComingThenOpenedServersEachTimeTheTabsAreChosen() throws Exception {
		MainActivity main = start();
		View root = main.findViewById(R.id.fl_home_cut);
		// two rounds show that choosing the tab again, after the download and home tabs, lists
		// both server lists again and not only on the first showing
		for (int i = 0; i < 2; i++) {
			tab(main, R.id.rb_jifen);
			assertEquals("即将开服已开服", tabs(root));
			AdapterView<?> coming = waitList(root, "MainloadTableStartOringAdapter");
			AdapterView<?> opened = waitList(root, "MainloadTableStarttedAdapter");
			assertEquals("双线3服火爆12服新区1服欢乐2服", servers(coming));
			assertEquals("电信66服双线18服", servers(opened));
			// waiting for each tab's list confirms the switch before the next round
			tab(main, R.id.rb_download);
			waitList(root, "DownloadListAdapter");
			tab(main, R.id.rb_home);
			waitList(root.findViewById(R.id.lv_recommand), "MyListAdapter");
		}
	}

	private static String servers(AdapterView<?> list) {
		String all = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// rows must be GameMainload; their server_name values are joined in adapter order
			all += ((GameMainload) list.getAdapter().getItem(i)).server_name;
		}
		return all;
	}

	@Test
	public void downloadTabListsUpdatesAndDownloadsAndTheBadgeCountsThem() throws Exception {
		// an installed older version of a package gives the update page one game, 仙剑奇缘, to offer
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.game1";
		old.versionCode = 100;
		shadowOf(app.getPackageManager()).installPackage(old);
		MainActivity main = start();
		TextView badge = (TextView) main.findViewById(R.id.tv_download_count);
		// forced visible so the test can see the tab tap hide it
		badge.setVisibility(View.VISIBLE);
		tab(main, R.id.rb_download);
		assertEquals(View.GONE, badge.getVisibility());
		View root = main.findViewById(R.id.fl_home_cut);
		assertEquals("下载管理游戏更新", tabs(root));
		AdapterView<?> updates = waitList(root, "UpdateListAdapter");
		assertEquals(1, updates.getAdapter().getCount());
		View row = updates.getAdapter().getView(0, null, updates);
		assertEquals("仙剑奇缘", text(row, R.id.tv_game_name));
		// tapping the update row's tip starts a download: the badge shows 1 and the download list
		// gains a row
		row.findViewById(R.id.tv_download_tip).performClick();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		final AdapterView<?> downloads = list(root, "DownloadListAdapter");
		assertEquals(1, downloads.getAdapter().getCount());
		// the tip text turns to 安装 once the download has run its course
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "安装".equals(text(downloads.getAdapter().getView(0, null, downloads), R.id.tv_download_tip));
			}
		});
		assertEquals("仙剑奇缘", text(downloads.getAdapter().getView(0, null, downloads), R.id.tv_game_name));
	}

	@Test
	public void myselfTabShowsTheLoggedInUser() throws Exception {
		// logging in before start means the myself page finds a user when it is built
		Portal.login();
		MainActivity main = start();
		tab(main, R.id.rb_myself);
		assertEquals("test", text(main.getWindow().getDecorView(), R.id.tv_username));
		assertEquals("500", text(main.getWindow().getDecorView(), R.id.tv_level));
		assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
	}

	@Test
	public void searchSuggestsNamesListsTheGamesAndOpensOne() throws Exception {
		MainActivity main = start();
		// both the search icon and the search field start SearchActivity; the second intent is
		// used to build it
		main.findViewById(R.id.iv_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.et_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("剑");
		final AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.lv_search);
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("天剑传说", list.getAdapter().getItem(1));
		// tapping a suggestion swaps in a MyListAdapter of matching games, one here
		list.performItemClick(null, 1, 1);
		waitList(list, "MyListAdapter");
		assertEquals(1, list.getAdapter().getCount());
		// the game row opens GameDetailActivity with the game id as the string 6
		list.performItemClick(null, 0, 0);
		intent = shadowOf(search).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("6", intent.getStringExtra("gamedetail_gameid"));
	}

	@Test
	public void searchRefusesAnEmptyNameAndTellsOfNoResult() throws Exception {
		// built without an intent, as a direct start of the screen
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// an empty field only toasts and sends no getFindGame request
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入游戏名称", ShadowToast.getTextOfLatestToast());
		assertFalse(portal.server.log.toString().contains("getFindGame"));
		((EditText) search.findViewById(R.id.et_search)).setText("没有");
		search.findViewById(R.id.btn_search).performClick();
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到相关游戏".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void updateDialogShowsTheNewVersionAndNextClosesIt() throws Exception {
		MainActivity main = start();
		Dialog update = waitUpdateDialog();
		assertTrue(update.isShowing());
		assertEquals("2.0", text(update.getWindow().getDecorView(), R.id.tv_version));
		assertEquals("8.5M", text(update.getWindow().getDecorView(), R.id.tv_appsize_old));
		assertEquals("9.1M", text(update.getWindow().getDecorView(), R.id.tv_appsize_new));
		assertTrue(text(update.getWindow().getDecorView(), R.id.tv_update_content).startsWith("1.全新首页设计"));
		// next only dismisses the dialog; no activity is started
		update.findViewById(R.id.btn_update_next).performClick();
		assertFalse(update.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** taps 立即更新 in the update dialog and returns the first activity started after it */
	private Intent updateNow(final MainActivity main) throws Exception {
		// peek leaves the intent queued, so the get below still returns it
		waitUpdateDialog().findViewById(R.id.btn_update_now).performClick();
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(main).getNextStartedActivity();
	}

	private void assertInstall(Intent intent) {
		// an install request is a VIEW intent with the package-archive MIME type on the file Uri
		// of boxApk
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(boxApk), intent.getData());
	}

	@Test
	public void updateNowDownloadsTheBoxAndAsksToInstallItOnceComplete() throws Exception {
		MainActivity main = start();
		Intent install = updateNow(main);
		// the toast shows at once while the download runs; install is the only activity started,
		// and the stored name records the downloaded file for later taps
		assertEquals("盒子在后台更新完成后，将通知你！", ShadowToast.getTextOfLatestToast());
		assertEquals(262144, boxApk.length());
		assertInstall(install);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("gamebox_2.0.apk", storedBoxName(main));
	}

	@Test
	public void aStoredBoxNameInstallsAtOnceWhenItIsTheNewestElseDownloadsAgain() throws Exception {
		MainActivity main = start();
		String name = main.getString(R.string.boxapk_name);
		// a stored name equal to the newest version installs at once, so the apk is never written
		main.getSharedPreferences(name, 0).edit().putString(name, "gamebox_2.0.apk").commit();
		assertInstall(updateNow(main));
		assertFalse(boxApk.exists());
		// an older stored name makes a new activity download again and store the newest name
		main.getSharedPreferences(name, 0).edit().putString(name, "gamebox_1.0.apk").commit();
		main = start();
		assertInstall(updateNow(main));
		assertEquals(262144, boxApk.length());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("gamebox_2.0.apk", storedBoxName(main));
	}

	@Test
	public void upToDateBoxShowsNoUpdateDialog() throws Exception {
		PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// with the app's own versionCode raised to 2 the getVersions answer brings no update, so
		// the splash is the only dialog shown
		self.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(self);
		start();
		final Dialog splash = ShadowDialog.getLatestDialog();
		Portal.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !splash.isShowing();
			}
		});
		assertTrue(portal.server.log.toString().contains("a=getVersions"));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void shareRunsEachPlatformsText() throws Exception {
		MainActivity main = start();
		// the share button shows a four-item choice; items 0 and 2 are chosen in two rounds, each
		// writing its platform and share text to the log
		main.findViewById(R.id.homepage_share).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(0);
		main.findViewById(R.id.homepage_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		String url = "http://www.game-portal.example/", logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			logs += item.msg + "\n";
		}
		// item 0's text carries the link twice, item 2's puts a title before the text
		assertTrue(logs, logs.contains("SinaWeibo U兔游戏 百分之百返利，拔极品装备，泡女神妹纸，就是这么任性！" + url + " " + url + "\n"));
		assertTrue(logs, logs.contains("WechatMoments U兔游戏--指间畅玩“游”你更好！ 百分之百返利，拔极品装备，泡女神妹纸，就是这么任性！ " + url + "\n"));
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() {
		MainActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// the first back press is consumed, toasts and leaves the activity running
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一下退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// moving firstTime 2500 ms back puts the next press outside the two-second window, so it
		// only toasts again
		main.firstTime -= 2500;
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// this press comes right after the last one, inside its window, so the activity finishes
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
