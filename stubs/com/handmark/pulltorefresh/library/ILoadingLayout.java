// Stand-in for Android-PullToRefresh's ILoadingLayout: sets the texts shown in the pull-to-refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setLastUpdatedLabel(CharSequence label);
}
