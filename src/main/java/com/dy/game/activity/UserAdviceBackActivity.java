/*
 * Feedback screen: it shows the device model, checks a submission, sends it in the background,
 * then toasts the outcome and closes. initUI looks up the views that initData and onClick use, so
 * it has to run before them. On submit, onClick runs the login, network and input checks in order
 * and stops at the first failure with a toast. Only after all pass does it disable the button and
 * start an AsyncTask that calls GetDataImpl.userBackInfo.
 */
package com.dy.game.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.game.engin.UserInfoService;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.NetworkImpl;
import com.ym.game.R;

public class UserAdviceBackActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_title;
	private EditText et_problem_des;
	private TextView tv_moble_type;
	private EditText et_contact;
	private TextView tv_ow;
	private TextView tv_qq_team;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is installed before super.onCreate, so the findViewById calls in initUI have
		// views to find whenever they run.
		setContentView(R.layout.xy_useradviceback);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		//设置手机型号;
		tv_moble_type.setText("手机型号："+Build.MODEL);
		// These two labels are blanked, which hides any text the layout gives them.
		tv_ow.setText("");
		tv_qq_team.setText("");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		
		case R.id.btn_advice_back:
			// The request sends UserInfoService.userinfo.username, so a logged-out user is stopped
			// before anything else is checked.
			if(!UserInfoService.isLogin){
				Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_SHORT).show();
				break;
			}

			if(!NetworkImpl.isNetWorkConneted(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			final String content = et_problem_des.getText().toString();
			final String contact = et_contact.getText().toString();
			if(TextUtils.isEmpty(content.trim())){
				Toast.makeText(getApplicationContext(), "问题描述不能为空哦", Toast.LENGTH_SHORT).show();
				et_problem_des.requestFocus();
				break;
			}
			
			if(TextUtils.isEmpty(contact.trim())){
				Toast.makeText(getApplicationContext(), "联系不能为空哦", Toast.LENGTH_SHORT).show();
				et_contact.requestFocus();
				break;
			}
			// Emptiness is tested on trimmed text but length on the raw text. A 5-character
			// description is rejected while 6 passes, and spaces around the words count toward
			// that length.
			if(content.length()<=5){
				Toast.makeText(getApplicationContext(), "问题描述不能小于5个字符哦", Toast.LENGTH_SHORT).show();
				et_problem_des.requestFocus();
				break;
			}
			
			// one submission: the screen closes when it is answered
			v.setEnabled(false);
			new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					// Arguments go as username, the fixed category "APP问题", description, device
					// model and contact; this call runs on the background thread.
					return GetDataImpl.getInstance(getApplication()).userBackInfo(UserInfoService.userinfo.username, "APP问题", content, Build.MODEL, contact);
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					// Runs on the UI thread; success or failure only changes the toast text, and
					// the screen finishes either way.
					String  msg=  result? "提交成功，谢谢您宝贵的意见！":"提交失败，出意外啦";
					Toast.makeText(getApplication(),msg, Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
				}
			}.execute();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
		super.onBackPressed();
	}

	@Override
	protected void initUI() {

		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.btn_advice_back).setOnClickListener(this);
		
		
		tv_moble_type = (TextView) findViewById(R.id.tv_moble_type);
		((TextView)findViewById(R.id.tv_nav_title)).setText("意见反馈");
		
		et_title = (EditText) findViewById(R.id.et_title);
		et_problem_des = (EditText) findViewById(R.id.et_problem_des);
		et_contact = (EditText) findViewById(R.id.et_contact);
		tv_ow = (TextView) findViewById(R.id.tv_ow);
		tv_qq_team = (TextView) findViewById(R.id.tv_qq_team);
		
	}
}
