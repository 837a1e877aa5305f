/*
 * Supplies the pages of a pager of MainLoadFragments, each told its position through
 * FRAGMENT_MARK. It falls back to a NetErrorFragment with the caller's listener whenever the
 * network check fails as a page is created. The count given to the constructor is returned
 * unchanged.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.dy.game.fragment.MainLoadFragment;
import com.dy.game.fragment.NetErrorFragment;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;

public class MainloadFragmentAdapter extends FragmentStatePagerAdapter {
	private int count=0;
	private Context ctx;
	private View.OnClickListener onclick = null;
	private static final String TAG = "MainloadFragmentAdapter";
	public static String FRAGMENT_MARK="download_fragment_mark";

	/**
	 * The count stays 0, so the pager shows no pages.
	 */
	public MainloadFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public MainloadFragmentAdapter(FragmentManager fm, int count,Context ctx,View.OnClickListener onclick) {
		super(fm);
		this.count=count;
		this.ctx=ctx;
		this.onclick=onclick;
	}

	@Override
	public Fragment getItem(int position) {
		Logger.msg(TAG, "getItem_____:"+position);
		// The bundle is built first but used only when the device is online.
		Bundle bundle_mark=new Bundle();
		bundle_mark.putInt(FRAGMENT_MARK, position);
		MainLoadFragment fragment=null;
		if(NetworkImpl.isNetWorkConneted(ctx)){
			fragment=new MainLoadFragment();
			fragment.setArguments(bundle_mark);
		}else{
			return new NetErrorFragment(onclick);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

}
