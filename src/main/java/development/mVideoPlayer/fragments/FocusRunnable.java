/*
 * Posted by BaseListFragment after binding to tell the bound list view it can take focus; it is
 * skipped if the view was destroyed in the meantime.
 */
package development.mVideoPlayer.fragments;

class FocusRunnable implements Runnable {
	final BaseListFragment fragment;

	FocusRunnable(BaseListFragment f) {
		this.fragment = f;
	}

	@Override
	public void run() {
		if (fragment.adapterView != null)
			fragment.adapterView.focusableViewAvailable(fragment.adapterView);
	}
}
