/*
 * Fires the fragment's change callback, when set, from the list view's queue after items are
 * removed.
 */
package development.mVideoPlayer.fragments;

class NotifyChangedRunnable implements Runnable {
	
	final RemoveItemsRunnable task;
	
	NotifyChangedRunnable(RemoveItemsRunnable task){
		this.task = task;
	}

	@Override
	public void run() {
		if (task.fragment.callback != null)
			task.fragment.callback.onChanged();

	}

}
