package com.dy.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dy.game.util.DialogUtil;
import com.ym.game.R;

/**
 * The splash shown at start: a full-screen image that goes after about two seconds or on a tap.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.ttw_defalut_big);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(iv);
	}

	@Override
	public void show() {
		super.show();
		DialogUtil.register(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, 2000);
	}
}
