/*
 * Supplies HomeContentFragment with two tab titles and a pager adapter, a DownloadMFragmentAdapter
 * built for two pages with the given context and click listener.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.dy.game.adapter.DownloadMFragmentAdapter;

/*
 * 下载管理：下载列表、游戏更新两页
 */
public class DownloadContentFragment extends HomeContentFragment {

	@Override
	protected String[] tabs() {
		return new String[] { "下载管理", "游戏更新" };
	}

	@Override
	protected PagerAdapter newAdapter(FragmentManager fm, Context ctx, View.OnClickListener onclick) {
		return new DownloadMFragmentAdapter(fm, 2, ctx, onclick);
	}
}
