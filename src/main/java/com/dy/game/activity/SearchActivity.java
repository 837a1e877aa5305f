/*
 * Runs a two-stage search on one ListView. Each edit of the box asks for matching names in the
 * background and shows them as plain rows. Tapping a name or pressing the search button fetches
 * full game entries and swaps in a MyListAdapter. The adapter type on the list tells the click
 * listener which stage it is in, and keyWords and gameItems hold the data behind each stage.
 */
package com.dy.game.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.game.adapter.MyListAdapter;
import com.dy.game.entity.GameItem;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: matching names while typing; the search button or a tapped name lists the games.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private ListView lv_search;
	private List<String> keyWords;
	private List<GameItem> gameItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity's onCreate calls initUI,
		// which looks up views in it.
		setContentView(R.layout.ttw_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.iv_back_icon).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A MyListAdapter means game results are showing, so the row opens that game's
				// detail screen with its id as a string. Otherwise the row is a suggestion and its
				// text is searched by name.
				if (parent.getAdapter() instanceof MyListAdapter) {
					Intent intent_detail = new Intent(SearchActivity.this, GameDetailActivity.class);
					intent_detail.putExtra("gamedetail_gameid", gameItems.get(position).gameid + "");
					startActivity(intent_detail);
				} else {
					search(keyWords.get(position));
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				final String key = s.toString().trim();
				// Blank or all-space input starts no lookup and leaves the current list as it is.
				if (TextUtils.isEmpty(key)) {
					return;
				}
				new AsyncTask<Void, Void, List<String>>() {
					@Override
					protected List<String> doInBackground(Void... params) {
						return GetDataImpl.getInstance(getApplication()).searchgetKeyGame(key);
					}

					@Override
					protected void onPostExecute(List<String> result) {
						// Lookups may finish out of order when typing fast. Only the result for
						// the text still in the box is shown, so an older answer cannot overwrite
						// a newer one.
						if (key.equals(et_search.getText().toString().trim())) {
							keyWords = result == null ? new ArrayList<String>() : result;
							lv_search.setAdapter(new ArrayAdapter<String>(SearchActivity.this,
									android.R.layout.simple_list_item_1, keyWords));
						}
					}
				}.execute();
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void search(final String name) {
		new AsyncTask<Void, Void, List<GameItem>>() {
			@Override
			protected List<GameItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(getApplication()).searchFindGameItem(name);
			}

			@Override
			protected void onPostExecute(List<GameItem> result) {
				// A null result only shows a toast and keeps whatever list was showing.
				if (result == null) {
					Toast.makeText(getApplication(), "没有找到相关游戏", Toast.LENGTH_SHORT).show();
					return;
				}
				gameItems = result;
				lv_search.setAdapter(new MyListAdapter(gameItems, SearchActivity.this));
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_icon) {
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			return;
		}
		String name = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getApplication(), "请输入游戏名称", Toast.LENGTH_SHORT).show();
		} else {
			search(name);
		}
	}
}
