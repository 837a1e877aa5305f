/*
 * Shows one category's games in pages of eight, loading the next page when the list comes to rest
 * with its last row visible. page, isLoading and isInLast keep one request in flight at a time and
 * stop paging after a short or failed page. Rows open the game's detail screen with the game id as
 * a string.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.game.activity.GameDetailActivity;
import com.dy.game.adapter.MyListAdapter;
import com.dy.game.entity.GameItem;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 分类游戏列表：1 热门，2 最新
 */
public class SortResultFragment extends BaseFragment {
	/**
	 * The sort order handed to getGameItems; fixed at construction.
	 */
	private final int orderby;
	private int typeid;
	/**
	 * Next page to ask for, counting from 1; it moves on only after a non-null reply.
	 */
	private int page = 1;
	private boolean isInLast = false;
	private boolean isLoading = false;
	private Context ctx;
	private final List<GameItem> gis = new ArrayList<GameItem>();
	private MyListAdapter mla;

	public SortResultFragment(int orderby) {
		this.orderby = orderby;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		ctx = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.ttw_sort_result, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		ListView lv = (ListView) view.findViewById(R.id.lv_sort_result);
		mla = new MyListAdapter(gis, ctx);
		lv.setAdapter(mla);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra("gamedetail_gameid", gis.get(position).gameid + "");
				startActivity(intent);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last visible position equals count minus one only when the bottom row is on
				// screen; with 8 rows that is position 7.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					loadPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Category id from the activity's intent, 0 when absent.
		typeid = getActivity().getIntent().getIntExtra("type", 0);
		showloadding();
		loadPage();
	}

	/** the next page of eight; a short page is the last */
	private void loadPage() {
		// A scroll while a page is loading, or after the last page, does nothing.
		if (isInLast || isLoading) {
			return;
		}
		isLoading = true;
		new AsyncTask<Void, Void, List<GameItem>>() {
			@Override
			protected List<GameItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).getGameItems(orderby, typeid, page);
			}

			@Override
			protected void onPostExecute(List<GameItem> result) {
				dismissloadding();
				isLoading = false;
				// A full page of eight means more may follow; for example 8 items keeps paging
				// open, while 5 items or a null reply ends it.
				isInLast = result == null || result.size() < 8;
				if (result != null) {
					page++;
					mla.setList(result);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
	}
}
