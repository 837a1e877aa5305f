/*
 * Lists game items for lanmu 2 from GetDataImpl and appends further pages as the list is scrolled
 * to its end. A background task in onCreate loads page 1 twice: into gis, which backs the adapter,
 * and into gi_onlines, which always receives the newest fetched page. When scrolling stops on the
 * last row, the size of gi_onlines decides whether to request the next page; its rows are then
 * added to gis on the main thread and the adapter is notified. A row tap opens GameDetailActivity
 * with that item's game id.
 */
package com.dy.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.game.adapter.MyListAdapter;
import com.dy.game.entity.GameItem;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.Logger;
import com.ym.game.R;

import java.util.List;

public class HomepageWebGameActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "HomepageWebGameActivity";
	Context ctx;
	/**
	 * Holds only the most recent page; its size, not the size of gis, drives the paging decision.
	 */
	private List<GameItem> gi_onlines;
	public List<GameItem> gis;
	private ListView lv;
	private MyListAdapter mla_online;
	private int lanmu = 2;
	/**
	 * Page last requested; incremented in the background just before each load-more request, so
	 * the first extra request is for page 2.
	 */
	private int page = 1;
	private boolean isScrollOnBottom = false;
	/**
	 * Becomes true when paging should end and is never reset here.
	 */
	private boolean isInLast = false;
	private ImageView imageview;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage_webview);
		lv = (ListView) findViewById(R.id.lv_web);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onitemclick(position,gi_onlines,false);
			}
		});
		inintView();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requires both an idle scroll state and the last row being visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!HomepageWebGameActivity.this.isInLast) {
						// Fewer than 8 items means no more pages: 3 items gives 3 % 8 = 3 and sets
						// the flag, while 8 or 16 items give 0 and another page is fetched. Zero
						// items also gives 0 and does not stop paging.
						if (gi_onlines.size() % 8 != 0) {
							HomepageWebGameActivity.this.isInLast = true;
						}
					}
					if (!HomepageWebGameActivity.this.isInLast) {
						new AsyncTask<Void, Void, List<GameItem>>() {
							@Override
							protected List<GameItem> doInBackground(Void... params) {
								page++;
								gi_onlines = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);
								// A null page ends paging for later scrolls.
								if (gi_onlines == null) {
									isInLast = true;
								}
								System.out.println(gis.get(0) == null);
								return gi_onlines;
							}

							@Override
							protected void onPostExecute(List<GameItem> result) {
								// The page joins gis on the main thread, where the adapter is told.
								if (result != null) {
									// Rows are copied one by one into gis, the list the adapter
									// was built on, so the adapter sees them after the notify
									// below.
									for (int i = 0; i < result.size(); i++) {
										gis.add(result.get(i));
									}
								}
								mla_online.notifyDataSetChanged();
							}
						}.execute();
					}
					// This notify runs immediately, before the new page is back; the page shows up
					// through the notify in onPostExecute.
					mla_online.notifyDataSetChanged();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// page is still 1 at this point, so both calls fetch the first page.
				gis = GetDataImpl.getInstance(getApplicationContext()).getGameItems(lanmu, 1);
				gi_onlines = GetDataImpl.getInstance(ctx).getGameItems(lanmu, page);
				// a first page that is empty or missing leaves the list empty
				System.out.println(gis == null || gis.isEmpty() ? null : gis.get(0));
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Built only after the first fetch completes, on the main thread; mla_online stays
				// null before that.
				mla_online = new MyListAdapter(gis, getApplicationContext());
				lv.setAdapter(mla_online);
				super.onPostExecute(result);
			}
		}.execute();
	}
	 /**
	 * 列表项点击事件
	 * @param position
	 * @param gi
	 * @param isHot
	 */
	protected void onitemclick(int position,List<GameItem> gi,boolean isHot) {
		GameItem item = null;	
		try {
			switch (lanmu) {
				case 2:
					// Looks up the tapped row through the adapter, so the position refers to the
					// full list gis.
					item = (GameItem) mla_online.getItem(position);
					break;
				default:
					break;
			}
			Logger.msg(TAG, item.gameid + "____");
			// Game id 0 shows a maintenance toast; any other id starts the detail screen with the
			// id as a string under gamedetail_gameid.
			if (item.gameid == 0) {
				Toast.makeText(this, "抱歉！该游戏正在维护", Toast.LENGTH_SHORT).show();
			} else {
				Logger.msg(TAG, "onitemclick:");
				Intent intent_detail = new Intent(this,GameDetailActivity.class);
				intent_detail.putExtra("gamedetail_gameid",item.gameid+"");
				intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_detail); 
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}		
	}
	private void inintView() {
		// The back image finishes the activity.
		imageview=(ImageView) findViewById(R.id.homapage_web);
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		finish();
		
	}
}
