/*
 * Deferred call to selectMenu with the stored menu id and notify flag. It is queued when a
 * selection is requested before the views exist.
 */
package development.mVideoPlayer.fragments;

class PendingSelection implements Runnable
{
	final SlidingMenuFragment fragment;

	private final int menu;
	private final boolean notifyListener;

	PendingSelection(SlidingMenuFragment fragment, int menu, boolean notifyListener)
	{
		this.fragment = fragment;
		this.menu = menu;
		this.notifyListener = notifyListener;
	}

	@Override
	public void run()
	{
		fragment.selectMenu(menu, notifyListener);
	}
}
