/*
 * Hosts two SortResultFragment pages in a ViewPager under two tab labels, with a slider view under
 * the tabs that animates to the selected one. onCreate sets the title from the "typename" extra,
 * then builds the fragments and wires the adapter, tabs and page listener, where the slider step
 * one is computed before any animation uses it. Tapping a tab selects its page; the page listener
 * then moves the slider, recolors the labels and records the index in preIndex, which onStart
 * reads to put the slider back.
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

public class HomepagerHelpActivity extends BaseActivity {
	private static final String TAG = "HomeSortListActivity";
	@ViewInject(R.id.tv_sort_hot)
	private TextView tv_sort_hot;
	@ViewInject(R.id.tv_sort_new)
	private TextView tv_sort_new;
	@ViewInject(R.id.iv_back_icon)
	private ImageView iv_back_icon;	
	@ViewInject(R.id.v_slider)
	private View v_slider;
	@ViewInject(R.id.vp_content)
	private ViewPager vp_content;

	private List<Fragment> fragments;
	private HomeSortFragmentAdapter hsfragmentAdapter;
	private TabOnclickListener tabonclickListener;
	private VpPageChangeListener vpPageChangeListener;
	@ViewInject(R.id.tv_game_name)
	private TextView tv_game_name;
	// 总共两页
	private static final int count = 2;

	// 滑块位移的offset(第一个滑块距离最左边的距离)
	private int offset = 0;
	// 滑块的位移距离
	private int one = 0;

	/**
	 * Index of the page last selected; the slider animation starts from it and onStart replays it.
	 */
	int preIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 软键盘弹出时不调整窗口布局
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		
		setContentView(R.layout.ttw_home_sort_list);
		
		// Fills the @ViewInject fields and binds the @OnClick method, so it must run after
		// setContentView and before any of those fields is used.
		ViewUtils.inject(this);//自动加载视图或者自动取视图
	    
		String typename = (String)getIntent().getSerializableExtra("typename");
		tv_game_name.setText(typename);
		
		initFragments();
		initUIAndListener();
	}

	/**
	 * 初始化各个页面
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < count; i++) {			
			// Fragments receive 1 and 2, while the pager indexes them 0 and 1.
			fragments.add(new SortResultFragment(i+1));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Page 0 needs no move since the slider rests at 0; otherwise it is moved again to
		// preIndex * one, for example 1 * 540 = 540 pixels for page 1, and setFillAfter keeps it
		// there.
		if (preIndex != 0) {
			// 改变位置
			TranslateAnimation ta = new TranslateAnimation(0, preIndex * one, 0,
					0);
			ta.setFillAfter(true);
			ta.setDuration(250);
			v_slider.startAnimation(ta);
		}
	}

	protected void initUI() {

	}

	protected void initData() {

	}

	private void initUIAndListener() {
		// 设置显示所需的的滑块宽度(1/2)
		v_slider.getLayoutParams().width = DimensionUtil.getWidth(this) / count;
		// Centers the slider in its half of the screen: with a 1080-pixel screen the half is 540,
		// and a 300-pixel slider gives (540 - 300) / 2 = 120.
		offset = (DimensionUtil.getWidth(this) / count - v_slider.getWidth()) / 2;

		// 初始化适配器
		hsfragmentAdapter = new HomeSortFragmentAdapter(
				getSupportFragmentManager(), fragments);
		vpPageChangeListener = new VpPageChangeListener();

		// 设置适配器
		vp_content.setAdapter(hsfragmentAdapter);

		// Distance between the same point on adjacent tabs: with the numbers above, 2 * 120 + 300
		// = 540, half the screen.
		one = offset * 2 + v_slider.getWidth(); // 计算偏移量

		// 设置监听事件
		vp_content.setOnPageChangeListener(vpPageChangeListener);
		tabonclickListener = new TabOnclickListener();

		tv_sort_hot.setOnClickListener(tabonclickListener);
		tv_sort_new.setOnClickListener(tabonclickListener);

	}

	@OnClick(R.id.iv_back_icon)
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_back_icon:
			finish();
			// Plays the back transition after closing, the same pair used by onBackPressed.
			overridePendingTransition(R.anim.act_back_out_in,
					R.anim.act_back_in_out);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 返回键监听
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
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
	private class VpPageChangeListener implements ViewPager.OnPageChangeListener {

		private TranslateAnimation ta;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			if(index==0){
				// Page 0 hides the shared download counter held in MyApplication; other pages
				// leave its visibility as it was.
				MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
			}
			// 移动滑块
			ta = new TranslateAnimation(preIndex * one, one * index, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(250);
			v_slider.startAnimation(ta);
			preIndex = index;

			// 字体颜色切换
			initFontColor();
			switch (index) {
			case 0:
				tv_sort_hot.setTextColor(getResources().getColor(
						R.color.greens));
				break;
			case 1:
				tv_sort_new.setTextColor(getResources().getColor(R.color.greens));
				break;
			}
		}

		// 初始化字体颜色
		public void initFontColor() {
			tv_sort_hot.setTextColor(getResources().getColor(R.color.gray));
			tv_sort_new.setTextColor(getResources().getColor(R.color.gray));
		}
	}
}
