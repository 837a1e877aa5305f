package com.dy.game.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dy.game.util.DialogUtil;

/**
 * Base of the screens: onCreate runs initUI() and then initData(); content, loading and
 * iv_loading are the loading pattern that showloadding() and dismissloadding() switch.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected View content, loading, iv_loading;
	protected TextView tv_download_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	protected abstract void initUI();

	protected abstract void initData();

	protected void showloadding() {
		content.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		iv_loading.startAnimation(DialogUtil.rotaAnimation());
	}

	protected void dismissloadding() {
		content.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		iv_loading.clearAnimation();
	}
}
