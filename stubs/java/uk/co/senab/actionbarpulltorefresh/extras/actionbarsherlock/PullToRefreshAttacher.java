/*
 * Stand-in for the ActionBar-PullToRefresh library's ActionBarSherlock extra (0.7/0.8-era
 * uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher), which is not
 * available here. The ActionBarSherlock activities of the app create this one; its behaviour is
 * the library attacher's (the header sits at the top of the content, under the action bar).
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

public class PullToRefreshAttacher extends
		uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	public PullToRefreshAttacher(Activity activity) {
		super(activity);
	}
}
