/*
 * Shows a prepared WhatsNewDialog fragment under the tag "what_is_new" on the given activity,
 * removing any earlier one first.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.WhatsNewDialog;

import android.app.Fragment;
import android.app.FragmentTransaction;

class AddWhatsNewFragmentRunnable implements Runnable {
	
	final MediaBrowserActivity activity;
	private final WhatsNewDialog whatsNewFragment;
	
	AddWhatsNewFragmentRunnable(MediaBrowserActivity activity, WhatsNewDialog whatsNewFragment) {
		this.activity = activity;
		this.whatsNewFragment = whatsNewFragment;
	}
	
	@Override
	public void run() {
		final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		final Fragment fragment = activity.getFragmentManager().findFragmentByTag("what_is_new");
		// The remove and the add share one transaction, so an older dialog is dropped at the
		// moment the new one is added and the tag is never held twice.
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		transaction.add(whatsNewFragment, "what_is_new");
		// Allowing state loss keeps the commit from failing when this runs after the activity
		// saved its state.
		transaction.commitAllowingStateLoss();
	}
	
}
