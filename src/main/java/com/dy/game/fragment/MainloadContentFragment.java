/*
 * Reuses the tabbed pager of HomeContentFragment for the server-opening table, swapping in two
 * titles and a two-page adapter; the two counts must stay equal because each tab's index is its
 * page number.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.dy.game.adapter.MainloadFragmentAdapter;

/*
 * 开服表：即将开服、已开服两页
 */
public class MainloadContentFragment extends HomeContentFragment {

	@Override
	protected String[] tabs() {
		return new String[] { "即将开服", "已开服" };
	}

	@Override
	protected PagerAdapter newAdapter(FragmentManager fm, Context ctx, View.OnClickListener onclick) {
		return new MainloadFragmentAdapter(fm, 2, ctx, onclick);
	}
}
