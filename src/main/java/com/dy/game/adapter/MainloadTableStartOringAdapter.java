/*
 * Fills a list with one row per GameMainload: icon, name, countdown, server name and start time,
 * plus a button labelled by whether the game's package is installed. Tapping the button either
 * queues a download through DownloadService into an apk path kept inside the download directory,
 * or launches the installed game. Row views are recycled through a ViewHold stored as the view's
 * tag. The icon's tag keeps late image callbacks from landing on a reused row.
 */
package com.dy.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.entity.GameMainload;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.Util;
import com.lidroid.xutils.sample.download.DownloadService;
import com.ym.game.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MainloadTableStartOringAdapter extends BaseAdapter {
	private static final String TAG = "MainloadTableStartOringAdapter";
	List<GameMainload> gms = null;
	LayoutInflater inflater;
	Context ctx;

	/**
	 * Stores nothing, so gms stays null and the list shows no rows.
	 */
	public MainloadTableStartOringAdapter(Map<String, List<GameMainload>> gameMap, Context applicationContext) {
	}

	public MainloadTableStartOringAdapter(LayoutInflater inflater, Context ctx, List<GameMainload> gms) {
		this.gms = gms;
		this.inflater = inflater;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return gms == null ? 0 : gms.size();
	}

	@Override
	public Object getItem(int position) {
		return gms == null ? 0 : gms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is given; its ViewHold is kept as the
		// tag so later binds skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ttw_mainloadtable_listitem, null);
			final ViewHold vh = new ViewHold();
			vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			vh.tv_counttime = (TextView) convertView.findViewById(R.id.tv_counttime);
			vh.tv_mainload_table = (TextView) convertView.findViewById(R.id.tv_mainload_table);
			vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			vh.tv_downloadOrOpen = (TextView) convertView.findViewById(R.id.tv_downloadOrOpen);

			convertView.setTag(vh);
		}
		// only the first row has no divider, whichever view shows it
		convertView.findViewById(R.id.v_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		final GameMainload gi = gms.get(position);
		final ViewHold vh = (ViewHold) convertView.getTag();

		Logger.msg(TAG, "  " + gi.game_image);
		// Tagging the icon with this row's URL lets the async callback tell whether the view has
		// since been reused for another row.
		vh.iv_game_icon.setTag(gi.game_image);
		ImageCache.getBitmap(gi.game_image, ctx, new ImageCache.ImageCallBack() {

			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				// A recycled view may now belong to another game, so the image is set only while
				// the tag still equals this URL.
				if (bm != null && vh.iv_game_icon.getTag().toString().equals(gi.game_image)) {
					vh.iv_game_icon.setImageBitmap(bm);
				}
			}

			@Override
			public void LoadImageBefore(Bitmap bm) {
				vh.iv_game_icon.setImageBitmap(bm);
			}
		});
		vh.tv_counttime.setText(gi.daojishi);
		vh.tv_game_name.setText(gi.game_name);
		vh.tv_mainload_table.setText(gi.server_name);
		vh.tv_start_time.setText(gi.server_time);

		// The label is worked out again on every bind, so it reflects installs and removals
		// whenever the list redraws.
		if (Util.isInstall(ctx, gi.baoming)) {
			vh.tv_downloadOrOpen.setText("打开");
		} else {
			vh.tv_downloadOrOpen.setText("下载");
		}

		vh.tv_downloadOrOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label picks the action, so it follows the install state seen at
				// bind time.
				if (((TextView) v).getText().equals("下载")) {
					GameMainload mg = gms.get(position);
					Logger.msg(TAG, "下载地址：" + mg.androidurl);
					try {
						// gi is the item bound with this row, and mg is read again at click time
						// from the same position.
						DownloadService.getDownloadManager(ctx)
								.addNewDownload(gi.gameid, gi.androidurl, mg.game_name,
								apkPath(mg.game_name), true, true, mg.game_image,
								mg.baoming, null);
					} catch (Exception e) {
						// Any failure, including an IOException from apkPath for a name that leads
						// outside the download folder, ends in this toast.
						Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Intent intent;
					try {
						// getLaunchIntentForPackage returns null when the package is gone or has
						// no launch activity. addFlags then throws, and the handler below redraws
						// the list so the label goes back to "下载".
						intent = ctx.getPackageManager().getLaunchIntentForPackage(gi.baoming);
						// NEW_TASK lets the launch work from a context that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					} catch (NullPointerException e) {
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Builds base + name + ".apk" and rejects it unless its canonical form lies under the
	 * canonical base directory. For example, with base "/sdcard/apk/", the name "a" gives
	 * "/sdcard/apk/a.apk", which passes, while "../a" resolves to "/sdcard/a.apk" and throws.
	 */
	private static String apkPath(String name) throws IOException {
		String base = MyApplication.apkdownload_path;
		String path = base + name + ".apk";
		String root = new File(base.length() == 0 ? "." : base).getCanonicalPath();
		// The trailing separator stops a sibling such as "/sdcard/apk2" from passing as a prefix
		// match of "/sdcard/apk".
		if (!root.endsWith(File.separator)) {
			root = root + File.separator;
		}
		if (!new File(path).getCanonicalPath().startsWith(root)) {
			throw new IOException("invalid file name: " + name);
		}
		return path;
	}

	/**
	 * Holds the row's views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHold {
		ImageView iv_game_icon;
		TextView tv_game_name, tv_counttime, tv_mainload_table, tv_start_time, tv_downloadOrOpen;
	}
}
