/*
 * Hosts a bottom radio-group navigation that swaps one of five fragments into the fl_home_cut
 * container, restoring the previously checked tab's plain icon and gray text before styling the
 * new one. On creation it binds annotated views through xUtils, starts the user info service and,
 * when a network is connected, asks the server for a newer version; a non-empty download url opens
 * an update dialog. The dialog's "update now" button compares the server's current file name with
 * the name saved in SharedPreferences, then either opens the installer on the saved APK or
 * downloads a new one on a background thread. The header buttons open the user center, the search
 * screen or a ShareSDK share sheet, and the back key must be pressed twice within two seconds to
 * leave.
 */
package com.dy.game.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dy.game.engin.DownloadProgressListener;
import com.dy.game.engin.FileDownloader;
import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.NewVersion;
import com.dy.game.fragment.DownloadContentFragment;
import com.dy.game.fragment.HomeContentFragment;
import com.dy.game.fragment.MainloadContentFragment;
import com.dy.game.fragment.MyselfFragment;
import com.dy.game.fragment.NetErrorFragment;
import com.dy.game.fragment.SortFragment;
import com.dy.game.ui.MyApplication;
import com.dy.game.ui.MyDialog;
import com.dy.game.util.DialogUtil;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;
import com.dy.game.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.umeng.analytics.MobclickAgent;
import com.ym.game.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/*
 * 主界面
 */
public class MainActivity extends BaseActivity {
	/**
	 * Overrides of BaseActivity hooks, left empty; all setup in this class runs from onCreate
	 * through initUi.
	 */
	@Override
	protected void initUI() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * pre_nav_id holds the id of the last checked tab so setCheckBg knows which button to put back
	 * to its plain icon before pre_nav_id is moved to the new id.
	 */
	private NavOnCheckChangeListener navCheckChangeListener;
	private int pre_nav_id;

	/**
	 * The fragment fields cache one instance per tab, so returning to a tab reuses that object;
	 * only showRank builds a new SortFragment on every call.
	 */
	private FragmentManager fm;
	private HomeContentFragment hcf;
	private DownloadContentFragment dlcf;
	private MyselfFragment myself;
	private MainloadContentFragment mfg;
	/**
	 * Only showHome stores its transaction here; the other show methods use a local transaction.
	 */
	private FragmentTransaction ft;
	private NetErrorFragment nf;
	private SortFragment mcf;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	/**
	 * Opened with the boxapk_name string as the file name; the same string is also the key under
	 * which the last downloaded package's file name is saved.
	 */
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard opens;
		// the translucent-status flag lets content draw under the status bar.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.ttw_home);
		// A MyDialog with the custom_img style is shown as soon as the layout is set.
		dialog = new MyDialog(MainActivity.this, R.style.custom_img);
    	dialog.show();
		
