// Stand-in for ShareSDK's WechatFavorite platform (微信收藏): only its name.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
	public static final String NAME = "WechatFavorite";

	public WechatFavorite() { super(NAME); }
}
