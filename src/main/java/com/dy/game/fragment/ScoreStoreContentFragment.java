/*
 * Builds a two-tab score-store screen around a `ViewPager`. Its pages come from
 * `ScoreStoreFragmentAdapter`. Tapping a tab label jumps to that page. A slider under the tabs
 * follows the scroll, and the selected tab turns orange. The inflated view is kept in a field, so
 * the layout and adapter are built once and reused on later `onCreateView` calls. The `onclick`
 * listener handles `btn_sure` by rebuilding the adapter and going back to `preIndex`, the last
 * selected page.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.game.adapter.ScoreStoreFragmentAdapter;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.DimensionUtil;
import com.dy.game.util.Logger;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能：积分商店内容界面
 */
public class ScoreStoreContentFragment extends BaseFragment {

	/**
	 * Number of tabs and pages. The screen width is split among them, so a 720 px screen gives a
	 * 360 px slider.
	 */
	private static final int count = 2;
	private int offset = 0;
	private View view;
	
	private Context ctx;
	private TextView tv_sort_new, tv_sort_hot;
	private View v_slider;
	private ViewPager vp_content;
	private List<Fragment> fragments;
	private ScoreStoreFragmentAdapter scoreStoreAdapter;
	private VpPageChangeListener vpPageChangeListener;
	private TabOnclickListener tabonclickListener;
	private static final String TAG = "ScoreSortFragment";
	private int one = 0;
	int preIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// On later calls the stored view is returned instead of inflating again, so the pager
		// keeps its adapter and current page.
		if(view == null){
			view = inflater.inflate(R.layout.ttw_home_scorestore_list, null);
			initUIAndListener(view);
		}else{
			// 复用已有布局前先从旧父容器中移除
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				// A view that still has a parent cannot be added to a new one, so the old parent
				// is cleared first.
				parent.removeAllViews();
			}
		}
		return view;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Logger.msg(TAG, "____________________:onResume()");
		// Hides the static download-count badge while this screen is showing.
		MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
	}
	
	private void initUIAndListener(View view) {
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		v_slider = view.findViewById(R.id.v_slider);
		tv_sort_hot = (TextView)view.findViewById(R.id.tv_sort_hot);
		tv_sort_new = (TextView)view.findViewById(R.id.tv_sort_new);
		v_slider.getLayoutParams().width = DimensionUtil.getWidth(getActivity()) / count;
		// Half of the space left in one tab's share after the slider's measured width. With a 360
		// px share and a 200 px slider, this gives (360-200)/2 = 80.
		offset = (DimensionUtil.getWidth(getActivity())/count - v_slider.getWidth())/2;
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < count; i++) {
			fragments.add(new ScoreStoreFragment());
		}
		// The adapter is built on the activity's fragment manager with the tab count and the retry
		// listener `onclick`.
		scoreStoreAdapter = new ScoreStoreFragmentAdapter(getActivity().getSupportFragmentManager(), ctx, count,onclick);
		vpPageChangeListener = new VpPageChangeListener();
		vp_content.setAdapter(scoreStoreAdapter);
		// `one` is two offsets plus the slider width. In the example above, 80*2+200 = 360, the
		// width of one tab.
		one = offset * 2 + v_slider.getWidth();
		vp_content.setOnPageChangeListener(vpPageChangeListener);
		tabonclickListener = new TabOnclickListener();
		tv_sort_new.setOnClickListener(tabonclickListener);
		tv_sort_hot.setOnClickListener(tabonclickListener);
	}
	
	private class TabOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sort_hot:
				// The hot tab maps to page 0 and the new tab to page 1. `onPageSelected` then
				// recolours the labels.
				vp_content.setCurrentItem(0);
				break;
			case R.id.tv_sort_new:
				vp_content.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}
	
	public View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				Logger.msg(TAG, "点击回调...");
				//网络异常之后重新加载
				scoreStoreAdapter = null ;
				// A fresh adapter replaces the old one so every page is created again after a
				// network failure.
				scoreStoreAdapter = new ScoreStoreFragmentAdapter(getActivity().getSupportFragmentManager(), ctx, count,onclick);
				vp_content.setAdapter(scoreStoreAdapter);
				// Goes back to the page that was selected before the retry, as recorded in
				// `onPageSelected`.
				vp_content.setCurrentItem(preIndex);
				break;
			default:
				break;
			}
		}
	};
	
	private class VpPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positonoffset, int arg2) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_slider
					.getLayoutParams();
			// The left margin is the slider width times the page index, plus the slider width
			// times the scroll fraction. With a 360 px slider halfway from page 0 this gives 0+180
			// = 180, and settled on page 1 it gives 360.
			params.leftMargin = (int) (v_slider.getWidth() * position + params.width
					* positonoffset);
			v_slider.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 hides the download badge again, as `onResume` does.
			if(position==0){
				MyApplication.tv_download_count.setVisibility(View.INVISIBLE);
			}
			// Records the selected page so the retry handler can return to it.
			preIndex = position;
			// Both labels go gray first, so only the one chosen below ends up orange.
			initFontColor();
			switch (position) {
			case 0:
				 tv_sort_hot.setTextColor(getResources().getColor(R.color.orange));
				break;
			case 1:
				tv_sort_new.setTextColor(getResources().getColor(R.color.orange));
				break;	
			default:
				break;
			}
		}
		
		public void initFontColor(){
			 tv_sort_hot.setTextColor(getResources().getColor(R.color.gray));
			 tv_sort_new.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * This `BaseFragment` hook returns null, and `initData` below does nothing. The layout is
	 * built in this class's own `onCreateView`.
	 */
	@Override
	protected View initView(LayoutInflater inflater) {
		return null;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}
	
}
