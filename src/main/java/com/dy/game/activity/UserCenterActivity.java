/*
 * User center hub: it shows either the logged-in user's name, points and avatar or a login prompt,
 * and routes each row tap to another screen. setttingUserlogin reads the shared login state in
 * UserInfoService. It runs from initData and again on every onResume, so the header follows logins
 * and logouts made on other screens. While logged in it also starts a points refresh on
 * ThreadPoolManager, which posts the label update back to the UI thread. Gift and points rows
 * refuse logged-out users with a toast, and a login result with request 201 and result 200 updates
 * the header in onActivityResult.
 */
package com.dy.game.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.UserInfo;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.SharePrefUtil;
import com.dy.game.util.ThreadPoolManager;
import com.ym.game.R;

public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "UserCenterActivity";
	public static UserInfo userinfo;

	private RelativeLayout rl_myselfgiftbag;
	private RelativeLayout rl_myselfjifen;

	private TextView tv_username, tv_level;
	private ImageView iv_user;
	private TextView tv_login;
	private RelativeLayout rl_userlogininfo;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_usercenter);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);// 输入法弹出时不调整布局
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态栏半透明
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rendering again here picks up a login state that changed while another screen was in
		// front.
		setttingUserlogin();
	}

	@Override
	protected void initUI() {

		rl_myselfjifen = (RelativeLayout) findViewById(R.id.myselfjifen);
		rl_myselfgiftbag = (RelativeLayout) findViewById(R.id.myselfgiftbag);
		rl_myselfjifen.setOnClickListener(this);
		rl_myselfgiftbag.setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);

		findViewById(R.id.rl_nav).setOnClickListener(this);
		findViewById(R.id.rl_mygift).setOnClickListener(this);
		findViewById(R.id.rl_jifen).setOnClickListener(this);
		findViewById(R.id.rl_userback).setOnClickListener(this);
		findViewById(R.id.rl_user_setting).setOnClickListener(this);
		rl_userlogininfo = (RelativeLayout) findViewById(R.id.rl_userlogininfo);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_level = (TextView) findViewById(R.id.tv_level);
		iv_user = (ImageView) findViewById(R.id.iv_user);

	}

	@Override
	protected void initData() {
		setttingUserlogin();
	}

	private void setttingUserlogin() {
		if (UserInfoService.isLogin) {
		
			// The return value of getSumJifen is ignored; after the call the label is reread from
			// UserInfoService.userinfo.jifen.
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				public void run() {
					GetDataImpl.getInstance(
							UserCenterActivity.this.getApplication()).getSumJifen(
							UserInfoService.userinfo.username);
					// Views may only be touched on the main thread, so the label update is posted
					// back with runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							tv_level.setText("" + UserInfoService.userinfo.jifen);
						}
					});
				}
			});
			
			// Cached values are shown at once, before the background refresh finishes.
			tv_username.setText(UserInfoService.userinfo.username);
			tv_level.setText("" + UserInfoService.userinfo.jifen);
			rl_userlogininfo.setVisibility(View.VISIBLE);
			tv_login.setVisibility(View.GONE);
			// The avatar path comes from shared preferences under "login_img". An empty value
			// skips loading, and a load exception is only printed, which leaves the current image
			// in place.
			String url = SharePrefUtil
					.getString(UserCenterActivity.this, "login_img", "");
			if (!TextUtils.isEmpty(url)) {
				try {
					iv_user.setImageBitmap(ImageCache.getBitmaFromFile(url,
							UserCenterActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			rl_userlogininfo.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			// Logged out: the details row is hidden, the login text is shown and the default
			// header drawable is restored.
			iv_user.setImageBitmap(BitmapFactory.decodeResource(UserCenterActivity.this.getResources(), R.drawable.ttw_user_header));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
		case R.id.rl_user_setting:
			
			// Both entries pick their target by tv_login's visibility, which setttingUserlogin
			// sets from the login state. They open login (request 201) when it is shown and
			// settings otherwise, and this screen finishes in both cases.
			if(tv_login.getVisibility() == View.VISIBLE){
				Intent intent_login = new Intent(this, UserLoginAcitivity.class);
				startActivityForResult(intent_login, 201);
				overridePendingTransition(R.anim.act_in, R.anim.act_out);
				finish();
			}else{
				//进入用户设置界面
				Intent intent_usersetting = new Intent(this,UserSettingActivity.class);
				startActivity(intent_usersetting);
				overridePendingTransition(R.anim.act_in, R.anim.act_out);
			finish();
			}
			break;
			
		case R.id.rl_mygift:
			if(!UserInfoService.isLogin ){
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent_game_gift = new Intent(this, UserCenterMyGameGiftActivity.class);
			startActivity(intent_game_gift);
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;
			
		case R.id.rl_userback:
			//进入用户反馈界面
			Intent intent_advice_back = new Intent(this,UserAdviceBackActivity.class);
			startActivity(intent_advice_back);
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;
			
		case R.id.rl_jifen:
		// Two rows share this branch and open the points screen for logged-in users only.
		case R.id.myselfjifen:
			Logger.msg(TAG, "进入积分页面");
			if(!UserInfoService.isLogin ){
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			//进入用户积分界面
			Intent intent_game_jifen = new Intent(this, UserCenterJifenActivity.class);
			startActivity(intent_game_jifen);
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;
		case R.id.myselfgiftbag:
			Logger.msg(TAG, "进入礼包页面");
			if(!UserInfoService.isLogin ){
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The gift-bag row opens the same gift screen as rl_mygift and reuses the intent
			// variable declared in the points branch.
			intent_game_jifen = new Intent(this, UserCenterMyGameGiftActivity.class);
			startActivity(intent_game_jifen);
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;

		case R.id.rl_nav:
			finish();
			// Closing from the nav row uses a different animation pair from the back key.
			overridePendingTransition(R.anim.inanimation, R.anim.outanimation);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only request 201 with the custom result code 200 counts as a login. The header is filled
		// from UserInfoService without reloading the avatar.
		if (requestcode == 201 && resultcode == 200) {
			tv_login.setVisibility(View.GONE);
			rl_userlogininfo.setVisibility(View.VISIBLE);
			tv_username.setText(UserInfoService.userinfo.username);
			tv_level.setText("" + UserInfoService.userinfo.jifen);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		finish();
	}

}
