/*
 * Shows the game gift-pack list and lets the user claim, request or copy gift codes. onCreate sets
 * up the window and list. loadDataForgift then fetches the items off the main thread, using the
 * logged-in username or an empty one, and binds them through GameGiftListAdapter. Each row's
 * action button keeps its state in its own text, and gamegiftOnclickListener branches on that text
 * to copy a shown code, request a spare code (淘号) or claim one (领取), then shows the result in a
 * dialog. Row data reaches the listeners through view tags, and onResume re-binds rows from the
 * shared gameGiftItems list.
 */
package com.dy.game.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.GameGiftInfo;
import com.dy.game.entity.GameGiftItem;
import com.dy.game.util.DialogUtil;
import com.dy.game.util.DimensionUtil;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.ImageCache;
import com.dy.game.util.Logger;
import com.dy.game.util.NetworkImpl;
import com.ym.game.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomepageGiftBagActivity extends Activity {
	protected static final String TAG = "HomepageGiftBagActivity";
	private Context ctx;
	/**
	 * 游戏列表
	 */
	private ListView lv_gamegift;
	/**
	 * 游戏列表
	 */
	private View content;
	/**
	 * 加載中
	 */
	private View loading;
	/**
	 * 加载中图片
	 */
	private View iv_loading;
	/**
	 * 游戏列表适配器
	 */
	private GameGiftListAdapter gamegift_adapter;
	/**
	 * 游戏礼包列表
	 */
	private List<GameGiftItem> gameGiftItems;
	private ImageView agame_back;
	private SharedPreferences sp_appname;
	private View rootView;
	private ScrollView sv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Adjust-nothing keeps the layout from resizing when the soft keyboard opens, and the
		// translucent-status flag lets the window draw under the status bar.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		//去除标题
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.homepage_giftbag);
		lv_gamegift = (ListView) findViewById(R.id.lv_gamegift);
		content = findViewById(R.id.content);
		loading = findViewById(R.id.loading);
		iv_loading = findViewById(R.id.iv_loadding);
		View view_header = new View(getApplication());
		view_header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(getApplication(), 4)));
		// This 4dp spacer is added before setAdapter. It shifts list positions by one, but the
		// item click handler reads the row's tag and never uses the position; the spacer itself
		// is not selectable, so a tap on it opens nothing.
		lv_gamegift.addHeaderView(view_header, null, false);
		// The fetch runs asynchronously, so starting it before the back button is wired does not
		// delay that listener.
		loadDataForgift();
		agame_back = (ImageView) findViewById(R.id.agame_back);
		agame_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 按所有子项的总高度设置ListView的高度
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {      
		ListAdapter listAdapter = listView.getAdapter();      
		if (listAdapter != null) {      
			int totalHeight = 0;      
			int len = listAdapter.getCount(); 
			for  (int i = 0; i <len; i++) {     //listAdapter.getCount()返回数据项的数目      
				View listItem = listAdapter.getView(i, null, listView);      
				listItem.measure(0, 0); //计算子项View 的宽高      
				totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度      
			}      
			ViewGroup.LayoutParams params = listView.getLayoutParams(); 
			params.height = totalHeight  + (listView.getDividerHeight() * (listAdapter.getCount() - 1));      
			listView.setLayoutParams(params); 
		}    
	}

	/**
	 * 加载游戏礼包数据
	 */
	private void loadDataForgift() {
		// The spinner is shown on the main thread before the task starts; dismissloadding in
		// onPostExecute reverses each of these three steps.
		showloadding();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A logged-out user is sent as an empty username, so the item list is requested
				// either way.
				String username = "";
				if (UserInfoService.isLogin) {
					username = UserInfoService.userinfo.username;
				}
				// gameGiftItems is assigned on the background thread and read only in
				// onPostExecute, which runs on the main thread after doInBackground returns.
				gameGiftItems = GetDataImpl.getInstance(ctx).getGameGiftItems(username);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dismissloadding();
				// On a null result the spinner is still hidden and the content shown, but no
				// adapter or click listener is set, so the list stays empty apart from the header
				// spacer.
				if (gameGiftItems != null) {
					System.out.println("数据打印==========="+"gis"+gameGiftItems);
					gamegift_adapter = new GameGiftListAdapter(gameGiftItems);
					lv_gamegift.setAdapter(gamegift_adapter);
					lv_gamegift.setOnItemClickListener(onitemclickListener);
				}

			}

			/**
			 * dismiss加载中动画界面
			 */
			private void dismissloadding() {
				content.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				iv_loading.clearAnimation();
			}
		};
		task.execute();
	}

	/**
	 * 加载中
	 */
	private void showloadding() {
		content.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		Animation anim = DialogUtil.rotaAnimation();
		iv_loading.startAnimation(anim);
	}

	
	/**
	 * 游戏列表adapter
	 */
	private class GameGiftListAdapter extends BaseAdapter {
		private List<GameGiftItem> objs = null;

		private LayoutInflater inflater = null;

		public GameGiftListAdapter(List<GameGiftItem> objs) {
			this.objs = objs;
			inflater = LayoutInflater.from(HomepageGiftBagActivity.this);
		}

		public int getCount() {

			return objs.size();
		}

		public Object getItem(int position) {

			return objs.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. Its child views are
			// looked up once and cached in a ViewHold stored as the row's tag, which later binds
			// and onItemClick read back.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.ttw_mainload_gamegift_item, null);
				ViewHold holder = new ViewHold();
				holder.iv_game_icon = (ImageView) convertView
						.findViewById(R.id.iv_game_icon);
				holder.tv_game_name = (TextView) convertView
						.findViewById(R.id.tv_game_name);
				holder.tv_gift_detail = (TextView) convertView
						.findViewById(R.id.tv_gift_detail);
				holder.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				holder.tv_copy_code = (TextView) convertView
						.findViewById(R.id.tv_copy_code);
				holder.tv_gamegift_code = (TextView) convertView
						.findViewById(R.id.tv_gamegift_code);
				holder.ll_code_show = (LinearLayout) convertView
						.findViewById(R.id.ll_code_show);
				convertView.setTag(holder);
			}
			final ViewHold vh = (ViewHold) convertView.getTag();

			// usercode "0" marks a gift the user has not claimed. Any other value is the claimed
			// code, shown in ll_code_show, with the button switched to copy it.
			if (!objs.get(position).usercode.equals("0")) {
				vh.tv_gamegift_code.setText("已领取");
				vh.tv_copy_code.setText("复制序列号");
				vh.ll_code_show.setVisibility(View.VISIBLE);
				TextView tv = (TextView) vh.ll_code_show
						.findViewById(R.id.tv_gift_code);
				tv.setText(objs.get(position).usercode);
			} else {
				vh.tv_gamegift_code.setText("剩余礼包数量：");
				// For an unclaimed gift the button depends on stock. total 0 gives 淘号 and hides
				// the code box, while total 12, for example, gives 领取 and shows "12" in the code
				// box as the remaining count.
				if (objs.get(position).total == 0) {
					vh.tv_copy_code.setText("淘号");
					vh.ll_code_show.setVisibility(View.GONE);
				} else {
					vh.tv_copy_code.setText("领取");
					vh.ll_code_show.setVisibility(View.VISIBLE);
					TextView tv = (TextView) vh.ll_code_show
							.findViewById(R.id.tv_gift_code);
					tv.setText(objs.get(position).total + "");
				}
			}
			vh.tv_game_name.setText("《" + objs.get(position).title + "》");
			vh.tv_gift_detail.setText(objs.get(position).content);
			// starttime 为秒级时间戳
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Logger.msg(TAG, new Date(objs.get(position).starttime) + " 时间戳："
					+ objs.get(position).starttime);
			String str_data = null;
			try {
				// starttime is in seconds and is scaled to the milliseconds Date expects, so
				// 1500000000 becomes 1500000000000. The 1000L literal makes the product a long, so
				// it cannot overflow int. If formatting throws, the field is cleared so a recycled
				// row shows no stale date.
				str_data = sdf.format(new Date(
						objs.get(position).starttime * 1000L));
				vh.tv_start_time.setText(str_data);
			} catch (Exception e) {
				e.printStackTrace();
				vh.tv_start_time.setText("");
			}

			// Both callbacks write into this row's holder. LoadImageBefore sets whatever bitmap it
			// receives, even null, while the network callback ignores null and a bitmap for a game
			// the recycled row no longer shows.
			vh.iv_game_icon.setTag(objs.get(position).game_image);
			ImageCache.getBitmap(objs.get(position).game_image,
					ctx, new ImageCache.ImageCallBack() {
						@Override
						public void LoadImageFromIntenet(Bitmap bm) {
							if (bm != null && objs.get(position).game_image.equals(vh.iv_game_icon.getTag())) {
								vh.iv_game_icon.setImageBitmap(bm);
							}
						}

						@Override
						public void LoadImageBefore(Bitmap bm) {
							vh.iv_game_icon.setImageBitmap(bm);
						}
					});
			// These tags are what the click listeners read: infoid as ll_code_show's plain tag,
			// the title under the key R.string.app_name, and ll_code_show itself as the button's
			// tag. This lets the button handler reach its row's data without a position.
			vh.ll_code_show.setTag(objs.get(position).infoid);
			vh.ll_code_show.setTag(R.string.app_name, objs.get(position).title);
			vh.tv_copy_code.setTag(vh.ll_code_show);
			// One listener instance serves every row, so its gift_dialog field is shared by all
			// rows.
			vh.tv_copy_code.setOnClickListener(gamegiftOnclickListener);
			return convertView;
		}

		// 本地存入礼包信息
		public void putString(String gift_name, String gift_code) {
			SharedPreferences.Editor edit = sp_appname.edit();
			edit.putString(gift_name, gift_code);
			edit.commit();
		}

		class ViewHold {
			ImageView iv_game_icon; // 游戏图标
			TextView tv_game_name; // 游戏名称
			TextView tv_gift_detail; // 礼包详情
			TextView tv_start_time; // 开始时间
			TextView tv_copy_code; // 复制礼包号
			TextView tv_gamegift_code; // 礼包领取状态
			LinearLayout ll_code_show; // 显示礼包号
		}
	}

	/**
	 * 游戏列表item监听
	 */
	private OnItemClickListener onitemclickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int position,
				long row) {
			// The network check comes first; when offline, no tag is read and nothing opens.
			if (!NetworkImpl.isNetWorkConneted(ctx)) {
				Toast.makeText(ctx, "网络链接错误！请检查当前网络状态！",
						Toast.LENGTH_SHORT).show();
			} else {
				GameGiftListAdapter.ViewHold vh = (GameGiftListAdapter.ViewHold) view.getTag();
				LinearLayout ll_code = vh.ll_code_show;
				int infoid = (Integer) ll_code.getTag();
				// infoid 0 is treated as a game under maintenance and gets a toast instead of the
				// detail screen.
				if (infoid == 0) {
					Toast.makeText(ctx, "抱歉！该游戏正在维护", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent_gamegift = new Intent(ctx, GamegiftDetailActivity.class);
					intent_gamegift.putExtra("infoid", infoid + "");
					intent_gamegift.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					ctx.startActivity(intent_gamegift);
				}
			}
		}
	};

	private OnClickListener gamegiftOnclickListener = new OnClickListener() {
		// Each successful request replaces this field. A dialog's close button dismisses whichever
		// dialog the field holds at the moment of the tap.
		private Dialog gift_dialog = null;

		public void onClick(View v) {
			switch (v.getId() ) {
			case R.id.tv_copy_code:
				// Every button action needs a login; a logged-out tap only shows a toast.
				if (!UserInfoService.isLogin) {
					Toast.makeText(ctx, "请先登录！", Toast.LENGTH_SHORT).show();
				} else {
					final TextView tv = (TextView) v;
					final LinearLayout ll_code = (LinearLayout) v.getTag();
					final int infoid =(Integer) ll_code.getTag();
					final String title = (String) ll_code.getTag(R.string.app_name);
					final TextView tv_gift_code = (TextView) ll_code.findViewById(R.id.tv_gift_code);
					final TextView tv_gamegift_code = (TextView) ll_code.findViewById(R.id.tv_gamegift_code);
					// The button's text is its state. The copy case breaks out of the switch at
					// once, so it never reaches the network check below.
					if (tv.getText().equals("复制序列号")) {
						ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText( tv_gift_code.getText().toString());
						Toast.makeText(ctx, "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
						break;
					} else if (tv.getText().equals("淘号")) {
						AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
							String giftcode;
							@Override
							protected Void doInBackground(String... params) {
								String infoid = params[0];
								if (infoid != null) {
									giftcode = GetDataImpl.getInstance(ctx)
											.amoyGiftByinfoid(infoid);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// A null code is treated as failure and shown as a server-busy
								// toast. Otherwise the row's views are updated in place and a
								// dialog shows the code.
								if (giftcode != null) {
									ll_code.setVisibility(View.VISIBLE);
									tv_gift_code.setText(giftcode);
									tv_gamegift_code.setText("已领取");
									LayoutInflater inflater = getLayoutInflater();
									gift_dialog = new Dialog(HomepageGiftBagActivity.this,
											R.style.customDialog);
									View gift_view = inflater.inflate(
											R.layout.ttw_mainload_gamegift_dialog, null);
									final TextView tv_code = (TextView) gift_view
											.findViewById(R.id.tv_gamegift_code);
									final TextView tv_title = (TextView) gift_view
											.findViewById(R.id.tv_title);
									tv_title.setText("淘取成功");
									tv_code.setText(giftcode);
									LayoutParams lp = new LayoutParams(
											DimensionUtil.dip2px(getApplication(), 265),
											LayoutParams.WRAP_CONTENT);
									gift_view.findViewById(R.id.tv_dialog_close)
									.setOnClickListener(
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (gift_dialog != null
															&& gift_dialog
															.isShowing()) {
														gift_dialog.dismiss();
													}
												}
											});
									gift_view.findViewById(R.id.tv_copy)
									.setOnClickListener(
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													ClipboardManager cmb = (ClipboardManager) ctx
															.getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setText(tv_code
															.getText().toString());
													Toast.makeText(
															ctx,
															"复制成功！请粘贴到指定地方",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
									gift_dialog.setContentView(
											gift_view, lp);
									
									// The new text puts the button into copy mode until the row is
									// bound again. This path leaves gameGiftItems unchanged, so a
									// re-bind restores the state stored in the item.
									tv.setText("复制序列号");
									gift_dialog.show();
								} else {
									Toast.makeText(ctx, "服务器繁忙！请稍候再试！", Toast.LENGTH_SHORT).show();
								}

							}
						};
						task.execute(infoid + "");
					}
					// Only 领取 waits on this check; when offline, the claim request is not sent.
					if (!NetworkImpl.isNetWorkConneted(ctx)) {
						Toast.makeText(getApplication(), "网络链接错误！请检查当前网络状态！",
								Toast.LENGTH_SHORT).show();
					} else {if (tv.getText().equals("领取")) {

						AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
							GameGiftInfo giftInfo;

							@Override
							protected Void doInBackground(String... params) {
								String infoid = params[0];
								if (infoid != null) {
									// The claim uses the logged-in user's name; the login check
									// above is what let this branch run.
									giftInfo = GetDataImpl
											.getInstance(ctx)
											.querygiftBYname(
													infoid,
													UserInfoService.userinfo.username);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// A result counts as success only when both the info and its msg
								// are present; anything else gets the server-busy toast.
								if (giftInfo != null && giftInfo.msg != null) {
									ll_code.setVisibility(View.VISIBLE);
									tv_gift_code.setText(giftInfo.code);
									tv_gamegift_code.setText("已领取");
									LayoutInflater inflater = getLayoutInflater();
									gift_dialog = new Dialog(HomepageGiftBagActivity.this,
											R.style.customDialog);
									View gift_view = inflater.inflate(
											R.layout.ttw_mainload_gamegift_dialog, null);
									final TextView tv_code = (TextView) gift_view
											.findViewById(R.id.tv_gamegift_code);
									TextView tv_title = (TextView) gift_view
											.findViewById(R.id.tv_title);

									// msg "1" means the gift was already claimed, and any other
									// msg is shown as a new claim. In both cases the returned code
									// is displayed and copied into the row.
									if (giftInfo.msg.equals("1")) {
										tv_title.setText("你已领取过礼包");
									} else {
										tv_title.setText("领取成功");
									}									tv_code.setText(giftInfo.code);
									LayoutParams lp = new LayoutParams(
											DimensionUtil.dip2px(getApplication(), 265),
											LayoutParams.WRAP_CONTENT);
									gift_view.findViewById(R.id.tv_dialog_close)
									.setOnClickListener(
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													if (gift_dialog != null
															&& gift_dialog
															.isShowing()) {
														gift_dialog.dismiss();
													}
												}
											});
									gift_view.findViewById(R.id.tv_copy)
									.setOnClickListener(
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													ClipboardManager cmb = (ClipboardManager) ctx
															.getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setText(tv_code
															.getText().toString());
													Toast.makeText(
															ctx,
															"复制成功！请粘贴到指定地方",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

									gift_dialog.setContentView(
											gift_view, lp);
									tv.setText("复制序列号");
									// the item keeps the claimed code, so the row shows it when bound again
									for (GameGiftItem item : gameGiftItems) {
										// Every item with this infoid gets the code, not only the
										// tapped row's item, so rows bound later show the claimed
										// state.
										if (item.infoid == infoid) {
											item.usercode = giftInfo.code;
										}
									}
									gift_dialog.show();
								} else {
									Toast.makeText(ctx, "服务器繁忙！请稍候再试！", Toast.LENGTH_SHORT).show();
								}
							}
						};
						task.execute(infoid + "");
					}
					
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first load returns a list. After that, coming back to
		// this screen re-binds the visible rows from gameGiftItems, which picks up codes written
		// by the 领取 callback.
		if (gamegift_adapter != null) {
			gamegift_adapter.notifyDataSetChanged();
		}
	}
}
