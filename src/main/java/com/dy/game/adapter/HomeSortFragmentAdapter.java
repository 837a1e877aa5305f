package com.dy.game.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Serves a caller-supplied list of fragments. FragmentPagerAdapter keeps created instances in the
 * FragmentManager.
 */
public class HomeSortFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> sort_fragments;
	private Context ctx;
	private View.OnClickListener onclick=null;
	public HomeSortFragmentAdapter(FragmentManager fm,List<Fragment> sort_fragments) {
		super(fm);
		this.sort_fragments=sort_fragments;
	}
	public HomeSortFragmentAdapter(Context ctx,View.OnClickListener onclick,FragmentManager fm,List<Fragment> sort_fragments){
		super(fm);
		this.sort_fragments=sort_fragments;
		this.ctx=ctx;
		this.onclick=onclick;
	}

	@Override
	public Fragment getItem(int position) {
		return sort_fragments.get(position) ;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, but getItem does not check for null.
		return sort_fragments==null?0:sort_fragments.size();
	}
	/**
	 * 列表重置
	 * @param sort_fFragments
	 */
	public void reSetFragments(List<Fragment> sort_fFragments){
		// Empties the old list in place, so the list the caller passed in earlier is emptied too,
		// unless it is the new list itself. This does not call notifyDataSetChanged.
		if (this.sort_fragments != sort_fFragments) {
			this.sort_fragments.clear();
		}
		this.sort_fragments=null;
		this.sort_fragments=sort_fFragments;
	}

}
