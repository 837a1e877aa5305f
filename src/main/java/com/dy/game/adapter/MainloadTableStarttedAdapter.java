/*
 * Binds a list of GameMainload entries to rows inflated from a list-item layout, showing each
 * game's icon, name, server name and server start time. Views are reused through a ViewHold kept
 * in each row's tag. Each row's button is labeled by whether the game's package is installed. A
 * tap on "下载" queues a download through the DownloadService manager, and any other label launches
 * the installed package. The list is kept by reference, so the adapter always reads the caller's
 * current list.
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

import java.util.List;

public class MainloadTableStarttedAdapter extends BaseAdapter {
	List<GameMainload> gms;
	LayoutInflater inflater;
	protected static final String TAG = null;
	private Context ctx;
	/**
	 * gms may be null; getCount then reports no rows, so the list never asks for an item.
	 */
	public MainloadTableStarttedAdapter(LayoutInflater inflater,Context ctx,List<GameMainload> gms){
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
		// When gms is null this returns the Integer 0 instead of an element; otherwise it
		// delegates to the list.
		return gms == null ? 0 : gms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.ttw_mainloadtable_listitem1, null);
			ViewHold vh = new ViewHold();
			vh.iv_game_icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
			vh.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
			vh.tv_mainload_table = (TextView) convertView.findViewById(R.id.tv_mainload_table);
			vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			vh.tv_downloadOrOpen = (TextView) convertView.findViewById(R.id.tv_downloadOrOpen);
			convertView.setTag(vh);
		}
		// only the first row has no divider, whichever view shows it
		convertView.findViewById(R.id.v_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		// The holder comes from the tag set at first inflation; the callbacks below capture it, so
		// they write to whichever row this view shows now. The icon is tagged with its URL, so a
		// late callback for a recycled row cannot show another game's icon.
		final ViewHold vh = (ViewHold) convertView.getTag();
		final GameMainload gi = gms.get(position);
		// The tag is set before the request, so a callback that fires at once already compares
		// against this row's URL.
		vh.iv_game_icon.setTag(gi.game_image);
		ImageCache.getBitmap(gi.game_image, ctx, new ImageCache.ImageCallBack() {
			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if(bm != null && gi.game_image.equals(vh.iv_game_icon.getTag()))
				vh.iv_game_icon.setImageBitmap(bm);
			}
			@Override
			public void LoadImageBefore(Bitmap bm) {
				// This callback sets whatever bitmap it receives, with no tag check.
				vh.iv_game_icon.setImageBitmap(bm);
			}
		});
		vh.tv_game_name.setText(gi.game_name);
		vh.tv_mainload_table.setText(gi.server_name);
		vh.tv_start_time.setText(gi.server_time);
		// The label is recomputed on every bind, so calling notifyDataSetChanged after an install
		// or uninstall flips it between "打开" and "下载".
		if(Util.isInstall(ctx, gi.baoming)){
			vh.tv_downloadOrOpen.setText("打开");
		}else{
			vh.tv_downloadOrOpen.setText("下载");
		}
		vh.tv_downloadOrOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click trusts the label from the last bind instead of checking installation
				// again.
				if (((TextView)v).getText().equals("下载")) {
					// mg is read from the list at click time, while gi was captured at bind time;
					// both come from the same position.
					GameMainload mg = gms.get(position);
					Logger.msg(TAG, "下载地址："+gms.get(position).androidurl);
					try {
						// The file is saved under apkdownload_path plus the game name, with no
						// extension added; any exception shows a short failure toast.
						DownloadService.getDownloadManager(ctx).addNewDownload(gi.gameid,gi.androidurl, mg.game_name,
								MyApplication.apkdownload_path + mg.game_name,
								true, true, mg.game_image,mg.baoming,null);
					} catch (Exception e) {
						Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else { // 打开
					try {
                        Intent intent = ctx.getPackageManager()
                                .getLaunchIntentForPackage(gi.baoming);
                        // The context may not be an Activity, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } catch (NullPointerException e) {
                        // no launch intent: the game is gone, refresh the list
                        notifyDataSetChanged();
                    }catch (Exception e) {
                    	e.printStackTrace();
					}
				}
			}
		});
		return convertView;
	}

	
	/**
	 * Caches the row's views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHold{
		ImageView iv_game_icon;
		TextView tv_game_name;
		TextView tv_mainload_table;
		TextView tv_start_time;
		TextView tv_downloadOrOpen;
	}
}
