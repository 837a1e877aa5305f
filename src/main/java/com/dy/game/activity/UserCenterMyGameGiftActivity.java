/*
 * Lists the logged-in user's gift codes. initUI binds the loading views that BaseActivity
 * switches. initData shows the spinner, fetches the user's gift items in the background, then
 * hides the spinner and builds two-line rows of title and code.
 */
package com.dy.game.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.GameGiftItem;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包记录: the gift codes the user holds.
 */
public class UserCenterMyGameGiftActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_mygift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, since initUI and initData run inside it and need these views.
		setContentView(R.layout.ttw_usercenter_mygift);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_nav).setOnClickListener(this);
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		lv_mygift = (ListView) findViewById(R.id.lv_mygift);
	}

	@Override
	protected void initData() {
		showloadding();
		new AsyncTask<Void, Void, List<GameGiftItem>>() {
			@Override
			protected List<GameGiftItem> doInBackground(Void... params) {
				// Reads UserInfoService.userinfo, so this screen expects a logged-in user.
				return GetDataImpl.getInstance(getApplication()).getGameGiftItems(UserInfoService.userinfo.username);
			}

			@Override
			protected void onPostExecute(List<GameGiftItem> result) {
				dismissloadding();
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				if (result != null) {
					for (GameGiftItem item : result) {
						// Items whose usercode is "0" are left out. The rest show the title in 《》
						// on the first line and the labelled code on the second. A null or empty
						// result gives an empty list.
						if (!"0".equals(item.usercode)) {
							Map<String, String> row = new HashMap<String, String>();
							row.put("title", "《" + item.title + "》");
							row.put("code", "礼包码：" + item.usercode);
							rows.add(row);
						}
					}
				}
				lv_mygift.setAdapter(new SimpleAdapter(UserCenterMyGameGiftActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "title", "code" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// rl_nav is the only view given this listener, so any click closes the screen.
		finish();
	}
}
