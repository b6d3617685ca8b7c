/*
 * Adds the auto-delete dialog fragment under the tag "auto_delete_dialog", using the activity
 * reached through the AutoDeleteCheckRunnable that posted this runnable.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.AutoDeleteDialogFragment;

import android.app.Fragment;
import android.app.FragmentTransaction;

class AddAutoDeleteDialogRunnable implements Runnable {
	final AutoDeleteCheckRunnable checkRunnable;
	
	AddAutoDeleteDialogRunnable(AutoDeleteCheckRunnable checkRunnable) {
		this.checkRunnable = checkRunnable;
	}
	
	@Override
	public void run() {
		// Add the dialog fragment here
		final FragmentTransaction transaction = checkRunnable.activity.getFragmentManager().beginTransaction();
		final Fragment fragment = checkRunnable.activity.getFragmentManager().findFragmentByTag("auto_delete_dialog");
		// Removing an existing fragment with the same tag in the same transaction means a repeated
		// post replaces the dialog instead of stacking a second copy.
		if (fragment != null) {
			transaction.remove(fragment);
		}
		
		final AutoDeleteDialogFragment newFragment = new AutoDeleteDialogFragment();
		transaction.add(newFragment, "auto_delete_dialog");
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, but the added dialog is lost if that state is later restored.
		transaction.commitAllowingStateLoss();
	}
}
