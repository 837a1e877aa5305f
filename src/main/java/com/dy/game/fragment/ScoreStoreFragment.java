/*
 * Lists the first page of store items, lets a logged-in user exchange one, and shows the points
 * line. initView starts the load itself; when it ends, items is set and the adapter built, and
 * both the click handler and the adapter read items by position. Subclasses override loadItems,
 * rowTexts and exchange to show another kind of item. Every exchange ends in showResult, which
 * toasts and then refetches the points before redrawing the line.
 */
package com.dy.game.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.ConversionGift;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.List;

/*
 * 积分商城：用积分兑换礼品（1 虚拟礼品得兑换码，2 实物需填写地址和联系方式）
 */
public class ScoreStoreFragment extends BaseFragment {
	/**
	 * Application context, also used by subclasses for data calls and toasts.
	 */
	protected Context ctx;
	private TextView tv_my_jifen;
	/**
	 * Null until the load finishes, or after it fails; the adapter then reports no rows.
	 */
	private List<?> items;

	@Override
	protected View initView(LayoutInflater inflater) {
		ctx = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.ttw_scorestore_page, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		tv_my_jifen = (TextView) view.findViewById(R.id.tv_my_jifen);
		final ListView lv = (ListView) view.findViewById(R.id.lv_store);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked on each click, since login can change while the page is open.
				if (!UserInfoService.isLogin) {
					Toast.makeText(ctx, "请先登录！", Toast.LENGTH_SHORT).show();
				} else {
					exchange(items.get(position));
				}
			}
		});
		showloadding();
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected List<?> doInBackground(Void... params) {
				return loadItems();
			}

			@Override
			protected void onPostExecute(List<?> result) {
				dismissloadding();
				items = result;
				lv.setAdapter(new ItemAdapter());
			}
		}.execute();
		// Drawn at once from what UserInfoService holds, independent of the list load.
		showJifen();
		return view;
	}

	/** the first page of this store */
	protected List<?> loadItems() {
		return GetDataImpl.getInstance(ctx).getConversionGiftsByPage(1);
	}

	/**
	 * Returns exactly three texts, in the order title, price in points, stock left.
	 */
	protected String[] rowTexts(Object item) {
		ConversionGift gift = (ConversionGift) item;
		return new String[] { gift.title, gift.jifen + "积分", "剩余" + gift.total + "件" };
	}

	protected void exchange(Object item) {
		final ConversionGift gift = (ConversionGift) item;
		// Type 1 is exchanged at once; every other type goes through the address form.
		if (gift.type == 1) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return GetDataImpl.getInstance(ctx).conversionGift_virtual(gift.infoid,
							UserInfoService.userinfo.username, System.currentTimeMillis() / 1000);
				}

				@Override
				protected void onPostExecute(String result) {
					// The reply is the code followed by SUCCESS; for example ABC123SUCCESS shows
					// the code ABC123.
					if (result.endsWith("SUCCESS")) {
						showResult("兑换成功！兑换码：" + result.substring(0, result.length() - "SUCCESS".length()));
					} else {
						showResult("兑换失败！错误码：" + result);
					}
				}
			}.execute();
			return;
		}
		// Built on the activity rather than ctx, because a dialog needs an activity's window.
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText et_address = new EditText(getActivity());
		et_address.setHint("收货地址");
		final EditText et_contact = new EditText(getActivity());
		et_contact.setHint("联系方式");
		form.addView(et_address);
		form.addView(et_contact);
		new AlertDialog.Builder(getActivity()).setTitle(gift.title).setView(form).setNegativeButton("取消", null)
				.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String address = et_address.getText().toString().trim();
						final String contact = et_contact.getText().toString().trim();
						// The trimmed values are checked, so spaces alone count as empty; the
						// dialog still closes and the user has to start again.
						if (TextUtils.isEmpty(address) || TextUtils.isEmpty(contact)) {
							Toast.makeText(ctx, "收货地址和联系方式不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								return GetDataImpl.getInstance(ctx).conversionGift_Actual(gift.infoid,
										UserInfoService.userinfo.username, System.currentTimeMillis() / 1000, address,
										contact);
							}

							@Override
							protected void onPostExecute(Integer result) {
								// Zero means success; any other number is shown as the error code.
								showResult(result == 0 ? "兑换成功！我们会尽快发货" : "兑换失败！错误码：" + result);
							}
						}.execute();
					}
				}).show();
	}

	/** tells the result and refreshes the user's points */
	protected void showResult(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// showJifen below reads userinfo.jifen only after this call has returned.
				GetDataImpl.getInstance(ctx).getSumJifen(UserInfoService.userinfo.username);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				showJifen();
			}
		}.execute();
	}

	private void showJifen() {
		// A logged-out user sees a prompt instead of points.
		tv_my_jifen.setText(UserInfoService.isLogin ? "我的积分：" + UserInfoService.userinfo.jifen : "请先登录！");
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows while items is null, so the list can be drawn before or without data.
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
			// A recycled row is reused; all three texts are overwritten, so nothing of its old
			// item shows through.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.ttw_scorestore_item, null);
			}
			String[] texts = rowTexts(items.get(position));
			((TextView) convertView.findViewById(R.id.tv_title)).setText(texts[0]);
			((TextView) convertView.findViewById(R.id.tv_jifen)).setText(texts[1]);
			((TextView) convertView.findViewById(R.id.tv_desc)).setText(texts[2]);
			return convertView;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
	}
}
