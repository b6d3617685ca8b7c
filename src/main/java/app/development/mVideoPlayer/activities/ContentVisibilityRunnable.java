/*
 * Sets the left and right content panes of the browser activity to one shared visibility, so it
 * can be posted as a runnable.
 */
package app.development.mVideoPlayer.activities;

import android.view.View;

class ContentVisibilityRunnable implements Runnable {
	final MediaBrowserActivity activity;
	private final boolean visible;
	
	ContentVisibilityRunnable(MediaBrowserActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}
	
	@Override
	public void run() {
		// GONE, not INVISIBLE, is used when hiding, so the panes also give up their layout space.
		activity.leftContent.setVisibility(visible ? View.VISIBLE : View.GONE);
		activity.rightContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
