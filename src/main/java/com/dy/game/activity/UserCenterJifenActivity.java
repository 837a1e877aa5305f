/*
 * Points history screen that loads log entries page by page and appends them to one list. initUI
 * starts myTask for page 1; when results arrive, myTask copies the rows into toalList, wraps that
 * list in a JifenListAdapter and moves page on. A scroll listener then loads further pages.
 * onScroll records whether the last row is visible, and when scrolling stops in that state a
 * background task fetches the current page, which the adapter appends with setList. One
 * ProgressDialog is shown and dismissed around each load.
 */
package com.dy.game.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.JifenLog;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCenterJifenActivity extends BaseActivity implements View.OnClickListener{

	private ListView lv_jifen_list;
	/**
	 * Shared by both loaders: it is shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog ;
	private boolean isdivpage;
	private List<JifenLog> toalList = new ArrayList<JifenLog>();
	/**
	 * Next page to request. It starts at 1 and each load bumps it by one, so after the initial
	 * load and one scroll load it holds 3.
	 */
	int page = 1;
	JifenListAdapter adpater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_usercenter_myjifen);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);//输入法弹出时不调整布局
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    //状态栏半透明
	}
	@Override
	protected void initUI() {

		findViewById(R.id.rl_nav).setOnClickListener(this);
		lv_jifen_list = (ListView) findViewById(R.id.lv_jifen_list);
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载");

		new myTask().execute(page+"");

		lv_jifen_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isdivpage && scrollState == SCROLL_STATE_IDLE) {
					
					new AsyncTask<Void, Void, Void>(){
						@Override
						protected void onPreExecute() {
							dialog.show();
						}
						@Override
						protected Void doInBackground(Void... params) {
							// toalList is replaced by the fetched page, while the adapter keeps
							// its own reference and gets the new rows appended in onPostExecute.
							// page advances here, on the background thread.
							toalList = GetDataImpl.getInstance(UserCenterJifenActivity.this).getJifenlog(UserInfoService.userinfo.username, page+"");
							page++;
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							dialog.dismiss();
							adpater.setList(toalList);
							adpater.notifyDataSetChanged();
						}
					}.execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True when the last row is on screen: 10 first visible plus 8 visible equals 18
				// total. An empty list gives 0+0==0, which is also true.
				isdivpage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
	}
	@Override
	protected void initData() {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
	}

	class myTask extends AsyncTask<String, Void, List<JifenLog>> {

		@Override
		protected List<JifenLog> doInBackground(String... params) {
			return GetDataImpl.getInstance(UserCenterJifenActivity.this).getJifenlog(UserInfoService.userinfo.username, params[0]);
		}

		@Override
		protected void onPostExecute(List<JifenLog> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				for(int i=0;i<result.size();i++) {
					toalList.add(result.get(i));
				}
				
				// On the first page the adapter wraps the toalList object itself rather than a
				// copy.
				if(page==1) {
					adpater = new JifenListAdapter(toalList);
					lv_jifen_list.setAdapter(adpater);
					
				}else {
					adpater.setList(toalList);
					adpater.notifyDataSetChanged();
				}
				
			}
			// page advances even when the result is null, so the next request asks for the
			// following page.
			page++;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

	}
	// 把秒级时间戳转化为年月日
	public static String getStrTime(String cc_time) {
		// The input is in seconds, and multiplying by 1000 gives the milliseconds Date expects:
		// "86400" becomes 86400000. Long.valueOf throws NumberFormatException on non-numeric text,
		// and the date is formatted in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		long lcc_time = Long.valueOf(cc_time);
		return sdf.format(new Date(lcc_time * 1000L));
	}

	private class JifenListAdapter extends BaseAdapter {

		private List<JifenLog> items = null;

		public JifenListAdapter(List<JifenLog> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
			return items != null ? items.size():0;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder_gameitem vh;
			// Rows are inflated once and their views cached in a tag holder, so recycled rows skip
			// the inflate and the lookups.
			if (convertView == null) {
				vh = new ViewHolder_gameitem();
				convertView = getLayoutInflater().inflate(R.layout.ttw_usercenter_jifen_item, null);

				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
				vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

				convertView.setTag(vh);
			}
			vh = (ViewHolder_gameitem) convertView.getTag();
			
			// create_time is turned into text here and parsed back by getStrTime.
			String c_time = getStrTime(items.get(position).create_time+"");
			vh.tv_time.setText(c_time);
			vh.tv_jifen.setText(items.get(position).jifen+"");
			vh.tv_msg.setText(items.get(position).beizhu);
			
			return convertView;
		}

		public void setList(List<JifenLog> list) {
			// Appends rather than replaces, ignores null, and refreshes the list itself.
			if(list!=null) {
				for(int i=0;i<list.size();i++) {
					this.items.add(list.get(i));
				}
				
				notifyDataSetChanged();
			}
		}
	}

	private static class ViewHolder_gameitem {
		TextView tv_time;
		TextView tv_jifen;
		TextView tv_msg;
	}
}
