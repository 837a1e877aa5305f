/*
 * Shows the games of one category in two swipeable pages, hot and new, with a sliding indicator
 * under the tabs and the selected tab colored green. onCreate injects the views, titles the screen
 * from the "typename" extra, and builds the fragments before the adapter that takes them. Tab
 * clicks set the pager page, and the page listener slides the indicator from preIndex * one to
 * position * one, recolors the tabs and records the page in preIndex. onStart uses preIndex to put
 * the indicator back under the shown page.
 */
package com.dy.game.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.game.adapter.HomeSortFragmentAdapter;
import com.dy.game.fragment.SortResultFragment;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.DimensionUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

/** 分类下的游戏列表，分热门和最新两页 **/
public class HomeSortListActivity extends BaseActivity {

	private static final String TAG = HomeSortListActivity.class.getSimpleName();

	// 返回的imgveiw
	@ViewInject(R.id.iv_back_icon)
	private ImageView iv_back_icon;

	@ViewInject(R.id.tv_sort_hot)
	private TextView tv_sort_hot;

	@ViewInject(R.id.tv_sort_new)
	private TextView tv_sort_new;

	@ViewInject(R.id.tv_game_name)
	private TextView tv_game_name;

	@ViewInject(R.id.vp_content)
	private ViewPager vp_content;

	@ViewInject(R.id.v_slider)
	private View v_slider;

	/**
	 * Half the horizontal gap between a tab's width and the slider's measured width.
	 */
	private int offset = 0;

	/**
	 * Distance the slider moves per page: offset * 2 plus the slider width, one tab wide.
	 */
	private int one = 0;

	/**
	 * Page currently shown; it starts at 0 and is updated on each page selection.
	 */
	int preIndex = 0;

	private static final int count = 2;

	private List<Fragment> fragments;

	private HomeSortFragmentAdapter hsfragmentAdapter;

	private VpPageChangeListener vpPageChangeListener;

	private TabOnclickListener tabonclickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttw_home_sort_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewUtils.inject(this);
		// The title arrives as a Serializable extra and is cast to String.
		String typename = (String) getIntent().getSerializableExtra("typename");
		tv_game_name.setText(typename);
		initFragments();
		initUIAndListener();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {

	}

	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < count; i++) {
			// Page i gets SortResultFragment(i + 1), so the hot page is built with 1 and the new
			// page with 2.
			fragments.add(new SortResultFragment(i + 1));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Page 0 needs no restore because the slider already rests at position 0.
		if (preIndex != 0) {
			// 恢复动画
			TranslateAnimation ta = new TranslateAnimation(0, preIndex * one, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(250);
			v_slider.startAnimation(ta);
		}
	}

	private void initUIAndListener() {
		// Each tab is the screen width divided by count, and the slider is sized to one tab.
		v_slider.getLayoutParams().width = DimensionUtil.getWidth(this) / count;

		// 算出偏移量
		offset = (DimensionUtil.getWidth(this) / count - v_slider.getWidth()) / 2;

		hsfragmentAdapter = new HomeSortFragmentAdapter(getSupportFragmentManager(), fragments);
		vpPageChangeListener = new VpPageChangeListener();

		vp_content.setAdapter(hsfragmentAdapter);
		// Because offset uses integer division, one equals a tab width when that width minus the
		// slider width is even, e.g. on a 1080 screen one is 540.
		one = offset * 2 + v_slider.getWidth();
		vp_content.setOnPageChangeListener(vpPageChangeListener);

		tabonclickListener = new TabOnclickListener();
		tv_sort_hot.setOnClickListener(tabonclickListener);
		tv_sort_new.setOnClickListener(tabonclickListener);

	}

	private class TabOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sort_hot:
				vp_content.setCurrentItem(0);
				break;
			case R.id.tv_sort_new:
				vp_content.setCurrentItem(1);
				break;
			}
		}
	}

	/** 返回点击时调用 **/
	@OnClick({ R.id.iv_back_icon })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_icon:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		}
	}

	private class VpPageChangeListener implements ViewPager.OnPageChangeListener {

		private TranslateAnimation ta;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				// Selecting the first page hides the shared download badge held on MyApplication.
				MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
			}
			// 移动图片
			ta = new TranslateAnimation(preIndex * one, one * position, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(250);
			v_slider.startAnimation(ta);

			preIndex = position;

			// Both tabs are grayed first, so only the selected one ends green.
			initFontColor();
			switch (position) {
			case 0:
				tv_sort_hot.setTextColor(getResources().getColor(R.color.greens));
				break;
			case 1:
				tv_sort_new.setTextColor(getResources().getColor(R.color.greens));
				break;
			}
		}

		public void initFontColor() {
			tv_sort_hot.setTextColor(getResources().getColor(R.color.gray));
			tv_sort_new.setTextColor(getResources().getColor(R.color.gray));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
	}

}
