/*
 * Shows up to four screenshots, passed as the extras jietu1 to jietu4, in a swipeable pager with
 * dot indicators, and closes when an image is tapped. onCreate builds an ImgAdapter that creates
 * every ImageView up front and starts loading each bitmap through ImageCache. onStart then jumps
 * to the "position" extra and highlights its dot, and every later page change re-highlights
 * through dot_init.
 */
package com.dy.game.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.game.util.DimensionUtil;
import com.dy.game.util.ImageCache;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;

public class ImageDialogActivity extends Activity{
	protected static final String TAG = "ImageDialogActivity";
	private ViewPager vp_img;
	private String[] imgs;
	private LinearLayout ll_circle_mark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttw_game_detailimg_dialog);
		// Always four slots; an absent extra leaves null in its slot, and that value is still
		// handed to ImageCache.
		imgs = new String[]{getIntent().getStringExtra("jietu1"),getIntent().getStringExtra("jietu2"),getIntent().getStringExtra("jietu3"),getIntent().getStringExtra("jietu4")};
		vp_img = (ViewPager) findViewById(R.id.vp_detail_img);
		ll_circle_mark = (LinearLayout) findViewById(R.id.ll_circles);
		vp_img.setAdapter(new ImgAdapter(imgs));
		// 10 dp, converted to pixels for this screen, separates neighbouring pages.
		vp_img.setPageMargin(DimensionUtil.dip2px(this, 10));
		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {   
            @Override 
            public void onPageScrolled(int arg0, float arg1, int arg2) { 
                      
            }   
            @Override 
            public void onPageSelected(int position) { 
                dot_init(position);
            }   
            @Override
            public void onPageScrollStateChanged(int arg0) { 
                 
            } 
        });   
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning here jumps back to the position extra (default 0)
		// rather than the last page viewed.
		int position = getIntent().getIntExtra("position",0);
		vp_img.setCurrentItem(position);
		dot_init(position);
	}      
	private void dot_init(int position){
		// The dots are the existing children of ll_circles, so their count comes from the layout,
		// not from imgs; the child at index position turns white and the rest gray.
		for(int i=0;i<ll_circle_mark.getChildCount();i++){
			int circle;
			if(i==position){
				circle = R.drawable.ttw_white_circle;
			}else{
				circle = R.drawable.ttw_gray_circle;
			}
			ll_circle_mark.getChildAt(i).setBackgroundResource(circle);
		}
	}
	class ImgAdapter extends PagerAdapter{
		private List<ImageView> imgs = null;
		public ImgAdapter(String[] urls){
			imgs = new ArrayList<ImageView>();
			for(int i=0;i<urls.length;i++){
				// Each view is kept in the list for the adapter's life: instantiateItem re-adds
				// the same view and destroyItem removes it, so paging creates no new views.
				final ImageView iv = new ImageView(ImageDialogActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageCache.getBitmap(urls[i], ImageDialogActivity.this, new ImageCache.ImageCallBack() {
					public void LoadImageFromIntenet(Bitmap bm) {
						// The network callback replaces the image only when a bitmap arrived,
						// while LoadImageBefore sets whatever it is given.
						if(bm!=null)
							iv.setImageBitmap(bm);

					}
					public void LoadImageBefore(Bitmap bm) {
						iv.setImageBitmap(bm);
					}

				});
				imgs.add(iv);
			}
			
		}
		public int getCount() {
			return imgs.size();
		}
		public boolean isViewFromObject(View view, Object object) {
			// An identity check suffices because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imgs.get(position));
		}
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imgs.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageDialogActivity.this.finish();
				}
			});
			container.addView(view);
			return imgs.get(position);
		}   
	}
}
