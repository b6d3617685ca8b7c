/*
 * Posted by RemoveItemsRunnable so the adapter's reload starts from the list view's thread.
 */
package development.mVideoPlayer.fragments;

class ReloadAdapterRunnable implements Runnable {
	
	final RemoveItemsRunnable task;
	
	ReloadAdapterRunnable(RemoveItemsRunnable task){
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.adapter.reload();

	}

}
