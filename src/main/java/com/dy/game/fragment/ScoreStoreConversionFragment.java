/*
 * Turns the points store into a task list: it loads the first page of tasks instead of gifts,
 * shows each as title, reward and description, and claims a clicked task in the background. The
 * parent's list, login check and points refresh are used unchanged.
 */
package com.dy.game.fragment;

import android.os.AsyncTask;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.ConversionTask;
import com.dy.game.util.GetDataImpl;

import java.util.List;

/*
 * 赚积分：完成任务领取积分
 */
public class ScoreStoreConversionFragment extends ScoreStoreFragment {

	@Override
	protected List<?> loadItems() {
		return GetDataImpl.getInstance(ctx).getConversionTaskByPage(1);
	}

	@Override
	protected String[] rowTexts(Object item) {
		ConversionTask task = (ConversionTask) item;
		// Order matters: the parent puts these three into the title, points and description views.
		return new String[] { task.title, "+" + task.jifen + "积分", task.descrip };
	}

	@Override
	protected void exchange(Object item) {
		final ConversionTask task = (ConversionTask) item;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The time is sent in seconds since the epoch.
				return GetDataImpl.getInstance(ctx).conversionTask_virtual(task.taskid,
						UserInfoService.userinfo.username, System.currentTimeMillis() / 1000);
			}

			@Override
			protected void onPostExecute(String result) {
				// Only the exact reply SUCCESS counts; anything else, null included, is shown as
				// the error code, and either way showResult refreshes the points line.
				showResult("SUCCESS".equals(result) ? "任务完成！获得" + task.jifen + "积分" : "领取失败！错误码：" + result);
			}
		}.execute();
	}
}
