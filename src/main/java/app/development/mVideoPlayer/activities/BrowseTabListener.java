/*
 * Action bar tab listener that shows the file browser fragment under the tag "fragment_browse". It
 * attaches and detaches one fragment, created once and then reused.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.FileBrowserFragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

class BrowseTabListener implements ActionBar.TabListener {
	
	private FileBrowserFragment	browseFragment;
	final MediaBrowserActivity activity;
	
	public BrowseTabListener(MediaBrowserActivity activity) {
		this.activity = activity;
		
		// A fragment left over from an earlier instance of the activity is picked up here and
		// detached at once, so that onTabSelected can re-attach it instead of adding a duplicate.
		final Fragment found = activity.getFragmentManager().findFragmentByTag("fragment_browse");
		browseFragment = (FileBrowserFragment) found;
		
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
		// Tab number 3 is the browse tab in the activity's selectedTab field;
		// invalidateOptionsMenu rebuilds the menu for it.
		activity.selectedTab = 3;
		activity.invalidateOptionsMenu();
		activity.setContentVisibility(false, true);
		
		// Clears the whole back stack, including the bottom entry, so no pushed screen stays above
		// the newly selected tab.
		activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		// The fragment is created and added only the first time; after that the cached instance is
		// attached into the same container.
		if (browseFragment == null) {
			browseFragment = FileBrowserFragment.newInstance();
			
			ft.add(activity.contentLayout.getId(), browseFragment, "fragment_browse");
		} else {
			ft.attach(browseFragment);
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(browseFragment);
	}
}
