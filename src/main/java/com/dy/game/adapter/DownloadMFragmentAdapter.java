/*
 * Supplies the pages of a download pager. Each page is a DownloadFragment carrying its position
 * under FRAGMENT_MARK. When the network check fails as a page is created, a NetErrorFragment wired
 * to the caller's click listener is used instead. The page count is fixed at construction.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.dy.game.fragment.DownloadFragment;
import com.dy.game.fragment.NetErrorFragment;
import com.dy.game.util.NetworkImpl;

public class DownloadMFragmentAdapter extends FragmentStatePagerAdapter {
	private int count;
	private Context ctx;
	private View.OnClickListener onclick = null;
	private static final String TAG = "DownloadMFragmentAdapter";
	public static String FRAGMENT_MARK="download_fragment_mark";

	public DownloadMFragmentAdapter(FragmentManager fm, int count,Context ctx,View.OnClickListener onclick) {
		super(fm);
		this.count=count;
		this.ctx=ctx;
		this.onclick=onclick;
	}
	/**
	 * This constructor leaves ctx and onclick unset.
	 */
	public DownloadMFragmentAdapter(FragmentManager fm, int count) {
		super(fm);
		this.count=count;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle_mark=new Bundle();
		bundle_mark.putInt(FRAGMENT_MARK, position);
		DownloadFragment fragment=null;
		// The connection is checked for each page as it is created, so a page built while offline
		// stays an error page until the state adapter creates it again.
		if(NetworkImpl.isNetWorkConneted(ctx)){
			fragment=new DownloadFragment();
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
