// Stand-in for ShareSDK's WechatMoments platform (微信朋友圈): only its name.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() { super(NAME); }
}
