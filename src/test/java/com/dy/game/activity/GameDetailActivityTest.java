/*
 * Robolectric tests of the game detail screen and of the download and open buttons on the home
 * list and on the open-server pages, all run against the Portal rule's local server. Each test
 * opens a screen with an Intent. Portal.waitFor then pumps the main looper until background loads
 * show up in the views. The download test walks the button through 暂停, 继续, 暂停 and 安装. It checks
 * the record in the shared DownloadManager, recreates the screen to see the progress picked up,
 * and checks the installer intent. Installed packages are faked through Robolectric's package
 * manager shadow.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.adapter.MainloadFragmentAdapter;
import com.dy.game.entity.GameMainload;
import com.dy.game.ui.MyApplication;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;


/** The game detail screen (fields, description, screenshots, download button) and the lists' download buttons. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
	/**
	 * Each test gets a fresh server, fresh proxy settings and cleared singletons; after() fails
	 * the test if a background thread threw.
	 */
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept in fields so a test can destroy the screen and open it again through open().
	 */
	private ActivityController<GameDetailActivity> controller;
	private GameDetailActivity activity;

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Returns once the name field is filled, which shows the detail request came back and was
	 * bound; a gameid the portal lacks times out after 15 seconds.
	 */
	private void open(String gameid) throws Exception {
		Intent intent = new Intent(app, GameDetailActivity.class).putExtra("gamedetail_gameid", gameid);
		controller = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
		activity = controller.get();
		Portal.waitFor(() -> text(R.id.tv_game_name1).length() > 0);
	}

	/**
	 * Clicks, then waits for the tip text, since the click's effect arrives asynchronously and the
	 * tip change shows it took hold.
	 */
	private void tapDownload(String then) throws Exception {
		activity.findViewById(R.id.rl_download).performClick();
		Portal.waitFor(() -> text(R.id.tv_download_tip).getText().toString().equals(then));
	}

	/** makes the game's package installed with a launcher activity */
	private static void install(String pkg) {
		// Registers both the package and a MAIN/LAUNCHER activity named pkg + ".Main", so a launch
		// lookup for pkg resolves; a bare PackageInfo, as in anInstalledGameOpens, gives no
		// launcher.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void showsTheGameExpandsItsDescriptionAndOpensScreenshots() throws Exception {
		open("1");
		// These are game 1's fields from the portal's data with the screen's labels; note the
		// trailing space after the type.
		assertEquals("仙剑奇缘", text(R.id.tv_game_name1).getText().toString());
		assertEquals("大小：86.5M", text(R.id.tv_size).getText().toString());
		assertEquals("版本：1.3.2", text(R.id.tv_versions).getText().toString());
		assertEquals("类型：角色扮演 ", text(R.id.tv_language).getText().toString());
		assertEquals("下载：15230次", text(R.id.tv_download_count).getText().toString());
		assertEquals("下载", text(R.id.tv_download_tip).getText().toString());

		final TextView intro = text(R.id.tv_game_introduce);
		final View arrow = activity.findViewById(R.id.iv_down);
		assertEquals(R.drawable.ttw_game_detail_down_arrow, shadowOf(arrow.getBackground()).getCreatedFromResId());
		// Heights are compared rather than fixed, since the unfolded height depends on text
		// layout; the arrow is identified by its drawable's resource id.
		final int folded = intro.getLayoutParams().height;
		intro.performClick();
		Portal.waitFor(() -> shadowOf(arrow.getBackground()).getCreatedFromResId() == R.drawable.ttw_game_detail_up_arrow);
		final int unfolded = intro.getLayoutParams().height;
		assertTrue(unfolded > folded);
		// Folding back is done through the arrow, not the text, so both click targets are covered.
		arrow.performClick();
		Portal.waitFor(() -> shadowOf(arrow.getBackground()).getCreatedFromResId() == R.drawable.ttw_game_detail_down_arrow);
		assertTrue(intro.getLayoutParams().height < unfolded);

		final GridView pics = (GridView) activity.findViewById(R.id.gv_pics);
		Portal.waitFor(() -> pics.getOnItemClickListener() != null);
		// Position 2 is the third screenshot; the intent carries that index and all four
		// screenshot URLs under jietu1 to jietu4.
		pics.performItemClick(null, 2, 2);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDialogActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2, shown.getIntExtra("position", -1));
		for (int i = 1; i <= 4; i++) {
			assertEquals("http://sdk.host.example/images/game1_" + i + ".png", shown.getStringExtra("jietu" + i));
		}
	}

	@Test
	public void downloadButtonDownloadsPausesResumesAndInstalls() throws Exception {
		open("2");
		tapDownload("暂停");
		// The record, keyed by the game's apk URL, exists as soon as the first tap shows 暂停.
		assertNotNull(DownloadService.getDownloadManager(app).getDownloadInfo("http://sdk.host.example/apk/game2.apk"));
		tapDownload("继续");
		tapDownload("暂停");
		// the screen is left while the download runs; opened again, it shows the progress
		controller.pause().stop().destroy();
		// A new screen instance must learn of the running download from the shared
		// DownloadManager, and it reaches 安装 once the file is complete.
		open("2");
		Portal.waitFor(() -> text(R.id.tv_download_tip).getText().toString().equals("安装"));
		// 262144 is the apk's size in bytes: the progress bar holds the byte count, and the file
		// on disk has the same length.
		assertEquals(262144, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
		// The file is named after the game's name plus .apk, not after the URL's file name.
		File apk = new File(MyApplication.apkdownload_path + "龙城霸业.apk");
		assertEquals(262144, apk.length());

		// Once the file is complete, the tap starts a VIEW intent whose data is that file's Uri.
		activity.findViewById(R.id.rl_download).performClick();
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
	}

	@Test
	public void anInstalledGameOpens() throws Exception {
		install("com.example.game3");
		open("3");
		assertEquals("打开", text(R.id.tv_download_tip).getText().toString());
		activity.findViewById(R.id.rl_download).performClick();
		assertEquals("com.example.game3", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// one installed without a launcher activity: the tap starts nothing
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.example.game2";
		shadowOf(app.getPackageManager()).installPackage(noLauncher);
		// Game 2 now counts as installed, so the tip reads 打开, but with no launcher activity the
		// click starts nothing.
		open("2");
		tapDownload("打开");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** the row's button of a list once its rows are laid out */
	private static TextView button(Activity host, int list, int row, int id) throws Exception {
		// row is a child index, not an adapter position; the wait needs more than row children so
		// that getChildAt(row) exists.
		Portal.waitFor(() -> host.findViewById(list) != null && ((ListView) host.findViewById(list)).getChildCount() > row);
		return (TextView) ((ListView) host.findViewById(list)).getChildAt(row).findViewById(id);
	}

	@Test
	public void listButtonsAddADownloadOrOpenTheInstalledGame() throws Exception {
		// Games 1 and 7 are installed, so their rows offer 打开 while the others offer 下载.
		install("com.example.game1");
		install("com.example.game7");
		DownloadManager downloads = DownloadService.getDownloadManager(app);
		Activity home = Robolectric.buildActivity(HomepageHomeActivity.class).setup().get();
		// On the home list, child 1 is game 2 (downloads) and child 0 is game 1 (opens the
		// installed package).
		button(home, R.id.lv_home, 1, R.id.tv_download).performClick();
		assertNotNull(downloads.getDownloadInfo("http://sdk.host.example/apk/game2.apk"));
		button(home, R.id.lv_home, 0, R.id.tv_download).performClick();
		assertEquals("com.example.game1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// the open-server pages: 0 = d1 (games 5, 2) then d2 (games 7, 10); 1 = d3 (games 3, 1)
		for (int page = 0; page < 2; page++) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			// The adapter is built directly with a page count of 2; getItem(page) supplies the
			// fragment, which is hosted in a bare FragmentActivity.
			Fragment fragment = new MainloadFragmentAdapter(host.getSupportFragmentManager(), 2, app, null).getItem(page);
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			TextView download = button(host, R.id.lv_mainload, 0, R.id.tv_downloadOrOpen);
			// The installed game sits at child 2 on page 0 (game 7, after d1's two games) and at
			// child 1 on page 1 (game 1).
			TextView open = button(host, R.id.lv_mainload, page == 0 ? 2 : 1, R.id.tv_downloadOrOpen);
			assertEquals("下载", download.getText().toString());
			download.performClick();
			assertNotNull(downloads.getDownloadInfo("http://sdk.host.example/apk/game" + (page == 0 ? 5 : 3) + ".apk"));
			assertEquals("打开", open.getText().toString());
			open.performClick();
			assertEquals("com.example.game" + (page == 0 ? 7 : 1),
					shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
			ListView rows = (ListView) host.findViewById(R.id.lv_mainload);
			((GameMainload) rows.getItemAtPosition(0)).game_image = Portal.newIcon();
			Portal.assertLateIconDropped(rows.getAdapter(), 0, 1, ((GameMainload) rows.getItemAtPosition(1)).game_image, rows, R.id.iv_game_icon);
		}
	}
}
