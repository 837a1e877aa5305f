package com.dy.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.game.util.DialogUtil;

/**
 * Base of the pages: the view comes from initView(inflater), initData runs once the activity
 * exists; content, loading and iv_loading are switched by showloadding() and dismissloadding().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected View content, loading, iv_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	protected abstract View initView(LayoutInflater inflater);

	protected abstract void initData(Bundle savedInstanceState);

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
