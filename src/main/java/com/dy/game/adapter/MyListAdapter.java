/*
 * Binds GameItem entries to home-list rows, showing icon, name, a type/download-count/size line
 * and a description, with views reused through ViewHolder_gameitem. The owner calls setIsScroll
 * while the list scrolls; this decides whether getView checks installation state or defers it to
 * the click. setList appends to the existing list and refreshes. The download button keeps the
 * game's URL in its default tag and the open/download state under the R.string.iv_open key. Its
 * click handler reads that state and either queues "<name>.apk" through the DownloadService
 * manager or launches the installed package.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.game.entity.GameItem;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.Util;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.sample.download.DownloadService;
import com.ym.game.R;

import java.util.List;

public class MyListAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<GameItem> gis;
	private boolean isLvScroll = false;
	private Context ctx;
	protected static final String TAG = "MyListAdapter";

	public MyListAdapter(List<GameItem> obj, Context ctx) {
		super();
		gis = obj;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return gis == null ? 0 : gis.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard; getCount reports zero for a null list, so this is not reached
		// then.
		return gis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ttw_home_listitem, null);
			ViewHolder_gameitem vh = new ViewHolder_gameitem();
			vh.tv_download = (TextView) convertView
					.findViewById(R.id.tv_download);
			vh.iv_game_icon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			vh.item = (LinearLayout) convertView
					.findViewById(R.id.listitem_game);
			vh.tv_count_size = (TextView) convertView
					.findViewById(R.id.tv_count_size);
			vh.tv_game_desc = (TextView) convertView
					.findViewById(R.id.tv_game_desc);

			convertView.setTag(vh);
		}
		final ViewHolder_gameitem vh = (ViewHolder_gameitem) convertView.getTag();
		final GameItem gi = gis.get(position);
		vh.iv_game_icon.setTag(gi.image);
		// The launcher icon is shown first, so a recycled row never keeps the previous game's icon
		// while the new one loads; the icon is decoded on every bind.
		vh.iv_game_icon.setImageBitmap(BitmapFactory.decodeResource(ctx
				.getResources(), R.drawable.ic_launcher));
		ImageCache.getBitmap(gi.image, ctx, new ImageCache.ImageCallBack() {

			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if (bm != null) {
					// Compares the view's current tag with this request's URL, so a late result
					// for a row that has since been rebound is dropped.
					if (vh.iv_game_icon.getTag().toString().equals(gi.image)) {
						vh.iv_game_icon.setImageBitmap(bm);
					}
				}
			}

			@Override
			public void LoadImageBefore(Bitmap bm) {
				vh.iv_game_icon.setImageBitmap(bm);
			}
		});

		// For example, type "RPG", count 120 and a null size produce "RPG | 120次下载 | 未知".
		vh.tv_count_size.setText(gi.type + " | " + gi.count + "次下载 | "
				+ (gi.size == null ? "未知" : gi.size));
		vh.tv_game_name.setText(gi.name);
		// The keyed tag set below uses a separate slot, so the URL here and the open/download
		// state do not overwrite each other; a keyed tag needs a resource id, which
		// R.string.iv_open is.
		vh.tv_download.setTag(gi.androidurl);
		vh.tv_game_desc.setText(gi.desc);
		// While the list scrolls the installed-package lookup is skipped and the state tag is
		// cleared, so a recycled view keeps no other game's state; a tap then looks it up.
		if (!isLvScroll) {
			if (Util.isInstall(ctx, gi.baoming)) {
				vh.tv_download.setTag(R.string.iv_open, "open");
			} else
				vh.tv_download.setTag(R.string.iv_open, "download");
		} else
			vh.tv_download.setTag(R.string.iv_open, null);
		vh.tv_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 该views的url 是TextView 的 Tag 每个TextView的Tag 都是该item的url

				Object state = v.getTag(R.string.iv_open);
				// A null state means the row was bound during a scroll, so installation is checked
				// now; otherwise only "download" triggers a download and "open" launches the game.
				if (state == null ? !Util.isInstall(ctx, gis.get(position).baoming)
						: state.equals("download")) { // 下载
					GameItem gi = gis.get(position);
					System.out.println("下载的路劲啊" + gi.androidurl);
					Logger.msg(TAG, "下载地址："
							+ gis.get(position).androidurl);
					Logger.msg(TAG, "下载存放路径："
							+ MyApplication.apkdownload_path + gi.name + ".apk");
					try {
						// The target path is apkdownload_path plus the name plus ".apk"; only
						// DbException is caught here and printed.
						DownloadService.getDownloadManager(ctx)
								.addNewDownload(gi.gameid,gi.androidurl, gi.name,
										MyApplication.apkdownload_path
												+ gi.name + ".apk", true, true,
										gi.image,gi.baoming,null);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else { // 打开
					try {
						Intent intent = ctx.getPackageManager()
								.getLaunchIntentForPackage(gis.get(position).baoming);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					} catch (NullPointerException e) {
						// no launch intent: the game is gone, refresh the list
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		convertView.setTag(vh);
		return convertView;
	}

	private static class ViewHolder_gameitem {
		ImageView iv_game_icon;
		TextView tv_game_name;
		LinearLayout item;
		TextView tv_download;
		TextView rebate_rate;
		TextView tv_count_size;
		TextView tv_game_desc;
	}

	/**
	 * This only affects rows bound after the call; visible rows keep their state tag until they
	 * are rebound.
	 */
	public void setIsScroll(boolean flag) {
		this.isLvScroll = flag;
	}

	/**
	 * Appends each element to gis instead of replacing it, then refreshes once; a null argument
	 * changes nothing and triggers no refresh. gis must be non-null and accept add.
	 */
	public void setList(List<GameItem> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				gis.add(list.get(i));
			}
			this.notifyDataSetChanged();
		}
	}
}
