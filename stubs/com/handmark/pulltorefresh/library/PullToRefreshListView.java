// Stand-in for Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh ListView whose first header row shows the refresh labels.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context) { super(context); }

	public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		lv.addHeaderView(getHeaderView(), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0) return true;
		View first = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) { getRefreshableView().setAdapter(adapter); }

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { getRefreshableView().setOnItemClickListener(listener); }

	/**
	 * This stub sets the listener straight on the inner ListView and replaces whatever was there.
	 * The library's adapter-view base instead registers itself as the list's scroll listener and
	 * forwards the events to the listener it keeps.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) { getRefreshableView().setOnScrollListener(listener); }
}
