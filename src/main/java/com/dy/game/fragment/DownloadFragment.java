/*
 * Shows one of two lists, chosen by the FRAGMENT_MARK argument. Mark 0 lists the DownloadManager's
 * entries with live progress; any other mark loads update items in the background. Both adapters
 * build rows through row() and share the lv list and the adapter field, which onResume, the finish
 * broadcast and the refresh callback use to redraw. The receiver is registered in initData and
 * unregistered in onDestroyView only for the download page, so the two stay paired.
 */
package com.dy.game.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.game.adapter.DownloadMFragmentAdapter;
import com.dy.game.entity.UpdateItem;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.GetDataImpl;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.sample.download.DownloadInfo;
import com.lidroid.xutils.sample.download.DownloadManager;
import com.lidroid.xutils.sample.download.DownloadService;
import com.ym.game.R;

import java.io.File;
import java.util.List;

/*
 * 下载管理：第 0 页下载列表，第 1 页已安装游戏的更新
 */
public class DownloadFragment extends BaseFragment {
	private Context ctx;
	private ListView lv;
	private DownloadManager downloadManager;
	private BaseAdapter adapter;

	@Override
	protected View initView(LayoutInflater inflater) {
		// The application context is used for the manager, the receiver registration and row
		// inflation.
		ctx = getActivity().getApplicationContext();
		downloadManager = DownloadService.getDownloadManager(ctx);
		View view = inflater.inflate(R.layout.ttw_mainload_list, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv = (ListView) view.findViewById(R.id.lv_mainload);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Mark 0 needs no fetch because the manager already holds the entries, so the list is
		// bound at once and no spinner is shown.
		if (getArguments().getInt(DownloadMFragmentAdapter.FRAGMENT_MARK) == 0) {
			adapter = new DownloadListAdapter();
			lv.setAdapter(adapter);
			ctx.registerReceiver(receiver_download, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_FINISHED));
			return;
		}
		showloadding();
		new AsyncTask<Void, Void, List<UpdateItem>>() {
			@Override
			protected List<UpdateItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).getUpdateItems(ctx);
			}

			@Override
			protected void onPostExecute(List<UpdateItem> result) {
				// A null result still gets an adapter, and UpdateListAdapter reports zero rows for
				// it.
				dismissloadding();
				adapter = new UpdateListAdapter(result);
				lv.setAdapter(adapter);
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so state changes made while hidden show up. adapter is still null
		// until the first bind.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the download page registered the receiver, and only it uses DownloadListAdapter, so
		// this test matches the registration.
		if (adapter instanceof DownloadListAdapter) {
			ctx.unregisterReceiver(receiver_download);
		}
	}

	private BroadcastReceiver receiver_download = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	/** refreshes the list while a download runs */
	private RequestCallBack<File> refresh = new RequestCallBack<File>() {
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
		}

		// Failure and cancel redraw so the row's button text follows the new state; onSuccess does
		// nothing.
		@Override
		public void onFailure(HttpException error, String msg) {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCancelled() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Shared row builder. It inflates ttw_download_item only when no view is offered for reuse,
	 * then sets name, info and button text, so a recycled row gets all three overwritten.
	 */
	private View row(View convertView, String name, String info, String button) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.ttw_download_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_game_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_info)).setText(info);
		((TextView) convertView.findViewById(R.id.tv_download_tip)).setText(button);
		return convertView;
	}

	private class DownloadListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return downloadManager.getDownloadInfoListCount();
		}

		@Override
		public Object getItem(int position) {
			return downloadManager.getDownloadInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DownloadInfo info = downloadManager.getDownloadInfo(position);
			final HttpHandler.State state = info.getState();
			String button;
			// The button label follows the state: CANCELLED gets continue, SUCCESS install,
			// FAILURE retry, and any other state pause.
			switch (state) {
			case CANCELLED:
				button = "继续";
				break;
			case SUCCESS:
				button = "安装";
				break;
			case FAILURE:
				button = "重试";
				break;
			default:
				button = "暂停";
				break;
			}
			// Integer percent, e.g. progress 512 of a 2048-byte file gives 51200 / 2048 = 25. A
			// length of 0 shows 0 instead of dividing by zero.
			long percent = info.getFileLength() == 0 ? 0 : info.getProgress() * 100 / info.getFileLength();
			convertView = row(convertView, info.getFileName(), percent + "%", button);
			convertView.findViewById(R.id.tv_download_tip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action matches the label chosen above from the same captured state:
					// install the saved APK, resume with refresh as the callback, or stop.
					try {
						if (state == HttpHandler.State.SUCCESS) {
							Intent intent_install = new Intent(Intent.ACTION_VIEW);
							intent_install.setDataAndType(Uri.fromFile(new File(info.getFileSavePath())),
									"application/vnd.android.package-archive");
							intent_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent_install);
						} else if (state == HttpHandler.State.CANCELLED || state == HttpHandler.State.FAILURE) {
							downloadManager.resumeDownload(info, refresh);
						} else {
							downloadManager.stopDownload(info);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
			});
			DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) info.getHandler()
					.getRequestCallBack();
			// Attaches refresh to the download's callback only when none is set, so a row rebuilt
			// many times does not replace an existing callback.
			if (callBack.getBaseCallBack() == null) {
				callBack.setBaseCallBack(refresh);
			}
			return convertView;
		}
	}

	private class UpdateListAdapter extends BaseAdapter {
		private final List<UpdateItem> items;

		UpdateListAdapter(List<UpdateItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list from the update fetch counts as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UpdateItem item = items.get(position);
			convertView = row(convertView, item.name, "版本：" + item.versions + " | " + item.size, "更新");
			convertView.findViewById(R.id.tv_download_tip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Saves to MyApplication.apkdownload_path plus the game name and .apk,
						// e.g. path + "Foo.apk". A DbException is only printed.
						downloadManager.addNewDownload(item.gameid, item.androidurl, item.name,
								MyApplication.apkdownload_path + item.name + ".apk", true, true, item.image,
								item.baoming, null);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Required by BaseFragment's View.OnClickListener; no view here is given this listener.
	 */
	@Override
	public void onClick(View v) {
	}
}
