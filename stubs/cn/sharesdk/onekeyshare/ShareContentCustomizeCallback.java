// Stand-in for ShareSDK's ShareContentCustomizeCallback: lets the caller rewrite the share parameters per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
