/*
 * Changes the logged-in user's password. onClick checks, in this order, for a login, non-empty old
 * and new passwords, and two matching new entries. It then sends the username, old and new
 * password in the background and closes only on success.
 */
package com.dy.game.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

/**
 * Changes the logged-in user's password: the old one once, the new one twice.
 */
public class UserRpwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_oldpwd, et_newpwd, et_newpwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_user_rpwd);
		// Set before super.onCreate so initUI finds the fields.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_nav).setOnClickListener(this);
		findViewById(R.id.btn_rpwd).setOnClickListener(this);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_newpwd2 = (EditText) findViewById(R.id.et_newpwd2);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_nav) {
			finish();
			return;
		}
		if (!UserInfoService.isLogin) {
			Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Passwords are taken untrimmed, so leading or trailing spaces are kept.
		final String oldpwd = et_oldpwd.getText().toString();
		final String newpwd = et_newpwd.getText().toString();
		if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd)) {
			Toast.makeText(getApplication(), "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first new entry is checked for emptiness; a mismatch with the second, e.g. abc
		// against abd, stops here.
		if (!newpwd.equals(et_newpwd2.getText().toString())) {
			Toast.makeText(getApplication(), "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return GetDataImpl.getInstance(getApplication()).userRpwd(UserInfoService.userinfo.username, oldpwd,
						newpwd);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Toast.makeText(getApplication(), result ? "密码修改成功！" : "密码修改失败！原密码错误", Toast.LENGTH_SHORT)
						.show();
				// On failure the screen stays open with the entries intact.
				if (result) {
					finish();
				}
			}
		}.execute();
	}
}
