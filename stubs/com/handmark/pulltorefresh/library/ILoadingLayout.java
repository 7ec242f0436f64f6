// Replacement for pull-to-refresh's ILoadingLayout: the texts shown in the header/footer while pulling, when ready to release, and while refreshing (written from this app's calls).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
