/*
 * Shows one game's details and drives its download button. onCreate reads the game id from the
 * intent and loads the GameDetail and four placeholder bitmaps on a background task. It then binds
 * the views in initUIAndListener, which starts a second task that puts the screenshots into the
 * grid. initDownloadUI turns the DownloadManager entry for gd.androidurl into a label on
 * tv_download_tip, and onClick reads that label back to choose whether to pause, start, resume,
 * install, open or retry. The introduction text expands and collapses through worker threads that
 * post height steps to the handler, and onDestroy unregisters the receiver and detaches the
 * progress listener.
 */
package com.dy.game.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.entity.Download;
import com.dy.game.entity.GameDetail;
import com.dy.game.ui.MyApplication;
import com.dy.game.util.DimensionUtil;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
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
import java.util.ArrayList;
import java.util.List;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener{
	private GridView gv_pic;
	private static final int UI_EFFECT=10;
	private static final int UI_EFFECT_lAST=11;
	private static final int UI_DOWNLOAD_PROGRASS=12;
	private HorizontalScrollView hsv;
	private TextView tv_game_introduce,tv_language,tv_download_count,tv_game_name1,tv_size,tv_versions,tv_download_tip;
	private int height,setheight;
	private boolean isUp=false;
	private ImageView iv_down,iv_game_icon;
	protected static final String TAG = "GameDetailActivity";
	private ProgressBar progressBar1;
	private RelativeLayout rl_download,rl_game_introduce;
	private ImageAdapter mAdapter;
	/**
	 * This handler is created with the activity on the main thread, so worker threads reach the
	 * views only through its messages. UI_EFFECT applies the current setheight to the introduction
	 * text. UI_EFFECT_lAST swaps the arrow and flips isUp; this is the only place isUp changes, so
	 * the direction toggles once per finished animation.
	 */
	private Handler handler=new Handler(){
		private RelativeLayout.LayoutParams lp;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EFFECT:
				lp=(RelativeLayout.LayoutParams) tv_game_introduce.getLayoutParams();
				lp.height=setheight;
				tv_game_introduce.setLayoutParams(lp);
				break;
			
			case UI_EFFECT_lAST:
				if(isUp){
					iv_down.setBackgroundResource(R.drawable.ttw_game_detail_down_arrow);
				}else{
					iv_down.setBackgroundResource(R.drawable.ttw_game_detail_up_arrow);
				}
				isUp=!isUp;
				break;
			case UI_DOWNLOAD_PROGRASS:
				Download dl=(Download) msg.obj;
				Logger.msg(TAG, "current_size:"+dl.current_size+"      total_size:"+dl.total_size);
				tv_download_tip.setText(dl.isPause?"继续":(int)(dl.current_size/dl.total_size*100.0F)+"%");
				break;
			default:
				break;
			}
		};
	};
	private List<Bitmap> img_bitmap;
	private DownloadManager downloadManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		setContentView(R.layout.ttw_game_detail);
		// The receiver is registered before the detail load so completion broadcasts can refresh
		// the button. onDestroy unregisters it, even when the activity finishes at once because
		// the id is empty.
		IntentFilter filter=new IntentFilter("com.game.ui.recerver_download.action");
		registerReceiver(receiver_download,filter);
		((TextView)findViewById(R.id.tv_game_name)).setText("游戏详情");
		downloadManager = DownloadService.getDownloadManager(this);
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		findViewById(R.id.iv_back_icon).setOnClickListener(this);
		findViewById(R.id.tv_game_name).setOnClickListener(this);
		rl_game_introduce=(RelativeLayout) findViewById(R.id.rl_game_introduce);
		final String gameid=getIntent().getStringExtra("gamedetail_gameid");
		if(TextUtils.isEmpty(gameid)){
			finish();
		}else{
			showloadding();
			// doInBackground assigns gd and fills img_bitmap with four copies of the default
			// image, so the adapter's four positions have bitmaps before the screenshots arrive.
			// onPostExecute runs on the main thread; if getGameDetail returned null, the detail
			// views are never bound.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					img_bitmap=new ArrayList<Bitmap>();
					gd=GetDataImpl.getInstance(GameDetailActivity.this).getGameDetail(gameid);
					for(int i=0;i<4;i++){
						img_bitmap.add( BitmapFactory.decodeResource(getResources(), R.drawable.ttw_defalut_big));
					}
					return null;
				}
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dismissloadding();
						if(gd!=null){
							initUIAndListener();
						}
				}
			}.execute();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Re-reads the download state so the label matches it again when the screen is hidden.
		initDownloadUI();
	}
	
	private  GameDetail gd;
	/** the download's callback that this screen's progress listener is attached to */
	private DownloadManager.ManagerCallBack attachedCallBack;

	/**
	 * Waiting, started and loading show the pause label, cancelled shows continue, success shows
	 * install and failure shows retry; other states leave the label unchanged. With no entry, the
	 * label is open or download, depending on Util.isInstall for gd.baoming. The click handler and
	 * the broadcast call this again after acting, so the label stays the state that onClick
	 * dispatches on.
	 */
	private void initDownloadUI() {
		
		if(gd!=null){
			DownloadInfo dl_info=downloadManager.getDownloadInfo(gd.androidurl);
			if(dl_info!=null){
				HttpHandler.State state=dl_info.getState();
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
				
				HttpHandler<File> handler=dl_info.getHandler();
				Logger.msg(TAG,"handler  is  null?"+(handler==null));
				if(handler!=null){
					RequestCallBack<File> callback=handler.getRequestCallBack();
					// attach a progress listener only if none is set yet
					if(callback instanceof DownloadManager.ManagerCallBack){
						DownloadManager.ManagerCallBack managercallback=(DownloadManager.ManagerCallBack) callback;
						if(managercallback.getBaseCallBack()==null){
							// The listener is remembered here so onDestroy can clear it from the
							// shared download callback.
							attachedCallBack=managercallback;
							managercallback.setBaseCallBack(new RequestCallBack<File>() {
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									progressBar1.setMax((int)total);
									progressBar1.setProgress((int)current);
									Logger.msg(TAG, "正在下载..."+total+"    "+current);
								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {

								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							});
						}
					}
				}

			}else{
				tv_download_tip.setText(Util.isInstall(this,gd.baoming)?"打开":"下载");
			}
		}

	}
	@Override
	protected void initUI() {}
	@Override
	protected void initData() {}
	
	/**
	 * Runs only once gd is non-null, and binds every view that the download label, the text fields
	 * and the screenshot grid need. It must run before initDownloadUI, because that method writes
	 * to tv_download_tip.
	 */
	private void initUIAndListener(){
		gv_pic=(GridView) findViewById(R.id.gv_pics);
		iv_down=(ImageView) findViewById(R.id.iv_down);
		hsv=(HorizontalScrollView) findViewById(R.id.hs_game_detail_pic);
		tv_game_introduce=(TextView) findViewById(R.id.tv_game_introduce);
		iv_game_icon=(ImageView) findViewById(R.id.iv_game_icon);
		tv_game_name1=(TextView) findViewById(R.id.tv_game_name1);
		tv_size=(TextView) findViewById(R.id.tv_size);
		tv_versions=(TextView) findViewById(R.id.tv_versions);
		tv_language=(TextView) findViewById(R.id.tv_language);
		tv_download_count=(TextView) findViewById(R.id.tv_download_count);
		tv_download_tip=(TextView) findViewById(R.id.tv_download_tip);
		
		rl_download=(RelativeLayout) findViewById(R.id.rl_download);
		rl_download.setOnClickListener(this);

		initDownloadUI();
		tv_game_introduce.setOnClickListener(this);
		// LoadImageBefore sets whatever bitmap ImageCache hands over first; LoadImageFromIntenet
		// replaces it only with a non-null result.
		ImageCache.getBitmap(gd.image,this, new ImageCache.ImageCallBack() {
			@Override
			public void LoadImageFromIntenet(Bitmap bm) {
				if(bm!=null){
					iv_game_icon.setImageBitmap(bm);
				}
			}
			
			@Override
			public void LoadImageBefore(Bitmap bm) {
				iv_game_icon.setImageBitmap(bm);
			}
		});
		tv_game_name1.setText(gd.name);
		tv_download_count.setText("下载："+gd.count+"次");
		
		tv_size.setText("大小："+gd.size);
		
		tv_versions.setText("版本："+gd.versions);
		Logger.msg(TAG, ""+gd.description);
		// An empty or null description hides the whole introduction block, so the expand and
		// collapse controls never show for it.
		if(TextUtils.isEmpty(gd.description)){
			rl_game_introduce.setVisibility(View.GONE);
		}else{
			rl_game_introduce.setVisibility(View.VISIBLE);
			tv_game_introduce.setText(gd.description);
		}

		tv_language.setText("类型："+gd.type+" ");
		hsv.setHorizontalScrollBarEnabled(false);
		iv_down.setOnClickListener(this);

		mAdapter=new ImageAdapter();
		gv_pic.setAdapter(mAdapter);
		// The width is count × (column width + spacing), so all four columns sit on one row and
		// the HorizontalScrollView scrolls them. For example, if dip2px(108) gives 216, the width
		// is 4 × (216 + 10) = 904 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAdapter.getCount() * 
				(DimensionUtil.dip2px(this, 108) + 10), LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_pic.setLayoutParams(params);
		gv_pic.setColumnWidth(DimensionUtil.dip2px(this, 108));
		gv_pic.setHorizontalSpacing(10);
		gv_pic.setStretchMode(GridView.NO_STRETCH);
		gv_pic.setNumColumns(mAdapter.getCount());
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Each index picks jietu1 to jietu4 in turn. img_bitmap.add(i, …) inserts rather
				// than replaces, so after four successful loads the screenshots sit at positions
				// 0–3, ahead of the four placeholders. The adapter reads only positions 0–3, so it
				// shows the screenshots.
				String jietu="";
				for(int i=0;i<4;i++){
					switch (i) {
					case 0:
						jietu=gd.jietu1;
						break;
					case 1:
						jietu=gd.jietu2;
						break;
					case 2:
						jietu=gd.jietu3;
						break;
					case 3:
						jietu=gd.jietu4;
						break;
		
					default:
						break;
					}
					try {
						img_bitmap.add(i,ImageCache.getBitmap(jietu, GameDetailActivity.this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mAdapter.notifyDataSetChanged();
				// The click listener is set only after the screenshots load. It passes the tapped
				// position plus all four jietu fields to ImageDialogActivity.
				gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
						Intent intent_img_detial=new Intent(GameDetailActivity.this,ImageDialogActivity.class);
						intent_img_detial.putExtra("position",position);
						intent_img_detial.putExtra("jietu1",gd.jietu1);
						intent_img_detial.putExtra("jietu2",gd.jietu2);
						intent_img_detial.putExtra("jietu3",gd.jietu3);
						intent_img_detial.putExtra("jietu4",gd.jietu4);
						startActivity(intent_img_detial);
					}
				});
			}
		}.execute();


	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title and the back icon both close the screen with the reverse transition.
		case R.id.tv_game_name:
		case R.id.iv_back_icon:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;

		case R.id.iv_down:
			sliderOrUp();
			break;
		case R.id.tv_game_introduce:
			sliderOrUp();
			Logger.msg(TAG, "被点击了：tv_game_introduce");
			break;
		// The label text serves as the state: the pause case matches with contains and the rest
		// with equals. Most branches call DownloadManager and then initDownloadUI, so the label is
		// re-derived from the real state. A DbException is only printed, and the label is still
		// refreshed where that call follows.
		case R.id.rl_download:
			if(gd!=null){
				String str=tv_download_tip.getText().toString();
				if(str.contains("暂停")){
					// The continue label is set at once, without re-reading the state, so the next
					// tap takes the resume branch.
					tv_download_tip.setText("继续");
					
					try {
						downloadManager.stopDownload(downloadManager.getDownloadInfo(gd.androidurl));
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}else if(str.equals("下载")){
					if(!TextUtils.isEmpty(gd.androidurl)){
						final String gameid=getIntent().getStringExtra("gamedetail_gameid");
						try {
							// gameid must parse as an integer, because Integer.valueOf throws
							// NumberFormatException otherwise and nothing here catches it. The
							// target path joins MyApplication.apkdownload_path,
							// apkFileName(gd.name) and ".apk", the same expression the install
							// branch uses, so both point at one file.
							downloadManager.addNewDownload(Integer.valueOf(gameid),gd.androidurl,gd.name,MyApplication.apkdownload_path+apkFileName(gd.name)+".apk",true,true,gd.image,gd.baoming,null);
						} catch (DbException e) {
							e.printStackTrace();
						}
						initDownloadUI();
					}else{
						System.out.println("下载"+gd.androidurl);
						// With no download URL, nothing is queued and the label stays on download.
						Toast.makeText(this, "服务器繁忙！请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}else if(str.equals("继续")){
					try {
						downloadManager.resumeDownload(downloadManager.getDownloadInfo(gd.androidurl), null);
						// This label is temporary: initDownloadUI replaces it whenever the resumed
						// entry is in a state that method maps.
						tv_download_tip.setText("完成");
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();
				}else if(str.equals("安装")){
					// Hands the saved APK to the package installer through a file Uri with the APK
					// MIME type.
					Intent intent_install=new Intent();
					intent_install.setAction(Intent.ACTION_VIEW);
					File file=new File(MyApplication.apkdownload_path+apkFileName(gd.name)+".apk");
					intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent_install);
				}else if(str.equals("打开")){
					Intent intent=getPackageManager().getLaunchIntentForPackage(gd.baoming);
					// no launch intent: the game is gone, refresh the button
					if(intent!=null) startActivity(intent); else initDownloadUI();
				}else if(str.equals("重试")){
					try {
						downloadManager.resumeDownload(downloadManager.getDownloadInfo(gd.androidurl), null);
					} catch (DbException e) {
						e.printStackTrace();
					}
					initDownloadUI();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps only the last path component, so a slash in the game name cannot add directories:
	 * "a/b" gives "b". A null name returns null, which string concatenation turns into "null".
	 */
	private static String apkFileName(String name) {
		return name == null ? null : new File(name).getName();
	}
	/**
	 * A fixed four-cell adapter over img_bitmap. getView reuses convertView and creates a 108×185
	 * dp FIT_XY ImageView only when none is passed. img_bitmap must hold at least four entries
	 * before the grid draws, and the first background task ensures that.
	 */
	private class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView imageView = new ImageView(GameDetailActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						DimensionUtil.dip2px(GameDetailActivity.this, 108), 
						DimensionUtil.dip2px(GameDetailActivity.this, 185)));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView=imageView;
			}
			ImageView iv = (ImageView) convertView;
			iv.setImageBitmap(img_bitmap.get(position));
			return convertView;
		}

	}
	
	
	/**
	 * height is the full text height, line height × line count. When isUp is true the text is
	 * expanded, so a tap collapses it; otherwise a tap expands it.
	 */
	private void sliderOrUp() {
		height=tv_game_introduce.getLineHeight()*tv_game_introduce.getLineCount();
		if(isUp){
			upSlider();
		}else{
			downSlider();
		}
	}
	/**
	 * Starts from four lines and grows 4 px per step for (height − 4 lines) / 4 steps, pausing 1
	 * ms between steps. For example, with a line height of 40 and 10 lines, height is 400 and
	 * count is (400 − 160) / 4 = 60; steps 0–58 post UI_EFFECT and step 59 posts only
	 * UI_EFFECT_lAST. With four lines or fewer, count is at most 0, so no message is sent and isUp
	 * stays the same. The handler reads setheight when it handles each message, so it applies
	 * whatever value the thread has reached by then.
	 */
	private void downSlider(){
		new Thread(){
			public void run() {
			setheight=tv_game_introduce.getLineHeight()*4;	
			int count=height-tv_game_introduce.getLineHeight()*4;
			count=count/4;
			for (int i=0;i<count;i++) {
				setheight+=4;
				if(i==count-1){
					handler.sendEmptyMessage(UI_EFFECT_lAST);
					break;
				}
				handler.sendEmptyMessage(UI_EFFECT);
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			};
			}.start();
	}
	/**
	 * Mirrors downSlider: it starts at the full height, shrinks 4 px per step over the same count,
	 * and ends with UI_EFFECT_lAST to flip the arrow and isUp back.
	 */
	private void upSlider() {
		new Thread(){
			public void run() {
			setheight=height;	
			int count=height-tv_game_introduce.getLineHeight()*4;
			count=count/4;
			for (int i=0;i<count;i++) {
				setheight-=4;
				if(i==count-1){
					handler.sendEmptyMessage(UI_EFFECT_lAST);
					break;
				}
				handler.sendEmptyMessage(UI_EFFECT);
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			};
			}.start();
	}
	@Override
	public void onBackPressed() {
		// Finishes with the same reverse transition that the back icon uses.
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		super.onBackPressed();
	}
	/**
	 * 下载完成之后会发送广播
	 */
	private BroadcastReceiver receiver_download=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.msg(TAG, "下载完成广播到来了...");
			initDownloadUI();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver_download);
		// the download outlives this screen: the next screen that shows it attaches its own listener
		if(attachedCallBack!=null){
			attachedCallBack.setBaseCallBack(null);
		}
	}

}
