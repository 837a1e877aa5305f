/*
 * Robolectric tests of the gift list and of a gift's detail screen against the Portal rule's
 * server. Claiming needs a user set by Portal.login; while logged out the button only shows a
 * toast. The tests check the codes handed out by claiming (领取) and grabbing (淘号). They also check
 * that a claimed code survives the list rebinding and copies to the clipboard. While a server
 * answers null the button keeps its label and a busy toast shows. Finally, the detail screen's
 * download button runs like the game detail screen's.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.entity.GameGiftItem;
import com.dy.game.ui.MyApplication;
import com.lidroid.xutils.sample.download.DownloadService;
import com.sun.net.httpserver.HttpServer;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The gift list (首页 礼包) and a gift's detail screen: claim, grab, copy, download. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String clipboard() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** taps the row's button and waits for the dialog with the code it got */
	private static String claim(View row) throws Exception {
		// The dialog shown before the click is remembered, so the wait ends only on a new dialog,
		// not on one left over from earlier.
		Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.tv_copy_code).performClick();
		Portal.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns the title and the code joined by a space, e.g. "领取成功 MH-4G7H1J".
		return text(dialog.getWindow().getDecorView(), R.id.tv_title) + " " + text(dialog.getWindow().getDecorView(), R.id.tv_gamegift_code);
	}

	/** a finger's tap on the list's child */
	private static void tap(ListView lv, int child) {
		// Real down and up touch events let the list's own hit-testing pick the position, unlike
		// performItemClick; the 200 ms idle lets the posted click handling run.
		View v = lv.getChildAt(child);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// x is the middle of the child's width and y the middle of its height in list
			// coordinates (top + height / 2).
			MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2, v.getTop() + v.getHeight() / 2, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void giftListClaimsGrabsCopiesAndOpensTheGift() throws Exception {
		ActivityController<HomepageGiftBagActivity> controller = Robolectric.buildActivity(HomepageGiftBagActivity.class).setup();
		final ListView lv = (ListView) controller.get().findViewById(R.id.lv_gamegift);
		Portal.waitFor(() -> lv.getChildCount() >= 4);
		// a spacer row, then gifts 1..4; logged out, gift 1 is unclaimed
		assertEquals("领取", text(lv.getChildAt(1), R.id.tv_copy_code));
		lv.getChildAt(1).findViewById(R.id.tv_copy_code).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		// Child 2 is gift 2; once logged in, its button claims and the dialog shows the code.
		Portal.login();
		assertEquals("领取成功 MH-4G7H1J", claim(lv.getChildAt(2)));
		// the claimed code stays when the screen comes back and binds its rows again
		controller.pause().resume();
		// Waits for the layout pass after resume, so the rows read next are the rebound ones.
		Portal.waitFor(() -> !lv.isLayoutRequested());
		assertEquals("复制序列号", text(lv.getChildAt(2), R.id.tv_copy_code));
		assertEquals("MH-4G7H1J", text(lv.getChildAt(2), R.id.tv_gift_code));
		lv.getChildAt(2).findViewById(R.id.tv_copy_code).performClick();
		assertEquals("MH-4G7H1J", clipboard());
		// Gift 3 is offered as 淘号, and grabbing it yields a different code.
		assertEquals("淘号", text(lv.getChildAt(3), R.id.tv_copy_code));
		assertEquals("淘取成功 XX-5Q9W1E", claim(lv.getChildAt(3)));

		// Child 0 is the spacer, so tapping it opens nothing; child 1 opens gift 1's detail with
		// infoid "1".
		tap(lv, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(lv, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(GamegiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("infoid"));

		// a row view that showed gift 1's count, bound to gift 3 (none left), shows no count
		View row = lv.getAdapter().getView(3, lv.getChildAt(1), lv);
		assertEquals(View.GONE, row.findViewById(R.id.ll_code_show).getVisibility());
		((GameGiftItem) lv.getItemAtPosition(1)).game_image = Portal.newIcon();
		// Position 1 (gift 1) gets an icon that was never loaded, while position 2's icon is
		// cached; the cached icon must remain on the shared view.
		Portal.assertLateIconDropped(lv.getAdapter(), 1, 2, ((GameGiftItem) lv.getItemAtPosition(2)).game_image, lv, R.id.iv_game_icon);
	}

	/**
	 * Kept in a field so giftDetailDownloadsTheGiftsGame can destroy the screen and open it again.
	 */
	private ActivityController<GamegiftDetailActivity> controller;

	private Activity detail(String infoid) throws Exception {
		Intent intent = new Intent(app, GamegiftDetailActivity.class).putExtra("infoid", infoid);
		controller = Robolectric.buildActivity(GamegiftDetailActivity.class, intent).setup();
		final Activity activity = controller.get();
		// A filled game name shows that the detail request has returned and been bound.
		Portal.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_gamename).length() > 0);
		return activity;
	}

	/**
	 * Clicks id, then waits until the view label reads exactly then.
	 */
	private static void tap(final Activity activity, int id, final int label, final String then) throws Exception {
		activity.findViewById(id).performClick();
		Portal.waitFor(() -> text(activity.getWindow().getDecorView(), label).equals(then));
	}

	@Test
	public void giftDetailClaimsCopiesAndGrabs() throws Exception {
		Activity activity = detail("2");
		View root = activity.getWindow().getDecorView();
		assertEquals("《梦幻西游记至尊礼包》", text(root, R.id.tv_gamename));
		assertEquals("领取", text(root, R.id.tv_copy_code));
		activity.findViewById(R.id.tv_copy_code).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

		Portal.login();
		// While this server answers null the claim fails: the busy toast appears and the button
		// still reads 领取.
		HttpServer busy = portal.answering("null");
		activity.findViewById(R.id.tv_copy_code).performClick();
		Portal.waitFor(() -> "服务器繁忙！请稍候再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("领取", text(root, R.id.tv_copy_code));
		portal.back(busy);
		// Back on the portal the claim succeeds; the code is placed in tv_code_hidden and the
		// count reads 剩下 4 个.
		tap(activity, R.id.tv_copy_code, R.id.tv_copy_code, "复制序列号");
		assertEquals("MH-4G7H1J", text(root, R.id.tv_code_hidden));
		assertEquals("剩下 4 个", text(root, R.id.tv_gift_count));
		activity.findViewById(R.id.tv_copy_code).performClick();
		assertEquals("MH-4G7H1J", clipboard());

		// Gift 3 is offered as 淘号; grabbing it changes the button to 复制序列号 and fills the hidden
		// code field.
		root = detail("3").getWindow().getDecorView();
		assertEquals("淘号", text(root, R.id.tv_copy_code));
		root.findViewById(R.id.tv_copy_code).performClick();
		final View grabbed = root;
		Portal.waitFor(() -> text(grabbed, R.id.tv_copy_code).equals("复制序列号"));
		assertEquals("XX-5Q9W1E", text(root, R.id.tv_code_hidden));
	}

	@Test
	public void giftDetailDownloadsTheGiftsGame() throws Exception {
		Activity activity = detail("2");
		tap(activity, R.id.rl_download, R.id.tv_download_tip, "暂停");
		// Gift 2's game is game 3, so the download is keyed by game3.apk.
		assertNotNull(DownloadService.getDownloadManager(app).getDownloadInfo("http://sdk.host.example/apk/game3.apk"));
		tap(activity, R.id.rl_download, R.id.tv_download_tip, "继续");
		tap(activity, R.id.rl_download, R.id.tv_download_tip, "暂停");
		// the screen is left while the download runs; opened again, it shows the progress
		controller.pause().stop().destroy();
		final Activity again = detail("2");
		Portal.waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_download_tip).equals("安装"));
		// 262144 appears both as the bar's progress and as the file's length in bytes.
		assertEquals(262144, ((ProgressBar) again.findViewById(R.id.progressBar1)).getProgress());
		// The apk is named from the gift title without its 《》 brackets, plus .apk.
		assertEquals(262144, new File(MyApplication.apkdownload_path + "梦幻西游记至尊礼包.apk").length());
	}
}
