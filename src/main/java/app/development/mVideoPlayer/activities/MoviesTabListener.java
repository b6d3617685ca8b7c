/*
 * Action bar tab listener for the movies fragment under the tag "fragment_movies". It works the
 * same way as the browse tab listener and also passes a first-item flag to the fragment when it is
 * created.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.MoviesFragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

class MoviesTabListener implements ActionBar.TabListener {

	private MoviesFragment	moviesFragment;
	
	final MediaBrowserActivity activity;
	
	/**
	 * Passed to setFirstItemPending only when the fragment is created here; a fragment found from
	 * an earlier instance never receives it.
	 */
	private boolean			checked;
	
	public MoviesTabListener(MediaBrowserActivity activity, boolean checked) {
		this.activity = activity;
		this.checked = checked;
		final Fragment found = activity.getFragmentManager().findFragmentByTag("fragment_movies");
		moviesFragment = (MoviesFragment) found;
		
		// Detach existing fragments
		if (found != null && !found.isDetached()) {
			final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			transaction.detach(found);
			transaction.commit();
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab number 0 is the movies tab in selectedTab; TabSwitcher uses the same numbering.
		activity.selectedTab = 0;
		activity.invalidateOptionsMenu();
		activity.setContentVisibility(false, true);
		
		activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		// The fragment is created on the first selection and attached again on later ones;
		// onTabUnselected detaches it so it keeps its state between switches.
		if (moviesFragment == null) {
			moviesFragment = MoviesFragment.newInstance();
			moviesFragment.setFirstItemPending(checked);
			
			ft.add(activity.contentLayout.getId(), moviesFragment, "fragment_movies");
		} else {
			ft.attach(moviesFragment);
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(moviesFragment);
		
	}
	
}
