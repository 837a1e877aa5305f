/*
 * Hosts MyselfFragment in a bare FragmentActivity through centre(), and builds UserCenterActivity,
 * UserLoginAcitivity and the centre's child screens under Robolectric against the Portal rule.
 * Taps go through toast() and open(): toast clears earlier toasts, clicks and waits for the new
 * toast text, while open taps a centre row and builds the screen from the intent it started. host
 * is a field so a test can pause and resume the centre around a login result. portal.requests
 * counts calls to each server action, so tests can show that refused input sends none.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.game.Portal;
import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.JifenLog;
import com.dy.game.fragment.MyselfFragment;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;



/** The personal centre (MyselfFragment, UserCenterActivity), login, points log, gift records, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	@Rule
	public Portal portal = new Portal();

	/**
	 * replaced by each centre() call; open and the login test read the activity it holds
	 */
	private ActivityController<FragmentActivity> host;

	@Test
	public void loggedOutCentresRefusePointsAndGiftsAndOpenTheLogin() {
		View centre = centre();
		// both centres must refuse points and gifts while logged out; only the fragment's list
		// also has myself_setting
		assertLoggedOut(host.get(), centre, R.id.myselfjifen, R.id.rl_jifen, R.id.myselfgiftbag, R.id.rl_mygift, R.id.myself_setting);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertLoggedOut(uc, uc.getWindow().getDecorView(), R.id.myselfjifen, R.id.rl_jifen, R.id.myselfgiftbag, R.id.rl_mygift);
	}

	@Test
	public void loginReturns200AndTheCentreShowsTheUserAndRefreshedPoints() throws Exception {
		View centre = centre();
		centre.findViewById(R.id.rl_user_setting).performClick();
		// the row asks for a result, and the login screen is built from that request's intent
		IntentForResult request = shadowOf(host.get()).getNextStartedActivityForResult();
		UserLoginAcitivity login = Robolectric.buildActivity(UserLoginAcitivity.class, request.intent).setup().get();
		assertEquals("用户名或密码错误！", toast(login, R.id.btn_login, "test", "wrong"));
		// a wrong password leaves the screen open and the static login flag false
		assertFalse(login.isFinishing() || UserInfoService.isLogin);
		toast(login, R.id.btn_login, "test", "123456");
		Portal.waitFor(login::isFinishing);
		// a good login finishes the screen with result code 200
		assertEquals(200, shadowOf(login).getResultCode());
		// pausing before receiveResult mimics the host coming back from the login screen; the
		// result alone fills the user fields
		host.pause();
		shadowOf(host.get()).receiveResult(request.intent, 200, null);
		assertEquals(View.GONE, centre.findViewById(R.id.tv_login).getVisibility());
		assertEquals("test", text(centre, R.id.tv_username));
		assertEquals("500", text(centre, R.id.tv_level));
		// the portal's points change (a task: +10); the next return shows them once jfcount answers
		GetDataImpl.getInstance(login).conversionTask_virtual(1, "test", System.currentTimeMillis() / 1000);
		// the resume makes one jfcount request, and 500 plus 10 shows as 510
		host.resume();
		Portal.waitFor(() -> "510".equals(text(centre, R.id.tv_level)));
		assertEquals(1, portal.requests("jfcount"));
		// task 2 adds 20 more, so a new UserCenterActivity shows 530 after create alone
		GetDataImpl.getInstance(login).conversionTask_virtual(2, "test", System.currentTimeMillis() / 1000);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).create().get();
		Portal.waitFor(() -> "530".equals(text(uc.getWindow().getDecorView(), R.id.tv_level)));
	}

	@Test
	public void registerRefusesEmptyAndTakenNamesAndTheNewUserLogsIn() throws Exception {
		UserLoginAcitivity login = Robolectric.buildActivity(UserLoginAcitivity.class).setup().get();
		// a blank name is refused before any reg request
		assertEquals("用户名和密码不能为空！", toast(login, R.id.btn_register, " ", "pw1"));
		assertEquals(0, portal.requests("reg"));
		assertEquals("注册成功！请登录", toast(login, R.id.btn_register, "newbie", "pw1"));
		assertEquals("注册失败！用户名已存在", toast(login, R.id.btn_register, "newbie", "pw2"));
		// a new user logs in with 0 points
		assertEquals("登录成功！", toast(login, R.id.btn_login, "newbie", "pw1"));
		assertEquals("newbie", UserInfoService.userinfo.username);
		assertEquals(0, UserInfoService.userinfo.jifen);
	}

	@Test
	public void pointsLogShowsPageOneThenAppendsPageTwoWhenScrolledToTheEnd() throws Exception {
		Portal.login();
		Activity screen = open(R.id.rl_jifen, UserCenterJifenActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_jifen_list);
		Portal.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		assertEquals("连续签到奖励", ((JifenLog) list.getAdapter().getItem(0)).beizhu);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// rows 0 to 4 of 8 visible is short of the end, so going idle loads nothing and jflog
		// stays at its first call
		scroll.onScroll(list, 0, 5, 8);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, portal.requests("jflog"));
		// rows 3 to 7 of 8 reach the end (3 + 5 = 8), so going idle fetches page two and the list
		// grows to 10
		scroll.onScroll(list, 3, 5, 8);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Portal.waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("注册赠送积分", ((JifenLog) list.getAdapter().getItem(9)).beizhu);
		View row = list.getAdapter().getView(9, null, list);
		assertEquals("200", text(row, R.id.tv_jifen));
	}

	@Test
	public void giftRecordsListTheCodesTheUserHolds() throws Exception {
		Portal.login();
		Activity screen = open(R.id.rl_mygift, UserCenterMyGameGiftActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_mygift);
		Portal.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// each row shows the gift name in text1 and its code in text2
		assertEquals("《仙剑奇缘新手礼包》", text(row, android.R.id.text1));
		assertEquals("礼包码：XJ-1A2B3C", text(row, android.R.id.text2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void feedbackRefusesMissingOrShortInputAndSendsAGoodOne() throws Exception {
		Activity advice = open(R.id.rl_userback, UserAdviceBackActivity.class);
		// logged out, feedback stops at the login toast before the fields are checked
		assertEquals("请先登录！", advice(advice, "游戏总是闪退", "13800000000"));
		Portal.login();
		assertEquals("问题描述不能为空哦", advice(advice, "  ", "13800000000"));
		assertEquals("联系不能为空哦", advice(advice, "游戏总是闪退", " "));
		// five characters are refused as too short, while the six of 游戏总是闪退 pass
		assertEquals("问题描述不能小于5个字符哦", advice(advice, "总是闪退了", "13800000000"));
		// no setAsk request is sent until the input passes; the good one sends exactly one and the
		// screen finishes
		assertEquals(0, portal.requests("setAsk"));
		assertEquals("提交成功，谢谢您宝贵的意见！", advice(advice, "游戏总是闪退", "13800000000"));
		assertEquals(1, portal.requests("setAsk"));
		Portal.waitFor(advice::isFinishing);
	}

	/** MyselfFragment hosted as MainActivity hosts it, resumed */
	private View centre() {
		// a fresh host on each call, so open() starts from a new fragment
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		MyselfFragment fragment = new MyselfFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// runs the committed transaction, so the fragment has its view when returned
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	/** taps a row of the centre and starts the screen it asked for */
	private Activity open(int row, Class<? extends Activity> screen) {
		centre().findViewById(row).performClick();
		// the row's intent must name the expected screen before it is built from that intent
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void assertLoggedOut(Activity activity, View root, int... refusing) {
		assertEquals(View.VISIBLE, root.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.rl_userlogininfo).getVisibility());
		for (int id : refusing) {
			// reset so each id's toast is checked on its own, not left over from the last
			ShadowToast.reset();
			root.findViewById(id).performClick();
			assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		for (int id : new int[] { R.id.tv_login, R.id.rl_user_setting }) {
			root.findViewById(id).performClick();
			// both login entries start the login screen for result with code 201; the mask keeps
			// the low 16 bits, dropping the fragment index FragmentActivity packs above them
			assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
			// the same start is read again from the plain queue to check its class
			assertEquals(UserLoginAcitivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static String toast(Activity login, int button, String username, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		return toast(login.findViewById(button));
	}

	private static String advice(Activity advice, String description, String contact) throws Exception {
		((EditText) advice.findViewById(R.id.et_problem_des)).setText(description);
		((EditText) advice.findViewById(R.id.et_contact)).setText(contact);
		return toast(advice.findViewById(R.id.btn_advice_back));
	}

	/** taps the view and waits for the toast it gives */
	private static String toast(View button) throws Exception {
		// reset first, so the wait ends on the toast this tap gives and not an earlier one
		ShadowToast.reset();
		button.performClick();
		Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
