/*
 * Supplies score-store pager pages. With a network connection, position 0 gets ScoreStoreFragment
 * and position 1 gets ScoreStoreConversionFragment; without one, every position gets a
 * NetErrorFragment carrying the given click listener. The page count is fixed when the adapter is
 * constructed.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.dy.game.fragment.NetErrorFragment;
import com.dy.game.fragment.ScoreStoreConversionFragment;
import com.dy.game.fragment.ScoreStoreFragment;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;

public class ScoreStoreFragmentAdapter extends FragmentStatePagerAdapter {

	private int count = 0;
	private Context ctx;
	private View.OnClickListener onclick;
	private static final String TAG = "ScoreStoreFragmentAdapter";

	/**
	 * Leaves count at 0 and ctx unset, so the pager shows no pages and getItem is never called.
	 */
	public ScoreStoreFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public ScoreStoreFragmentAdapter(FragmentManager fm, Context ctx,
			int count, View.OnClickListener onclick) {
		super(fm);
		this.ctx = ctx;
		this.count = count;
		this.onclick = onclick;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// The network is checked only when a page is created, so a page built while offline stays
		// an error page until the pager recreates it.
		if (NetworkImpl.isNetWorkConneted(ctx)) {
			Logger.msg(TAG,
					"network connet is normal,so show ScoreStoreFragment");
			if (0 == position) {
				fragment = new ScoreStoreFragment();
			} else if (1 == position) {
				fragment = new ScoreStoreConversionFragment();
			}
		} else {
			Logger.msg(TAG,
					"network connet is error,so show netErrorFragment");
			fragment = new NetErrorFragment(onclick);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

}
