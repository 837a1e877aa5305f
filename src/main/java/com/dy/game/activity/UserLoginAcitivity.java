/*
 * Handles login and registration from one form. onClick rejects a blank username or password, then
 * runs the login or register call in an AsyncTask. A successful login is stored in the static
 * UserInfoService fields, result 200 is set and the screen closes. Registration only reports its
 * outcome and leaves the user on the form.
 */
package com.dy.game.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.UserInfo;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

/**
 * Login and registration. A successful login sets the user and returns result 200.
 */
public class UserLoginAcitivity extends BaseActivity implements View.OnClickListener {
	private EditText et_username, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because initUI runs inside it.
		setContentView(R.layout.ttw_user_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_nav).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_nav) {
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			return;
		}
		final String username = et_username.getText().toString().trim();
		// Unlike the username, the password is not trimmed, so spaces count.
		final String password = et_password.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(getApplication(), "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other click reaching here is btn_register, as only three views carry this listener.
		if (v.getId() == R.id.btn_login) {
			new AsyncTask<Void, Void, UserInfo>() {
				@Override
				protected UserInfo doInBackground(Void... params) {
					return GetDataImpl.getInstance(getApplication()).userLogin(username, password);
				}

				@Override
				protected void onPostExecute(UserInfo result) {
					// A null UserInfo means the login failed, and the static fields stay as they
					// were.
					if (result == null) {
						Toast.makeText(getApplication(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
						return;
					}
					UserInfoService.userinfo = result;
					UserInfoService.isLogin = true;
					Toast.makeText(getApplication(), "登录成功！", Toast.LENGTH_SHORT).show();
					// Set before finish so the starting activity receives 200 as the result code.
					setResult(200);
					finish();
				}
			}.execute();
		} else {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return GetDataImpl.getInstance(getApplication()).userRegister(username, password);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					Toast.makeText(getApplication(), result ? "注册成功！请登录" : "注册失败！用户名已存在",
							Toast.LENGTH_SHORT).show();
				}
			}.execute();
		}
	}
}
