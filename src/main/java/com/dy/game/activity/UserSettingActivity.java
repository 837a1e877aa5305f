/*
 * Shows the user settings page: an avatar that can be replaced from the camera or the picture
 * library, links to the password and nickname screens, and a logout button. Every row, and the
 * buttons of both lazily built dialogs, send their clicks to the single onClick switch. The
 * avatar's file path is kept in shared preferences under "login_img". initData and onResume read
 * it to show the picture. onActivityResult writes a new copy to storage, deletes the file the old
 * path names and stores the new path.
 */
package com.dy.game.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.util.DimensionUtil;
import com.dy.game.util.ImageCache;
import com.dy.game.util.SharePrefUtil;
import com.ym.game.R;

public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 拍照
	 */
	private static final int CAMERA_REQUEST = 10;
	/**
	 * 照片库
	 */
	private static final int PIC_TEAM = 11;
	/**
	 * Logout confirmation dialog, built on the first showDialog_exit call and reused after that.
	 */
	private Dialog dialog_exit;
	/**
	 * Avatar source dialog with camera, library and cancel options, built once by
	 * showDialog_header and reused.
	 */
	private Dialog dialog_header;
	/**
	 * The avatar view; initData, onResume and onActivityResult all write into it, so initUI must
	 * have run before them.
	 */
	private ImageView iv_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.ttw_user_setting);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@Override
	protected void initUI() {
		findViewById(R.id.rl_paizhao).setOnClickListener(this);
		findViewById(R.id.rl_rpwd).setOnClickListener(this);
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.tv_exit).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nav)).setText("用户界面设置");
		findViewById(R.id.rl_nav).setOnClickListener(this);
		iv_user = (ImageView) findViewById(R.id.iv_user);
	}

	@Override
	protected void initData() {
		String url = SharePrefUtil.getString(this, "login_img", "");
		// A missing key falls back to "", which skips loading; any exception from ImageCache is
		// printed and the default picture stays.
		if (!"".equals(url)) {
			try {
				iv_user.setImageBitmap(ImageCache.getBitmap(url, this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The dialog buttons share this switch with the page rows because showDialog_exit and
		// showDialog_header register this activity as their listener.
		switch (v.getId()) {
		case R.id.tv_paizhao://拍照
			// The source dialog is closed before the picker opens, so it is not still showing when
			// the activity comes back.
			if (dialog_header != null && dialog_header.isShowing()) {
				dialog_header.dismiss();
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;
		case R.id.tv_inphotos://打照片库
			if (dialog_header != null && dialog_header.isShowing()) {
				dialog_header.dismiss();
			}
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			// Only JPEG images are offered, and the result arrives under PIC_TEAM.
			getImage.setType("image/jpeg");
			super.startActivityForResult(getImage, PIC_TEAM);
			break;
		case R.id.tv_cancle://取消
			if (dialog_header != null && dialog_header.isShowing()) {
				dialog_header.dismiss();
			}
			break;
		case R.id.btn_sure://退出
			if (dialog_exit != null && dialog_exit.isShowing()) {
				dialog_exit.dismiss();
			}
			// Logout only clears the static login state in UserInfoService and stays on this page;
			// the stored avatar path is left as it is.
			UserInfoService.isLogin = false;
			UserInfoService.userinfo=null;
			Toast.makeText(getApplication(), "退出登录成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_cancel://取消退出
			if (dialog_exit != null && dialog_exit.isShowing()) {
				dialog_exit.dismiss();
			}
			break;
		case R.id.rl_paizhao://头像选择拍照\拍照片
			showDialog_header();
			break;
		case R.id.rl_rpwd://重置密码界面
			Intent intent_rpwd = new Intent(this, UserRpwdActivity.class);
			startActivity(intent_rpwd);
			// The password screen gets a custom enter and exit animation; the nickname screen
			// opens with the default transition.
			overridePendingTransition(R.anim.act_in, R.anim.act_out);
			break;
		case R.id.rl_nickname://昵称
			Intent intent_nickname = new Intent(this, SetNicknameActivity.class);
			startActivity(intent_nickname);
			break;
		case R.id.tv_exit://退出登录
			showDialog_exit();
			break;
		case R.id.rl_nav://导航返回
			finish();
			// Back navigation plays the reverse animation pair after finishing.
			overridePendingTransition(R.anim.act_back_out_in,
					R.anim.act_back_in_out);
			break;
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the "data"
		// extra, and that thumbnail is what gets shown and saved here.
		if (requestCode == CAMERA_REQUEST && resultCode == this.RESULT_OK) {
			Toast.makeText(getApplication(), "图片地址：" + data.getData(),
					Toast.LENGTH_SHORT).show();
			Bitmap photo = (Bitmap) data.getExtras().get("data"); // get bitmap
			iv_user.setImageBitmap(photo);
			String path = ImageCache.write2sdcard(photo, getApplication());
			Toast.makeText(getApplication(), "保存的sdcard路径：" + path,
					Toast.LENGTH_LONG).show();
			// The old path is read and its file deleted before the new path is saved; swapping
			// these steps would delete the picture just written.
			ImageCache.deleteFile(SharePrefUtil.getString(this, "login_img",
					""));
			SharePrefUtil.saveString(this, "login_img", path);
		} else if (requestCode == PIC_TEAM) {
			// The content-provider query runs off the main thread, and onPostExecute then updates
			// the view on the main thread.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String filePath = null;
					Cursor cursor = null;
					try {
						Uri selectedImage = data.getData();
						// The MediaStore DATA column gives a filesystem path for the picked
						// content Uri.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					} catch (RuntimeException e) {
						// no data, no cursor, no row or no path column: no picture
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// Stays null when any step fails, so onPostExecute skips the update.
					return filePath;
				}

				@Override
				protected void onPostExecute(String result) {
					// A null or empty result leaves the avatar and the stored path unchanged.
					if (!TextUtils.isEmpty(result)) {
						Bitmap bm = ImageCache.getBitmaFromFile(result,
								UserSettingActivity.this);
						iv_user.setImageBitmap(bm);
						ImageCache.deleteFile(SharePrefUtil.getString(
								UserSettingActivity.this, "login_img", ""));
						// The picked image is re-encoded into a new file, so the stored path names
						// this copy and a later deleteFile never removes the library original.
						String path = ImageCache.write2sdcard(bm,
								getApplication());
						Toast.makeText(getApplication(),
								"从照片库里面选择的图片保存的sdcard路径：" + path,
								Toast.LENGTH_LONG).show();
						// 将本地头像路径保存到sp中
						SharePrefUtil.saveString(UserSettingActivity.this,
								"login_img", path);
					}
				}
			}.execute();
		}
	}

	public void showDialog_exit() {
		if (dialog_exit == null) {
			dialog_exit = new Dialog(this, R.style.customDialog);
			dialog_exit.setCancelable(true);
			dialog_exit.setCanceledOnTouchOutside(true);
			View view_dialog = getLayoutInflater().inflate(
					R.layout.ttw_userlogin_exit_dialog, null);
			view_dialog.findViewById(R.id.btn_cancel)
					.setOnClickListener(this);
			view_dialog.findViewById(R.id.btn_sure).setOnClickListener(this);
			// The dialog is 250 x 120 dp, converted to pixels for this screen's density.
			dialog_exit.setContentView(view_dialog, new ViewGroup.LayoutParams(
					DimensionUtil.dip2px(this, 250),
					DimensionUtil.dip2px(this, 120)));
		}
		dialog_exit.show();
	}

	@Override
	protected void onResume() {
		/**
		 * 每次返回本界面分别取出本地头像显示在头像上
		 */
		Bitmap bm = ImageCache.getBitmaFromFile(SharePrefUtil.getString(this,
				"login_img", ""), this);
		// A null bitmap keeps whatever the view already shows.
		if (bm != null) {
			iv_user.setImageBitmap(bm);
		}
		super.onResume();
	}

	public void showDialog_header() {

		if (dialog_header == null) {
			dialog_header = new Dialog(this, R.style.customDialog);
			dialog_header.setCancelable(true);
			dialog_header.setCanceledOnTouchOutside(true);
			View view_dialog = getLayoutInflater().inflate(
					R.layout.ttw_head_select, null);
			view_dialog.findViewById(R.id.tv_paizhao).setOnClickListener(this);
			view_dialog.findViewById(R.id.tv_inphotos)
					.setOnClickListener(this);
			view_dialog.findViewById(R.id.tv_cancle).setOnClickListener(this);

			// The dialog takes the full width, with its height fitted to the three options.
			dialog_header.setContentView(view_dialog, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog_header.show();
	}

}
