/*
 * Shows one game gift's details, fetched on a background task by the "infoid" extra, and lets the
 * user claim a code (领取), pick up a spare code (淘号) or copy a code, and download, pause, resume,
 * install or open the gift's game. The detail task stores its result in gd and then calls initUi,
 * which finds the views and calls initDownloadUI, so every later refresh needs both gd and the
 * views. initDownloadUI reads the shared DownloadManager entry keyed by the game's download URL
 * and writes a label into tv_download_tip. onClick then picks its action from that label's text,
 * so the label strings carry the download state. A broadcast and onStop also re-run
 * initDownloadUI.
 */
package com.dy.game.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.GameGiftDetail;
import com.dy.game.entity.GameGiftInfo;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;
import com.dy.game.util.Util;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GamegiftDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int UI_DOWNLOAD_PROGRASS = 10;
	protected static final String TAG = null;
	private TextView tv_gamename;
	private TextView tv_gamegift_code;
	private TextView tv_copy_code;
	private TextView tv_gift_count;
	private TextView tv_gift_content;
	private TextView tv_exchange_time;
	private TextView tv_code_hidden;
	/**
	 * Gift id from the launching intent's "infoid" extra; it is passed to each server call for
	 * this gift: detail, claim and 淘号.
	 */
	private String infoid;
	/**
	 * Detail loaded in onCreate; it stays null until the task finishes, or for good if the fetch
	 * returns null, and initDownloadUI and the download click branch do nothing while it is null.
	 */
	private GameGiftDetail gd;
	private TextView tv_download_tip;
	private RelativeLayout rl_download;
	private DownloadManager downloadManger;
	/**
	 * Preferences file named by R.string.gift_name, written only through putString.
	 */
	private SharedPreferences sp_gamecode;
	private ImageView iv_game_icon;
	private ProgressBar progressBar1;
	/** the download's callback that this screen's progress listener is attached to */
	private DownloadManager.ManagerCallBack attachedCallBack;

	/**
	 * Routes UI_DOWNLOAD_PROGRASS messages to initDownloadUI on the handler's thread and ignores
	 * any other what value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_DOWNLOAD_PROGRASS:
				initDownloadUI();
				break;

			default:
				break;
			}

		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化 download
		downloadManger = DownloadService.getDownloadManager(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.ttw_gamegift_detail);
					
		// 注册广播接收器
		receiver_download = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.msg(TAG, "下载完成广播到来了...");
				initDownloadUI();
			}
		};
		IntentFilter filter = new IntentFilter("com.game.ui.recerver_download.action");
		registerReceiver(receiver_download, filter);
		sp_gamecode = getSharedPreferences(getString(R.string.gift_name), MODE_PRIVATE);
		infoid = getIntent().getStringExtra("infoid");
		
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		// The loading view stays up until the detail task's onPostExecute calls dismissloadding.
		showloadding();
		
		new AsyncTask<String, Void, GameGiftDetail>() {

			@Override
			protected GameGiftDetail doInBackground(String... params) {
				// Logged-out users query with an empty username rather than skipping the request.
				String username = "";
				if (UserInfoService.isLogin) {
					username = UserInfoService.userinfo.username;
				}
				return GetDataImpl.getInstance(GamegiftDetailActivity.this).
			 			getGameGiftDetailByinfoid(params[0],username);
			}

			protected void onPostExecute(final GameGiftDetail result) {
				super.onPostExecute(result);
				dismissloadding();
				gd = result;
				// initUi runs even when result is null, so the views and listeners are set up
				// either way; only the binding below needs gd.
				initUi();
				if (gd != null) {
					tv_code_hidden.setVisibility(View.VISIBLE);
					tv_gamegift_code.setVisibility(View.VISIBLE);
					// usercode "0" means the user holds no code yet: the code views are hidden and
					// the button offers 淘号 when total is 0, otherwise 领取; any other usercode is
					// shown as the held code.
					if (!result.usercode.equals("0")) { // 如果不为0 代表已经领取
						tv_copy_code.setText("复制序列号");
						tv_code_hidden.setText(result.usercode);
					}else{
						tv_code_hidden.setVisibility(View.INVISIBLE);
						tv_gamegift_code.setVisibility(View.INVISIBLE);
						if (result.total == 0) {
							tv_copy_code.setText("淘号");
						}else{
							tv_copy_code.setText("领取");
						}
					}
					tv_gift_count.setText("剩下 "
							+ Html.fromHtml("<span color=\"red\">" + result.total + "</color>")
							+ " 个");
					tv_gamename.setText("《" + result.title + "》");
					tv_gift_content.setText(result.content);
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
					Logger.msg(TAG, "startTime:" + result.starttime
							+ "  endTime:" + result.endtime);
					// starttime and endtime are in seconds; multiplying by 1000L widens to long
					// before the multiply, giving the milliseconds Date expects, e.g. 90 becomes
					// 90000.
					tv_exchange_time.setText(sdf.format(new Date(result.starttime * 1000L)) + "-" + sdf.format(new Date(result.endtime * 1000L)));

					// 从网络获取图片 ，设置显示
					ImageCache.getBitmap(result.game_image,
							GamegiftDetailActivity.this, new ImageCache.ImageCallBack() {

								@Override
								public void LoadImageFromIntenet(Bitmap bm) {
									if (bm != null)
										iv_game_icon.setImageBitmap(bm);
								}

								@Override
								public void LoadImageBefore(Bitmap bm) {
									// 先填充一个空图片
									iv_game_icon.setImageBitmap(bm);
								}
							});
				}

			};

		}.execute(infoid);

	}
	
	@Override
	protected void initUI() {
		
	}
	
	@Override
	protected void initData() {
		
	}

	/** 初始化下载ui **/
	private void initDownloadUI() {
		// Returns before the detail is loaded, since the download key (androidurl) and the package
		// name (baoming) come from gd.
		if (gd == null)
			return;
		// Download entries are keyed by the game's download URL; null means this game was never
		// added, so the label falls through to 下载 or 打开 below.
		DownloadInfo downloadInfo = downloadManger.getDownloadInfo(gd.androidurl);
		if (downloadInfo != null) {
			// 初始化ui
			HttpHandler.State state = downloadInfo.getState();
			// Each state maps to the label onClick dispatches on: waiting, started and loading
			// offer 暂停; cancelled offers 继续; success offers 安装; failure offers 重试.
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				tv_download_tip.setText("暂停");
				break;
			case CANCELLED:
				tv_download_tip.setText("继续");
				break;
			case SUCCESS:
				tv_download_tip.setText("安装");
				break;
			case FAILURE:
				tv_download_tip.setText("重试");
				break;
			default:
				break;
			}
			// Only a download with a live handler can report progress; this screen's listener is
			// hung on the manager's callback as its base callback.
			HttpHandler<File> handler = downloadInfo.getHandler();
			Logger.msg(TAG, "handler  is  null?" + (handler == null));
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					// A callback is attached only when none is present, so repeated refreshes from
					// onStop, the receiver and clicks never replace it; onDestroy releases it.
					if (managerCallBack.getBaseCallBack() == null) {
						attachedCallBack = managerCallBack;
						managerCallBack
						.setBaseCallBack(new RequestCallBack<File>() {

							@SuppressWarnings("unused")
							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// The bar's max and position come straight from the byte counts,
								// so its fill is current over total, e.g. 5,000,000 of 20,000,000
								// shows a quarter.
								progressBar1.setMax((int) total);
								progressBar1.setProgress((int) current);
								Logger.msg(TAG, "正在下载..."+total+"    "+current);
							}

						});
					}

				}
			}

		}else{
			// With no download entry the label depends on whether the package named by baoming is
			// installed: 打开 if it is, otherwise 下载.
			tv_download_tip.setText(Util.isInstall(this, gd.baoming)?"打开":"下载");
		}

	}

	/** 初始化ui **/
	private void initUi() {
		// Views are looked up here, after the detail task finishes, not in onCreate; calls to
		// initDownloadUI from onStop or the receiver before then stop at its gd check.
		iv_game_icon = (ImageView) this.findViewById(R.id.iv_game_icon);
		tv_gamename = (TextView) this.findViewById(R.id.tv_gamename);
		tv_gamegift_code = (TextView) this.findViewById(R.id.tv_gamegift_code);
		tv_copy_code = (TextView) this.findViewById(R.id.tv_copy_code);
		tv_gift_count = (TextView) this.findViewById(R.id.tv_gift_count);
		tv_gift_content = (TextView) this.findViewById(R.id.tv_gift_content);
		tv_exchange_time = (TextView) this.findViewById(R.id.tv_exchange_time);
		tv_code_hidden = (TextView) this.findViewById(R.id.tv_code_hidden);

		this.findViewById(R.id.iv_back_icon).setOnClickListener(this);
		this.findViewById(R.id.tv_game_name).setOnClickListener(this);

		tv_download_tip = (TextView) this.findViewById(R.id.tv_download_tip);
		rl_download = (RelativeLayout) this.findViewById(R.id.rl_download);
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		
		rl_download.setOnClickListener(this);
		tv_copy_code.setOnClickListener(this);
		
		// Called last so the label and progress hookup use the views just found.
		initDownloadUI();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen relabels the button from the download's current state.
		initDownloadUI();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_game_name:
		case R.id.iv_back_icon:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		case R.id.rl_download:
			if (gd != null) {
				// The label text set by initDownloadUI or by this method is the only state used to
				// choose the action.
				String str = tv_download_tip.getText().toString();
				if (str.contains("暂停")) {
					try {
						downloadManger.stopDownload(downloadManger.getDownloadInfo(gd.androidurl));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The refresh after stopping reads the entry's new state back into the label.
					initDownloadUI();
				} else if (str.equals("下载")) {
					// 判断下载的连接地址是否为空
					if (TextUtils.isEmpty(gd.androidurl)) {
						Toast.makeText(this, "服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					// A title that resolves outside the download folder yields null and aborts
					// with the same busy message.
					String apkPath = getApkPath(gd.title);
					if (apkPath == null) {
						Toast.makeText(this, "服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					// 开始下载
					try {
						downloadManger.addNewDownload(gd.gameid,gd.androidurl, gd.title, apkPath,
								true,
								true,
								gd.game_image, gd.baoming, null);
						// The label is set to 暂停 directly instead of through initDownloadUI, and
						// only when addNewDownload did not throw.
						tv_download_tip.setText("暂停");
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else if (str.equals("继续")) {
					try {
						downloadManger.resumeDownload(downloadManger.getDownloadInfo(gd.androidurl), null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();
				} else if (str.equals("安装")) {
					// 直接安装
					Intent intent_install = new Intent();
					intent_install.setAction(Intent.ACTION_VIEW);
					// The install path is rebuilt from the title, so it matches the path given to
					// addNewDownload.
					String installPath = getApkPath(gd.title);
					if (installPath == null) {
						Toast.makeText(this, "服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
						return;
					}
					File file = new File(installPath);
					intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent_install);
				} else if(str.equals("打开")){ //点击打开的时候
					// baoming is the package name whose launch intent starts the game.
					Intent intent = getPackageManager().getLaunchIntentForPackage(gd.baoming);
					// no launch intent: the game is gone, refresh the button
					if (intent != null) startActivity(intent); else initDownloadUI();
				} else if(str.equals("重试")){
					try {
						// Retry resumes the failed entry the same way 继续 does.
						downloadManger.resumeDownload(downloadManger.getDownloadInfo(gd.androidurl), null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();
				}
			}
			break;
		case R.id.tv_copy_code:
			
			// Every code action needs a logged-in user, copying included.
			if (!UserInfoService.isLogin) {
				Toast.makeText(getApplication(), "请先登录！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (tv_copy_code.getText().equals("领取")) { // 点击copy时
				// 判断网络状态
				if (!NetworkImpl.isNetWorkConneted(this)) {
					Toast.makeText(this, "网络链接错误！请检查当前网络状态！", Toast.LENGTH_SHORT).show();
					return;
				}
				// 从网络获取一个新码
				new AsyncTask<String, Void, String>() {
					GameGiftInfo gf;
					
					@Override
					protected String doInBackground(String... params) {
						String infoid = params[0];
						if (infoid != null) {
							// The claim result is kept in gf because doInBackground itself returns
							// null.
							gf = GetDataImpl.getInstance(getApplication()).querygiftBYname(infoid, UserInfoService.userinfo.username);
						}
						return null;
					}

					protected void onPostExecute(String result) {
						if (gf != null && gf.msg != null) {
							// msg "0" marks a successful claim, and the shown count drops by one
							// from the loaded total, e.g. 12 becomes 11; any other non-null msg
							// still shows gf.code and switches to copy mode.
							if (gf.msg.equals("0")) { //领取成功
								tv_gift_count.setText("剩下 "
										+ Html.fromHtml("<span color=\"red\">" + (gd.total - 1) + "</color>")
										+ " 个");
							}
							
							tv_gamegift_code.setVisibility(View.VISIBLE);
							tv_code_hidden.setText(gf.code);
							tv_code_hidden.setVisibility(View.VISIBLE);
							tv_copy_code.setText("复制序列号");
						} else {
							Toast.makeText(GamegiftDetailActivity.this, "服务器繁忙！请稍候再试！",
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute(infoid);

				
			} else if (tv_copy_code.getText().equals("复制序列号")) {
				// 复制成功
				// 获取剪贴板管理器：
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// 设置内容到剪贴板

				cmb.setText(tv_code_hidden.getText().toString());
				// Copies the code held in tv_code_hidden, whether it came from the detail, a claim
				// or 淘号.
				Toast.makeText(this, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
			} else if (tv_copy_code.getText().equals("淘号")) { //淘号

				new AsyncTask<String, Void, String>() {
					String giftcode;
					
					@Override
					protected String doInBackground(String... params) {
						String infoid = params[0];
						if (infoid != null) {
							giftcode = GetDataImpl
									.getInstance(getApplication())
									.amoyGiftByinfoid(infoid);
						}
						return null;
					}

					protected void onPostExecute(String result) {
						// A null giftcode means the server had no spare code, reported as the
						// exhausted toast.
						if (giftcode != null) { //淘号成功
							tv_gamegift_code.setVisibility(View.VISIBLE);
							tv_code_hidden.setText(giftcode);
							tv_code_hidden.setVisibility(View.VISIBLE);
							tv_copy_code.setText("复制序列号");
						} else {
							Toast.makeText(GamegiftDetailActivity.this, "礼包已被淘取完！！",Toast.LENGTH_SHORT).show();
						}
					}

				}.execute(infoid);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the download entry for url on a background thread and only logs whether one exists.
	 */
	public void showPd(String url){
		new AsyncTask<String, Void, DownloadInfo>() {
			@Override
			protected DownloadInfo doInBackground(String... params) {
			String url = params[0];
			return downloadManger.getDownloadInfo(url);
			}

			protected void onPostExecute(DownloadInfo dl) {
				Logger.msg(TAG, (dl == null)+"");
			}
		}.execute(url);
	}
	
	/** 返回下载目录中的apk路径，名称会离开下载目录时返回null **/
	private String getApkPath(String title) {
		// The path is returned only when its canonical parent equals the canonical folder of
		// apkdownload_path, e.g. title "game" stays in the folder, while "../game" or "sub/game"
		// resolves elsewhere and gives null; an IOException from canonicalization also gives null.
		String path = MyApplication.apkdownload_path + title + ".apk";
		try {
			File dir = new File(MyApplication.apkdownload_path + ".apk").getCanonicalFile().getParentFile();
			File target = new File(path).getCanonicalFile();
			File parent = target.getParentFile();
			if (dir == null ? parent == null : dir.equals(parent)) {
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void putString(String gift_name, String gift_code) {
		// Stores the code under the gift name and writes it synchronously with commit.
		SharedPreferences.Editor editor = sp_gamecode.edit();
		editor.putString(gift_name, gift_code);
		editor.commit();
	}


	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		super.onBackPressed();
	}
	
	private BroadcastReceiver receiver_download;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver_download);
		// the download outlives this screen: the next screen that shows it attaches its own listener
		if (attachedCallBack != null) {
			attachedCallBack.setBaseCallBack(null);
		}
	}

}
