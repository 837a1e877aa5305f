/*
 * Opens HomepageWayActivity under Robolectric against the Portal rule and drives its two pager
 * pages, a store list and a task list. The pages share the lv_store id, so page() tells them apart
 * by row count. Exchanges and task rewards reach the screen after the click, so tap waits until
 * the points line changes and other steps wait on toasts. The tests cover a logged-in run where
 * exchanges take points and a task pays once, a logged-out store, and an offline start with a
 * retry button.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.ui.MyApplication;
import com.ym.game.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 活动 (HomepageWayActivity): the points store and the tasks that earn points. */
@RunWith(RobolectricTestRunner.class)
public class ScoreStoreTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	private FragmentActivity activity;

	@Before
	public void badge() {
		// no MainActivity is built here, so each test gives the static download badge a fresh view
		MyApplication.tv_download_count = new TextView(app);
	}

	/** the page whose list holds that many rows (store 6, tasks 3), once shown */
	private View page(final int rows) throws Exception {
		// a one-element array lets the lambda hand back the page it found
		final View[] found = new View[1];
		Portal.waitFor(() -> (found[0] = find(activity.findViewById(R.id.vp_content), rows)) != null);
		return found[0];
	}

	private static View find(View view, int rows) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView list = (ListView) group.getChildAt(i).findViewById(R.id.lv_store);
				// childCount above 2 asks that rows are laid out, not just counted, since callers
				// pass laid-out row views to performItemClick
				if (list != null && list.getCount() == rows && list.getChildCount() > 2) {
					return group.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static String points(View page) {
		return ((TextView) page.findViewById(R.id.tv_my_jifen)).getText().toString();
	}

	/** taps the row and waits for the points shown to change */
	private static void tap(final View page, int row) throws Exception {
		final String before = points(page);
		ListView lv = (ListView) page.findViewById(R.id.lv_store);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Portal.waitFor(() -> !points(page).equals(before));
	}

	/** the actual gift of row 2: fills its form and confirms */
	private static void exchange(ListView lv, String address, String contact) throws Exception {
		// row 2 is the gift that asks for an address and a contact in a dialog form
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// the form's view holds the address field as child 0 and the contact as child 1
		LinearLayout fields = (LinearLayout) shadowOf(form).getView();
		((EditText) fields.getChildAt(0)).setText(address);
		((EditText) fields.getChildAt(1)).setText(contact);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Portal.waitFor(() -> true);
	}

	private void open() {
		activity = Robolectric.buildActivity(HomepageWayActivity.class).setup().get();
	}

	@Test
	public void storeExchangesGiftsForPointsAndTasksEarnThemOnce() throws Exception {
		Portal.login();
		open();
		View store = page(6);
		assertEquals("我的积分：500", points(store));
		// row 0 costs 50 points, 500 becomes 450, and its toast carries the code
		tap(store, 0);
		assertEquals("兑换成功！兑换码：JF-XJ0002", ShadowToast.getTextOfLatestToast());
		assertEquals("我的积分：450", points(store));

		ListView lv = (ListView) store.findViewById(R.id.lv_store);
		// an empty address is refused with a toast
		exchange(lv, "", "13800000000");
		assertEquals("收货地址和联系方式不能为空", ShadowToast.getTextOfLatestToast());
		// with both fields filled this gift costs 80: 450 becomes 370
		exchange(lv, "北京市海淀区", "13800000000");
		Portal.waitFor(() -> points(store).equals("我的积分：370"));
		assertEquals("兑换成功！我们会尽快发货", ShadowToast.getTextOfLatestToast());

		// tv_sort_new switches to the task page, found by its 3 rows
		activity.findViewById(R.id.tv_sort_new).performClick();
		View tasks = page(3);
		// task 0 pays 10 points: 370 becomes 380
		tap(tasks, 0);
		assertEquals("任务完成！获得10积分", ShadowToast.getTextOfLatestToast());
		assertEquals("我的积分：380", points(tasks));
		ListView taskList = (ListView) tasks.findViewById(R.id.lv_store);
		// reset so the wait sees only the toast of the second tap, which is refused with error
		// code 5
		ShadowToast.reset();
		taskList.performItemClick(taskList.getChildAt(0), 0, 0);
		Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("领取失败！错误码：5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedOutTheStoreAsksForALogin() throws Exception {
		open();
		View store = page(6);
		assertEquals("请先登录！", points(store));
		ListView lv = (ListView) store.findViewById(R.id.lv_store);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offlineTheStoreShowsTheRetryPageWhoseButtonReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// with no active network the page shows a retry button and no store list; with the network
		// back the button loads the 6-row store
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		Portal.waitFor(() -> activity.findViewById(R.id.btn_sure) != null);
		assertNull(activity.findViewById(R.id.lv_store));
		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.btn_sure).performClick();
		page(6);
	}
}
