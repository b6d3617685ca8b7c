/*
 * Drives the TV tab of the action bar by attaching, detaching, adding and removing two fragments
 * in the activity's content layout: the show list and one show's episode list. episodesShown
 * records which of them the tab shows when selected again, and openShow and showShowList switch
 * between them with their own committed transactions. Each switch sets the activity's selectedTab
 * and invalidates its options menu so the menu is rebuilt.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.TvEpisodeListFragment;
import development.mVideoPlayer.fragments.TvShowsFragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

class TvTabListener implements ActionBar.TabListener {

    final MediaBrowserActivity activity;

    private TvShowsFragment tvShowsFragment;
    private TvEpisodeListFragment episodeFragment;

    private boolean episodesShown;
    private boolean skipInfoScreen;

    public TvTabListener(MediaBrowserActivity activity, boolean skipInfoScreen) {
        this.activity = activity;
        episodesShown = false;
        this.skipInfoScreen = skipInfoScreen;

        // A show list restored under this tag is detached, and the first selection reattaches it.
        Fragment tvFragment = activity.getFragmentManager().findFragmentByTag("fragment_tv_shows");
        tvShowsFragment = (TvShowsFragment) tvFragment;

        if (tvFragment != null && !tvFragment.isDetached()) {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.detach(tvFragment);
            ft.commit();
        }
    }

    /**
     * Show show list
     */
    public void showShowList(){
        episodesShown = false;
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // episodeFragment must have been set by openShow first; it is removed rather than
        // detached, so a later openShow builds a new one.
        ft.remove(episodeFragment);
        ft.attach(tvShowsFragment);
        ft.commit();
        activity.selectedTab = 1;
        activity.invalidateOptionsMenu();
    }

    /**
     * Open the episode view for the given show and hide the show fragment
     */
    public void openShow(String title, String id){
        // Requires the show list to exist, which holds after the tab was selected once or a
        // fragment was restored.
        activity.selectedTab = 4;
        activity.setContentVisibility(false, false);

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // Each call creates a new episode fragment for the given id and replaces the reference.
        episodeFragment = TvEpisodeListFragment.newInstance(id);
        ft.detach(tvShowsFragment);
        ft.add(activity.contentLayout.getId(), episodeFragment, "fragment_tv_episodes");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        activity.invalidateOptionsMenu();
        episodesShown = true;
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        // Nothing here
    }

    @Override
    public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction ft) {
        // The transaction passed in is committed by the ActionBar after this returns, so the tab
        // callbacks only queue work on it.
        activity.selectedTab = 1;
        activity.invalidateOptionsMenu();
        // selectedTab is set to 1 first and switched to 4 below only when the episode list is
        // brought back.
        activity.setContentVisibility(false, true);

        if (episodesShown && episodeFragment != null) {
            activity.selectedTab = 4;
            ft.attach(episodeFragment);
        } else {
            // A null name with the inclusive flag pops every back stack entry.
            activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (tvShowsFragment == null) {
                tvShowsFragment = TvShowsFragment.newInstance();
                tvShowsFragment.setFirstItemPending(skipInfoScreen);
                ft.add(activity.contentLayout.getId(), tvShowsFragment,
                        "fragment_tv_shows");
            } else {
                ft.attach(tvShowsFragment);
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction ft) {
        if (episodesShown) {
            ft.detach(episodeFragment);
        }
        ft.detach(tvShowsFragment);
    }
}
