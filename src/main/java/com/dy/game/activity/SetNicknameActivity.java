/*
 * Edits a nickname stored through SharePrefUtil, keyed by the logged-in user's username. initData
 * fills the box from that key, and save writes it back after checking for a login and a non-blank
 * value.
 */
package com.dy.game.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.util.SharePrefUtil;
import com.ym.game.R;

/**
 * The user's nickname, kept on the device under the user's name.
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_set_nickname);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_nav).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
	}

	@Override
	protected void initData() {
		// Without a login there is no username to key on, so the box stays empty.
		if (UserInfoService.isLogin) {
			et_nickname.setText(SharePrefUtil.getString(this, UserInfoService.userinfo.username, ""));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_nav) {
			finish();
			return;
		}
		String nickname = et_nickname.getText().toString().trim();
		// Login is checked before emptiness, so a logged-out user gets the login toast even with a
		// blank box.
		if (!UserInfoService.isLogin) {
			Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(getApplication(), "昵称不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			SharePrefUtil.saveString(this, UserInfoService.userinfo.username, nickname);
			Toast.makeText(getApplication(), "昵称保存成功！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
