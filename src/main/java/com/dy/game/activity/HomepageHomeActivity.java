/*
 * Shows column 0's games in a paged list. onCreate wires the back, item and scroll listeners and
 * requests page 1, and loadPage fetches later pages off the main thread. page, isLoading and
 * isInLast are shared by the scroll listener and the task, so only one request runs at a time and
 * none starts after the last page.
 */
package com.dy.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.game.adapter.MyListAdapter;
import com.dy.game.entity.GameItem;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The games of column 0, one more page each time the list comes to rest on its last row.
 */
public class HomepageHomeActivity extends Activity {
	private final int lanmu = 0;
	/**
	 * 1-based; advanced only after a page arrives.
	 */
	private int page = 1;
	private boolean isInLast = false;
	private boolean isLoading = false;
	private final List<GameItem> gis = new ArrayList<GameItem>();
	private MyListAdapter mla;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage_home);
		findViewById(R.id.home_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.lv_home);
		mla = new MyListAdapter(gis, getApplicationContext());
		lv.setAdapter(mla);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent_detail = new Intent(HomepageHomeActivity.this, GameDetailActivity.class);
				intent_detail.putExtra("gamedetail_gameid", gis.get(position).gameid + "");
				startActivity(intent_detail);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible, e.g. position 7 of 8 rows.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					loadPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		loadPage();
	}

	/** the next page of eight; a short page is the last */
	private void loadPage() {
		// Stops duplicate requests while one is in flight, and stops paging past the end.
		if (isInLast || isLoading) {
			return;
		}
		isLoading = true;
		new AsyncTask<Void, Void, List<GameItem>>() {
			@Override
			protected List<GameItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(getApplicationContext()).getGameItems(lanmu, page);
			}

			@Override
			protected void onPostExecute(List<GameItem> result) {
				isLoading = false;
				// A page with fewer than eight games, e.g. five, or a null result ends paging. A
				// full page of eight keeps it open and moves page from 1 to 2.
				isInLast = result == null || result.size() < 8;
				if (result != null) {
					page++;
					mla.setList(result);
				}
			}
		}.execute();
	}
}
