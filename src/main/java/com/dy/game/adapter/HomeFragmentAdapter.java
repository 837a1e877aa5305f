/*
 * Supplies the home pager's pages. Positions 0 to 2 become a HomeFragment tagged with its position
 * under FRAGMENT_MARK. Any page created while the network check fails is a NetErrorFragment using
 * the caller's listener. The count is set by the constructor and returned as is.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.dy.game.fragment.HomeFragment;
import com.dy.game.fragment.NetErrorFragment;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {
	public static String FRAGMENT_MARK="fragment_mark";
	private int count;
	private Context ctx;
	private View.OnClickListener onclick;
	private static final String TAG = "HomeFragmentAdapter";
	/**
	 * Zero pages, and ctx stays null.
	 */
	public HomeFragmentAdapter(FragmentManager fm) {
		super(fm);
		count=0;
	}
	public HomeFragmentAdapter(FragmentManager fm, int count,Context ctx,View.OnClickListener onclick) {
		super(fm);
		this.count=count;
		this.ctx=ctx;
		this.onclick=onclick;
	}

	@Override
	public Fragment getItem(int position) {
		// Logs each page creation, which shows when the state adapter rebuilds a page it had
		// dropped.
		Logger.msg(TAG, "getItem_____:"+position);
		Fragment fragment=null;
		if(!NetworkImpl.isNetWorkConneted(ctx)){
			fragment=new NetErrorFragment(onclick);
		}else{
			// Only positions 0, 1 and 2 are given a HomeFragment; with a count of 3 these are all
			// the pages.
			switch (position) {
			case 0:
			case 1:
			case 2:
				Bundle bundle_mark=new Bundle();
				bundle_mark.putInt(FRAGMENT_MARK, position);
				HomeFragment hfragment=new HomeFragment();
				hfragment.setArguments(bundle_mark);
				fragment=hfragment;
				break;
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

}