		// Must run before initUi, which reads et_search and rg_nav; those fields are only filled
		// by the @ViewInject binding done here.
		ViewUtils.inject(this);
		initUi();
		UserInfoService.startService(MainActivity.this);
		// The version check runs only with a connection, so offline starts never show the update
		// dialog.
		if(NetworkImpl.isNetWorkConneted(this)){
			checkupdate();
		}
	}

	private void initUi() {
		share = (ImageButton) findViewById(R.id.homepage_share);
		people = (ImageButton) findViewById(R.id.homepage_people);
		// The home fragment is committed before the nav listener is attached, so the default tab
		// is shown without going through onCheckedChanged.
		showHome();
		// TYPE_NULL stops the soft keyboard from opening; the field serves only as a focus and tap
		// target that opens SearchActivity.
		et_search.setInputType(InputType.TYPE_NULL);
		sp = getSharedPreferences(getString(R.string.boxapk_name), MODE_PRIVATE);
		
		//默认首页被选中
		pre_nav_id = R.id.rb_home;
		tv_download_count =(TextView) findViewById(R.id.tv_download_count);
		tv_download_count.setVisibility(View.GONE);
		MyApplication application=(MyApplication) this.getApplication();
		// The application keeps a reference to the badge view so code elsewhere can show the
		// download count; it starts hidden.
		application.tv_download_count = this.tv_download_count;
		navCheckChangeListener = new NavOnCheckChangeListener();	//选择监听器
		rg_nav.setOnCheckedChangeListener(navCheckChangeListener);
	}

	//显示游戏列表
	private void showHome() {

			// replace removes whatever fragment is in fl_home_cut and adds this one, so only one
			// tab's fragment is attached at a time.
			fm = getSupportFragmentManager();
			if (hcf == null) {
				hcf = new HomeContentFragment();
			}
			ft = fm.beginTransaction();
			ft.replace(R.id.fl_home_cut, hcf).commit();
	}

	//显示排行榜
	private void showRank() {
		fm = getSupportFragmentManager();
		// A fresh SortFragment each time, so no ranking state carries over between visits.
		mcf = new SortFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, mcf).commit();
	}

	//赚金币界面
	private void showScoreSort() {
			fm = getSupportFragmentManager();
			if (mfg == null) {
				mfg = new MainloadContentFragment();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_home_cut, mfg).commit();
	}

	//显示下载管理界面
	private void showDownload() {
		fm = getSupportFragmentManager();
		if (dlcf == null) {
			dlcf = new DownloadContentFragment();
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_home_cut, dlcf).commit();
	}
	
	//显示个人中心
	private void showMyself() {
			fm = getSupportFragmentManager();
			if (myself == null) {
				myself = new MyselfFragment();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_home_cut, myself).commit();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// First back press shows a toast and records the time; a second press within 2000 ms
		// finishes. Example: a press at t=10000 then at t=11500 gives 1500 < 2000 and finishes; a
		// second press at t=12500 gives 2500, so the toast shows again and firstTime becomes
		// 12500.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			   
			if(System.currentTimeMillis()-firstTime<2000){
				finish();
				
			}else{
				Toast.makeText(getApplication(), "再按一下退出应用程序",Toast.LENGTH_SHORT).show();
				firstTime=System.currentTimeMillis();
			}
		// Returning true consumes the back key, so the default back handling never runs for it.
		return true;
		}else{
		
		return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Starting at 0 makes the first difference equal to the current epoch time, far above 2000, so
	 * the first press always shows the toast.
	 */
	long firstTime=0;

	/**
	 * 选中事件监听器
	 */
	public class NavOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Must run before the switch: it resets the old tab using pre_nav_id and only then
			// overwrites pre_nav_id with checkedId.
			setCheckBg(checkedId);
			switch (checkedId) {
			case R.id.rb_home:
				Drawable dr_home = getResources().getDrawable(R.drawable.home_recommended_two);
				rb_home.setCompoundDrawablesWithIntrinsicBounds(null, dr_home, null, null);
				// The home tab uses the greens color when selected; the other tabs use blue_main.
				rb_home.setTextColor(getResources().getColor(R.color.greens));
				showHome();
				break;
			case R.id.rb_rank:
				Drawable dr_rank = getResources().getDrawable(R.drawable.home_information_two);
				rb_rank.setCompoundDrawablesWithIntrinsicBounds(null, dr_rank, null, null);
				rb_rank.setTextColor(getResources().getColor(R.color.blue_main));
				showRank();
				break;
			case R.id.rb_jifen:
				Drawable dr_game = getResources().getDrawable(R.drawable.home_gift_two);
					rb_jifen.setCompoundDrawablesWithIntrinsicBounds(null, dr_game, null, null);
					rb_jifen.setTextColor(getResources().getColor(R.color.blue_main));
				showScoreSort();
				break;
			case R.id.rb_download:
				// Opening the download tab hides the download-count badge.
				tv_download_count.setVisibility(View.GONE);//下载数量 隐藏
				Drawable dr_download = getResources().getDrawable(R.drawable.home_maney_two);
				rb_download.setCompoundDrawablesWithIntrinsicBounds(null, dr_download, null, null);
				rb_download.setTextColor(getResources().getColor(R.color.blue_main));
				showDownload();
				break;
			case R.id.rb_myself:
				Drawable dr_myself = getResources().getDrawable(R.drawable.home_mytwo);
				rb_myself.setCompoundDrawablesWithIntrinsicBounds(null, dr_myself, null, null);
				rb_myself.setTextColor(getResources().getColor(R.color.blue_main));
				showMyself();
				break;
			}
		}

		/**
		 * 设置选择背景图片
		 * @param id
		 */
		public void setCheckBg(int id) {
			// Switches on the previous id, not on the argument. Example: moving from rb_home to
			// rb_rank sets home back to home_recommended_one and gray, then pre_nav_id becomes
			// rb_rank; an unknown id restyles nothing.
			switch (pre_nav_id) {
			case R.id.rb_home:
				Drawable dr_home = getResources().getDrawable(R.drawable.home_recommended_one);
				rb_home.setCompoundDrawablesWithIntrinsicBounds(null, dr_home, null, null);
				rb_home.setTextColor(getResources().getColor(R.color.gray));
				break;
			case R.id.rb_rank:
				Drawable dr_rank = getResources().getDrawable(R.drawable.home_information);
				rb_rank.setCompoundDrawablesWithIntrinsicBounds(null, dr_rank, null, null);
				rb_rank.setTextColor(getResources().getColor(R.color.gray));
				break;
			case R.id.rb_jifen:
					Drawable dr_jifeng = getResources().getDrawable(R.drawable.home_gift);
						rb_jifen.setCompoundDrawablesWithIntrinsicBounds(null, dr_jifeng, null, null);
						rb_jifen.setTextColor(getResources().getColor(R.color.gray));
					
				break;
			case R.id.rb_download:
				Drawable dr_download = getResources().getDrawable(R.drawable.home_maney_one);
				rb_download.setCompoundDrawablesWithIntrinsicBounds(null, dr_download, null, null);
				rb_download.setTextColor(getResources().getColor(R.color.gray));
				break;
			case R.id.rb_myself:
				Drawable dr_myself = getResources().getDrawable(R.drawable.home_my);
				rb_myself.setCompoundDrawablesWithIntrinsicBounds(null, dr_myself, null, null);
				rb_myself.setTextColor(getResources().getColor(R.color.gray));
				break;
			default:
				break;
			}
			pre_nav_id = id;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	Dialog dialog;//弹框
	private Dialog dialog_update;//更新
	private String upfilename;
	/**
	 * Handles both update-dialog buttons: "next" only dismisses the dialog, while "now" dismisses
	 * it and starts the install or download flow.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_next:
				
				if(dialog_update != null && dialog_update.isShowing()){
					dialog_update.dismiss();
				}
				
				break;
				
			case R.id.btn_update_now:
				
				// The tag is version.url, set by showUpdateDialog before this listener is
				// attached; a null tag would throw here.
				final String url = v.getTag().toString().trim();
				
				if(dialog_update != null && dialog_update.isShowing()){
					dialog_update.dismiss();
				}
				
				//检查上次下载的盒子，是否是最新下载的盒子
				filename = sp.getString(getString(R.string.boxapk_name), null);
				// With a saved name, the server-side name is resolved in doInBackground because
				// getReallyFileName opens a network connection, which Android does not allow on
				// the main thread.
				if(filename != null){
					new AsyncTask<Void, Void, Void>() {
						
						@Override
						protected Void doInBackground(Void... params) {
							
							upfilename = getReallyFileName(url);
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Equal names mean the saved package matches the server's, so the
							// installer opens on the existing file in the external-storage folder
							// named after the package, with no download.
							if (upfilename.equals(filename)) {//如果盒子是最新的
								
								Intent intent_install = new Intent();
								intent_install.setAction("android.intent.action.VIEW");
								File file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName(),filename);
								intent_install.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");

								startActivity(intent_install);
							}else {//如果盒子不是最新的或者不存在

								// Otherwise the package is downloaded again into the same folder,
								// as in the branch with no saved name.
								Toast.makeText(getApplication(), "盒子在后台更新完成后，将通知你！", Toast.LENGTH_SHORT).show();
								
								new Thread(){
									public void run() {
										super.run();
										
										try {
											// The name callback stores the downloader's file name
											// in the filename field and in preferences, so the
											// next "update now" press can compare against it and
											// the completion handler can build the install path.
											FileDownloader loader = new FileDownloader(MainActivity.this,url, 
													new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName()), 
													1,new FileDownloader.FileNameInterface() {
														
														@Override
														public void getFileName(String filenames) {
															filename = filenames;//盒子压缩文件名字
															SharedPreferences.Editor editor = sp.edit();
															editor.putString(getString(R.string.boxapk_name), filename);
															editor.commit();
														}
													});
								
											loader.getFileSize();

											loader.download(new DownloadProgressListener() {
												
												int lastsize = 0;//前一次下载的文件大小
												@Override
												public void onDownloadSize(int size, boolean isComplete) {
													Logger.msg("HomeActivity","size:"+size+"    iscomplete:"+isComplete);
													// Sizes are only logged; the installer is launched
													// only once the downloader reports completion, using
													// the filename set by the callback.
													if(isComplete){
														Intent intent_install = new Intent();
														intent_install.setAction("android.intent.action.VIEW");
														File file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName(),
																filename);

														intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
													
														startActivity(intent_install);
													}
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
							} 
						}
					}.execute();
					
				}else {//如果sp里面没有数据，则重新下载更新
					
					
					// With no saved name there is nothing to compare, so the package is downloaded
					// straight away.
					Toast.makeText(getApplication(), "盒子在后台更新完成后，将通知你！", Toast.LENGTH_SHORT).show();
					
					new Thread(){
						public void run() {
							super.run();
							try {
								FileDownloader loader = new FileDownloader(MainActivity.this,url, 
										new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName()), 
										1, new FileDownloader.FileNameInterface() {
											
											@Override
											public void getFileName(String filenames) {
												filename = filenames;//盒子压缩文件名字
												SharedPreferences.Editor editor = sp.edit();
												editor.putString(getString(R.string.boxapk_name), filename);
												editor.commit();
											}
										});
								loader.getFileSize();

								loader.download(new DownloadProgressListener() {
									
									int lastsize = 0;//前一次下载的文件大小
									@Override
									public void onDownloadSize(int size, boolean isComplete) {
										Logger.msg("HomeActivity","size:"+size+"    iscomplete:"+isComplete);
										if(isComplete){
												
											Intent intent_install = new Intent();
											intent_install.setAction("android.intent.action.VIEW");
											File file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+getPackageName(),
													filename);
											intent_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
											startActivity(intent_install);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				
				break;
			default:
				break;
			}
		}
	};

	private String filename;
	/**
	 * Builds the update dialog from ttw_update_tip; the old size is struck through and the
	 * download url is stored as the "now" button's tag for the click handler.
	 */
	public void showUpdateDialog(final NewVersion version){
		dialog_update = new Dialog(MainActivity.this,R.style.custom_update);
		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.ttw_update_tip, null);
		TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
		TextView tv_appsize_old = (TextView) view.findViewById(R.id.tv_appsize_old);
		TextView tv_appsize_new = (TextView) view.findViewById(R.id.tv_appsize_new);
		TextView tv_update_content = (TextView)view.findViewById(R.id.tv_update_content);
		View btn_update_next = view.findViewById(R.id.btn_update_next);
		View btn_update_now = view.findViewById(R.id.btn_update_now);
		
		btn_update_next.setOnClickListener(onclick);
		
		btn_update_now.setTag(version.url);
		btn_update_now.setOnClickListener(onclick);
		
		tv_appsize_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中间横线
		// Prefixing "" makes the argument a String whatever the field's type.
		tv_appsize_old.setText(""+version.old_size);
		tv_appsize_new.setText(version.new_size);
		tv_update_content.setText(version.description);
		tv_version.setText(""+version.version+"");
		
		dialog_update.setContentView(view);
		dialog_update.show();
	}
	
	/**
	 * 检查版本更新
	 */
	public void checkupdate(){
		
		// Sends the current version code as a string to the server in the background; an
		// IllegalStateException is caught and leaves the result null, which shows no dialog.
		new AsyncTask<Void, Void, NewVersion>() {

			@Override
			protected NewVersion doInBackground(Void... params) {
				
				NewVersion newVersion = null;
				try {
					newVersion = GetDataImpl.getInstance(MainActivity.this).getNewUrl(""+Util.getVersionCode(MainActivity.this));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				return newVersion;
			}
			
			@Override
			protected void onPostExecute(NewVersion result) {
				// DialogUtil.dismissDialog runs before the result is checked.
				DialogUtil.dismissDialog();
				super.onPostExecute(result);
				// The dialog appears only when the server returned a version whose url is
				// non-empty.
				if(result != null){
					String url = result.url;
					if(!TextUtils.isEmpty(url)){
						showUpdateDialog(result);
					}
				}
				
			}
			
		}.execute();
	}
	
	/**
	 * 获取下载文件的真正的名字
	 * @param url  地址
	 * 
	 * @return String
	 */
	public static String getReallyFileName(final String url){
		// url未必真实，需进行跳转才能得到真正的地址
	
		String filename = "";
		HttpURLConnection conn = null;
		
		// A null or empty url returns null before any connection is opened; after an IOException
		// the method returns whatever filename held at that point.
		if (url == null || url.length() < 1)
			return null;
		try {
			URL myURL = new URL(url);
			conn = (HttpURLConnection) myURL.openConnection();
			// connect and getResponseCode force the request to be sent, so any redirect is
			// followed and getURL then gives the final address.
			conn.connect();
			conn.getResponseCode();

			URL absUrl = conn.getURL();
			// A Content-Disposition header is used as the name as it stands; without one the last
			// path segment of the final URL is used. Example: path "/apk/box_2.apk" splits into
			// "", "apk", "box_2.apk", giving "box_2.apk".
			filename = conn.getHeaderField("Content-Disposition");
			if (filename == null || filename.length() < 1) {
				String fileurl = absUrl.getFile();
				String[] urls = fileurl.split("/");
				filename = urls[urls.length - 1];
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return filename;
	}
	
	//搜索框
	@ViewInject(R.id.et_search)
	private EditText et_search;
	/**
	 * Gaining focus on the search field opens SearchActivity with the same slide animations as the
	 * click handler below.
	 */
	@OnFocusChange(R.id.et_search)
	public void onEtFocusChange(View view,boolean hasFocus){
		Logger.msg("HomeActivity", "hasFocus:"+hasFocus);
		if(hasFocus){
			Intent intent = new Intent(MainActivity.this,SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.inanimation,R.anim.outanimation);
		}
	}
	
	//游戏状态下载数量
	public static final String ACTION_DOWNLOAD_COUNT ="com.ttw.game.action_download_count";
	
	@ViewInject(R.id.rg_nav)
	private RadioGroup rg_nav;
	@ViewInject(R.id.rb_home)
	private RadioButton rb_home;
	@ViewInject(R.id.rb_rank)
	private RadioButton rb_rank;
	@ViewInject(R.id.rb_jifen)
	private RadioButton rb_jifen;
	@ViewInject(R.id.rb_download)
	private RadioButton rb_download;
	@ViewInject(R.id.rb_myself)
	private RadioButton rb_myself;
	private ImageButton share;
	private ImageButton people;
	private PopupWindow popupwindow;
	/**
	 * One xUtils-bound handler for four views; the search icon and the search field share a case
	 * through fall-through.
	 */
	@OnClick({R.id.homepage_people,R.id.et_search,R.id.iv_search,R.id.homepage_share})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.homepage_people:
			Intent inten = new Intent(MainActivity.this,UserCenterActivity.class);
			startActivity(inten);
			overridePendingTransition(R.anim.inanimation,R.anim.outanimation);
			break;
		case R.id.homepage_share:
			// ShareSDK is initialised on each share tap, before the OnekeyShare sheet is built.
			ShareSDK.initSDK(MainActivity.this);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// 分享标题
			oks.setTitle("U兔游戏");
			// 分享文本
			oks.setText("百分之百返利，拔极品装备，泡女神妹纸，就是这么任性！");
			// Changes the shared content by platform: Sina Weibo gets text with a link plus a url,
			// WeChat and Moments get their own titles, and WeChat Favorites gets the text alone.
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			        // 按平台改写分享的内容
					if (SinaWeibo.NAME.equals(platform.getName())) {
						paramsToShare.setText("百分之百返利，拔极品装备，泡女神妹纸，就是这么任性！http://www.game-portal.example/");
						paramsToShare.setUrl("http://www.game-portal.example/");
					}
					if (Wechat.NAME.equals(platform.getName())) {
						paramsToShare.setTitle("U兔游戏");
					}
					if (WechatMoments.NAME.equals(platform.getName())) {
						paramsToShare.setTitle("U兔游戏--指间畅玩“游”你更好！");
					}
					if (WechatFavorite.NAME.equals(platform.getName())) {
						paramsToShare.setText("百分之百返利，拔极品装备，泡女神妹纸，就是这么任性！");
					}
			    }
			  });

			oks.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Toast.makeText(getApplication(), "分享成功",Toast.LENGTH_SHORT).show();
				}
			});
		
			// 分享图片的网络路径
			oks.setImageUrl("http://g.hiphotos.baidu.com/image/w%3D310/sign=4448d6405f2c11dfded1b92253266255/d62a6059252dd42a0ea510080b3b5bb5c8eab8e0.jpg");
			// 分享链接
			oks.setUrl("http://www.game-portal.example/");
			// 标题链接
			oks.setTitleUrl("http://www.game-portal.example/");

			// 启动分享GUI
			oks.show(MainActivity.this);
			break;
		// No break between these cases, so both views open SearchActivity.
		case R.id.iv_search:
		case R.id.et_search:
		Intent intent = new Intent(MainActivity.this,SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.inanimation,R.anim.outanimation);
			break;
		}
	}
	
	/**
	 * Builds a full-screen, focusable popup from activity_pop whose three buttons only show
	 * toasts; touching anywhere on its root view dismisses it.
	 */
	private void initmPopupWindowView() {

		// 获取自定义布局文件activity_pop.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.activity_pop,
				null, false);
		// 创建全屏大小的PopupWindow实例
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置动画效果
		 popupwindow.setAnimationStyle(R.style.AppBaseTheme);
		 // A background drawable is set so that, with setOutsideTouchable, touches outside the
		 // content can dismiss the popup.
		 popupwindow.setBackgroundDrawable(new BitmapDrawable());
		 popupwindow.setOutsideTouchable(true);
		 Button btn_qq = (Button) customView.findViewById(R.id.qq);

		 Button btn_weixin = (Button) customView.findViewById(R.id.weixin);
		 Button btn_weibo = (Button) customView.findViewById(R.id.weibo);
		 btn_qq.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 Toast.makeText(getApplicationContext(), "马上为您分享到qq", Toast.LENGTH_SHORT).show();
			 }
		 });
		 btn_weixin.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 Toast.makeText(getApplicationContext(), "马上为您分享到您的朋友圈", Toast.LENGTH_SHORT).show();
			 }
		 });
		 btn_weibo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "马上为您分享到微博", Toast.LENGTH_SHORT).show();
				}
			});
		 // 点击弹窗任意处关闭弹窗
		 customView.setOnTouchListener(new View.OnTouchListener() {

				// Returns false so the touch is not consumed after the popup is dismissed and the
				// field cleared.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						popupwindow = null;
					}
					
					return false;
				}
			});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause to be called as a pair for each activity so
		// session time is counted.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
