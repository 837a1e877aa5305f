package com.dy.game.util;

import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class DialogUtil {
	/** the app's waiting dialog (the splash registers itself here when shown) */
	private static Dialog dialog;

	public static void register(Dialog d) {
		dialog = d;
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/** endless rotation for the loading image */
	public static Animation rotaAnimation() {
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}
}
