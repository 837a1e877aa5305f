/*
 * Shows the user's personal-center page and keeps it in step with the login state held in the
 * static fields of `UserInfoService`. `onCreateView` inflates the layout and `initUIAndListener`
 * finds the views and wires the clicks, then fills them through `initData`. `onResume` repeats
 * that fill each time the page comes back. When logged in, it shows the name, the score and an
 * avatar read from a file path saved under "login_img". When logged out, it shows the login prompt
 * and the default header. Clicks open other activities, and most of them first require a login.
 * The login screen is started for result 201, and a result of 200 switches the page to the
 * logged-in layout.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.activity.UserAdviceBackActivity;
import com.dy.game.activity.UserCenterJifenActivity;
import com.dy.game.activity.UserCenterMyGameGiftActivity;
import com.dy.game.activity.UserLoginAcitivity;
import com.dy.game.activity.UserSettingActivity;
import com.dy.game.engin.UserInfoService;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.SharePrefUtil;
import com.dy.game.util.ThreadPoolManager;
import com.ym.game.R;

public class MyselfFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MyselfFragment";
	private View view;
	private RelativeLayout rl_myselfjifen, rl_myselfgiftbag;
	private RelativeLayout setLayout;
	private TextView tv_username;
	private TextView tv_level;
	private TextView tv_login;
	private RelativeLayout rl_userlogininfo;
	private ImageView iv_user;

	private Context ctx;
	int preIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept, not the activity, for the shared-preference and
		// image-cache calls below.
		ctx = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a login or logout made in another activity shows here when the
		// user returns.
		setttingUserlogin();// 设置用户登录状态信息
	}
	/**
	 * Called at the end of `initUIAndListener`, so the first fill happens inside `onCreateView`,
	 * before `onResume` fills the views again.
	 */
	protected void initData() {
		// 设置用户登录状态信息
		setttingUserlogin();
	}

     //设置用户个人中心的登录信息
	private void setttingUserlogin() {
		//登录成功之后
		if(UserInfoService.isLogin){
			// The score is fetched on a pool thread; once it has answered, the label shows it on
			// the main thread.
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread. The label update below is posted only after this
					// call returns, and it reads `jifen` from the shared `userinfo` at that
					// moment.
					GetDataImpl.getInstance(getActivity()).getSumJifen(
							UserInfoService.userinfo.username);
					// `post` moves the label write onto the main thread, which owns the views.
					tv_level.post(new Runnable() {
						@Override
						public void run() {
							tv_level.setText(UserInfoService.userinfo.jifen + "");
						}
					});
				}
			});
			// The name and the currently held score are shown at once. The pool task above
			// overwrites the score label later.
			tv_username.setText(UserInfoService.userinfo.username);
			tv_level.setText(UserInfoService.userinfo.jifen + "");
			rl_userlogininfo.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			// 设置用户头像
			String url = SharePrefUtil.getString(ctx, "login_img", "");
			if (!TextUtils.isEmpty(url)) {
				// A failed load is only printed, and the avatar stays as it was.
				try {
					iv_user.setImageBitmap(ImageCache.getBitmaFromFile(url, ctx));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			rl_userlogininfo.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			// When logged out, the avatar is reset to the default header so no earlier user's
			// picture stays visible.
			iv_user.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ttw_user_header));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied against `container`.
		view = inflater.inflate(R.layout.myself_home, null);
		
		initUIAndListener(view); // 初始化布局
		return view;
	}

	/**
	 * Every view must be found before initData, which writes to them.
	 */
	private void initUIAndListener(View view) {
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		
		rl_myselfjifen = (RelativeLayout) view.findViewById(R.id.myselfjifen);
		rl_myselfgiftbag = (RelativeLayout) view.findViewById(R.id.myselfgiftbag);
		setLayout = (RelativeLayout) view.findViewById(R.id.myself_setting);
		rl_myselfjifen.setOnClickListener(this);
		rl_myselfgiftbag.setOnClickListener(this);
		setLayout.setOnClickListener(this);

		// 礼包记录
		view.findViewById(R.id.rl_mygift).setOnClickListener(this);
		// 积分记录
		view.findViewById(R.id.rl_jifen).setOnClickListener(this);
		// 意见反馈
		view.findViewById(R.id.rl_userback).setOnClickListener(this);
		// 个人设置
		view.findViewById(R.id.rl_user_setting).setOnClickListener(this);

		rl_userlogininfo = (RelativeLayout) view.findViewById(R.id.rl_userlogininfo);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		iv_user = (ImageView) view.findViewById(R.id.iv_user);
		// Must stay last: `setttingUserlogin` writes to every view found above.
		initData();// 初始化数据加载
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:// 点击登录
		case R.id.rl_user_setting:// 用户设置中心
			// Decides by the visibility of `tv_login`, which `setttingUserlogin` and
			// `onActivityResult` keep opposite to the login state. So the login text and the
			// settings row both open the login screen when logged out, and the settings screen
			// otherwise.
			if(tv_login.getVisibility() == View.VISIBLE){
				// Request code 201 is matched in `onActivityResult` below.
				Intent intent_login = new Intent(getActivity(),UserLoginAcitivity.class);
				//登录成功的时候处理回调事件
				startActivityForResult(intent_login, 201);
			}else{
				Intent intent_usersetting = new Intent(getActivity(),UserSettingActivity.class);
				startActivity(intent_usersetting);
			}
		
			break;
		case R.id.rl_mygift:// 我的礼包中心
			// When not logged in, `return` leaves the method with only the toast shown. The same
			// guard repeats in the cases below.
			if (!UserInfoService.isLogin) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent_game_gift = new Intent(getActivity(),UserCenterMyGameGiftActivity.class);
			startActivity(intent_game_gift);
			break;
		case R.id.rl_userback:// 用户意见反馈中心
			Intent intent_advice_back = new Intent(getActivity(),UserAdviceBackActivity.class);
			startActivity(intent_advice_back);
			break;
		case R.id.rl_jifen:// 积分记录
		case R.id.myselfjifen:// 进入积分页面
			Logger.msg(TAG, "进入积分页面");
			if (!UserInfoService.isLogin) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent_game_jifen = new Intent(getActivity(),UserCenterJifenActivity.class);
			startActivity(intent_game_jifen);
			break;
		case R.id.myselfgiftbag:// 进入礼包页面
			Logger.msg(TAG, "进入礼包页面");
			if (!UserInfoService.isLogin) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent_giftbag = new Intent(getActivity(),UserCenterMyGameGiftActivity.class);
			startActivity(intent_giftbag);
			break;
		case R.id.myself_setting:// 进入设置页面
			Logger.msg(TAG, "进入设置页面");
			if (!UserInfoService.isLogin) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent_setting = new Intent(getActivity(),UserSettingActivity.class);
			startActivity(intent_setting);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestcode,int resultcode,Intent data){
		super.onActivityResult(requestcode, resultcode, data);
		// Only request 201 answered with result code 200 counts as a successful login. Any other
		// result leaves the page as it is. The avatar is not touched here.
		if(requestcode == 201 && resultcode == 200){
			tv_login.setVisibility(View.GONE);
			rl_userlogininfo.setVisibility(View.VISIBLE);
			tv_username.setText(UserInfoService.userinfo.username);
			tv_level.setText(UserInfoService.userinfo.jifen+"");
		}
	}

}
