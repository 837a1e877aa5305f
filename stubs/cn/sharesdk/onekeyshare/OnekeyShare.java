// Stand-in for ShareSDK's OnekeyShare: a platform-choice dialog that builds the share parameters, logs them and reports completion (nothing is sent).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {
	private static final int ACTION_SHARE = 9;
	private static final String[] LABELS = { "新浪微博", "微信好友", "微信朋友圈", "微信收藏" };

	private String title, text, imageUrl, url, titleUrl;
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() { ssoDisabled = true; }

	public void setTitle(String title) { this.title = title; }

	public void setText(String text) { this.text = text; }

	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

	public void setUrl(String url) { this.url = url; }

	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { customizeCallback = callback; }

	public void setCallback(PlatformActionListener callback) { this.callback = callback; }

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) { share(platformAt(which)); }
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) { cancelled(); }
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) { cancelled(); }
				})
				.show();
	}

	private static Platform platformAt(int which) {
		switch (which) {
		case 0: return new SinaWeibo();
		case 1: return new Wechat();
		case 2: return new WechatMoments();
		default: return new WechatFavorite();
		}
	}

	private void share(Platform platform) {
		Platform.ShareParams p = new Platform.ShareParams();
		p.setTitle(title);
		p.setText(text);
		p.setUrl(url);
		if (customizeCallback != null) customizeCallback.onShare(platform, p);
		Log.i("ShareSDK", platform.getName() + " " + p.getTitle() + " " + p.getText() + " " + p.getUrl());
		// This stub only logs the image URL, the title URL and the SSO switch. ShareSDK's
		// OnekeyShare puts the image and title link into the share, and with SSO disabled it
		// authorizes through a web page instead.
		if (ssoDisabled || imageUrl != null || titleUrl != null)
			Log.d("ShareSDK", "sso disabled=" + ssoDisabled + " image=" + imageUrl + " titleUrl=" + titleUrl);
		// onComplete fires at once with an empty map, whereas ShareSDK calls it after the platform
		// replies.
		if (callback != null) callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
	}

	private void cancelled() {
		if (callback != null) callback.onCancel(new Platform(""), ACTION_SHARE);
	}
}
