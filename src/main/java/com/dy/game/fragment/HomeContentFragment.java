/*
 * Builds a tabbed pager with one text tab per title from tabs(), a ViewPager fed by newAdapter(),
 * and green highlighting that follows the current page. A tab click moves the pager to the index
 * stored in the tab's tag, and a page change recolours the tabs, so the number of titles must
 * match the adapter's page count. Subclasses change only these two hooks. The inflated view is
 * kept and handed back on later calls, and the onclick listener lets a page rebuild the adapter
 * after a network error.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.game.adapter.HomeFragmentAdapter;
import com.ym.game.R;

/*
 * 首页：推荐、单机、网游三页，点选标签切换页面
 */
public class HomeContentFragment extends BaseFragment {
	private Context ctx;
	private ViewPager vp_content;
	private LinearLayout ll_tabs;
	/**
	 * Null until the first initView call; afterwards the same view, with its pager and pages, is
	 * returned each time.
	 */
	private View view;

	/**
	 * Tab titles in page order; each title's index becomes its tab's tag and its page number.
	 */
	protected String[] tabs() {
		return new String[] { "推荐", "单机", "网游" };
	}

	/**
	 * Three pages, matching the three titles; onclick is passed on so a page can trigger the
	 * reload.
	 */
	protected PagerAdapter newAdapter(FragmentManager fm, Context ctx, View.OnClickListener onclick) {
		return new HomeFragmentAdapter(fm, 3, ctx, onclick);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		// 再次显示时复用已有布局：页面仍在原来的 ViewPager 里
		if (view != null) {
			// A view can have only one parent, so it is taken out of the old container before
			// being returned to be attached again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		ctx = getActivity().getApplicationContext();
		view = inflater.inflate(R.layout.ttw_tab_pager, null);
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		ll_tabs = (LinearLayout) view.findViewById(R.id.ll_tabs);
		String[] titles = tabs();
		for (int i = 0; i < titles.length; i++) {
			// Inflated against ll_tabs so it gets that layout's params, but it is not attached
			// until addView below.
			TextView tab = (TextView) inflater.inflate(R.layout.ttw_tab, ll_tabs, false);
			tab.setText(titles[i]);
			tab.setTag(i);
			// The fragment itself is the listener; onClick reads the tag set just above.
			tab.setOnClickListener(this);
			ll_tabs.addView(tab);
		}
		vp_content.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highlight(position);
			}
		});
		vp_content.setAdapter(newAdapter(getActivity().getSupportFragmentManager(), ctx, onclick));
		// Setting the adapter does not report the first page through onPageSelected, so page 0 is
		// highlighted by hand.
		highlight(0);
		return view;
	}

	/**
	 * Colours every tab gray except the one at position; a position past the tab count leaves all
	 * of them gray.
	 */
	private void highlight(int position) {
		for (int i = 0; i < ll_tabs.getChildCount(); i++) {
			((TextView) ll_tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.greens : R.color.gray));
		}
	}

	/** 网络异常之后重新加载 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the retry button reacts: a fresh adapter reloads the pages, and the saved index
			// puts the user back on the page they were on.
			if (v.getId() == R.id.btn_sure) {
				int current = vp_content.getCurrentItem();
				vp_content.setAdapter(newAdapter(getActivity().getSupportFragmentManager(), ctx, onclick));
				vp_content.setCurrentItem(current);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Tags hold the tab index set in initView, so the cast holds for tab views; any other view
		// sent here needs an Integer tag too.
		vp_content.setCurrentItem((Integer) v.getTag());
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}
}
