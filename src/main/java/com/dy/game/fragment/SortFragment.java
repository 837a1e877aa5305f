/*
 * Shows game categories in a grid and opens a category's game list on a tap. initView wires the
 * grid and its click handler; initData fetches the categories in the background and, back on the
 * main thread, stores them and sets the adapter, which reads the same list. Each cell's icon is
 * drawn at once from the memory cache or a placeholder, then replaced when the background load
 * brings the image.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.game.activity.HomeSortListActivity;
import com.dy.game.entity.GameCategory;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.ym.game.R;

import java.util.List;

/*
 * 游戏分类，点选进入该分类的热门和最新列表
 */
public class SortFragment extends BaseFragment {
	private Context ctx;
	private GridView gv_sort;
	/**
	 * Null before the load ends or when it fails; the adapter then shows no cells, so no click can
	 * reach the handler.
	 */
	private List<GameCategory> categorys;

	@Override
	protected View initView(LayoutInflater inflater) {
		ctx = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.ttw_sort, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		gv_sort = (GridView) view.findViewById(R.id.gv_sort);
		gv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameCategory category = categorys.get(position);
				Intent intent = new Intent();
				// Sent under the key type, the key SortResultFragment reads from its activity's
				// intent, with 0 as default.
				intent.putExtra("type", category.typeid);
				intent.putExtra("typename", category.typename);
				intent.setClass(ctx, HomeSortListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		showloadding();
		new AsyncTask<Void, Void, List<GameCategory>>() {
			@Override
			protected List<GameCategory> doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).getGameCategorys();
			}

			@Override
			protected void onPostExecute(List<GameCategory> result) {
				dismissloadding();
				categorys = result;
				gv_sort.setAdapter(new CategoryAdapter());
			}
		}.execute();
	}

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categorys == null ? 0 : categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.ttw_sort_item, null);
			}
			// Final so the callbacks, which may run later, can reach this cell's image view.
			final ImageView iv = (ImageView) convertView.findViewById(R.id.iv_sort_icon);
			((TextView) convertView.findViewById(R.id.tv_sort_name)).setText(categorys.get(position).typename);
			// The callback is first given the cached image or a placeholder, then later, on the
			// main thread, the loaded one.
			ImageCache.getBitmap(categorys.get(position).image, ctx, new ImageCache.ImageCallBack() {
				@Override
				public void LoadImageFromIntenet(Bitmap bm) {
					// A failed load passes null, and the image set before stays.
					if (bm != null) {
						iv.setImageBitmap(bm);
					}
				}

				@Override
				public void LoadImageBefore(Bitmap bm) {
					iv.setImageBitmap(bm);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
	}
}
