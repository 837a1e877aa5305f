/*
 * Hosts ScoreStoreContentFragment in the fl_way container under a title-less window whose way_back
 * view closes the screen.
 */
package com.dy.game.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.dy.game.fragment.ScoreStoreContentFragment;
import com.ym.game.R;

/**
 * 活动：积分商城和赚积分任务
 */
public class HomepageWayActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage_way);
		findViewById(R.id.way_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_way, new ScoreStoreContentFragment()).commit();
	}
}
