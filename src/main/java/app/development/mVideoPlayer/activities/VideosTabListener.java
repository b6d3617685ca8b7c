/*
 * Drives the videos tab of the action bar, which shows a folder list in the activity's left
 * content and a video list in the right content. The constructor picks up fragments restored under
 * their tags and detaches any still attached, so each later selection can attach them through the
 * tab's transaction and each unselection detaches them again.
 */
package app.development.mVideoPlayer.activities;

import development.mVideoPlayer.fragments.FoldersFragment;
import development.mVideoPlayer.fragments.VideosFragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

class VideosTabListener implements ActionBar.TabListener {

    final MediaBrowserActivity activity;

    private VideosFragment videosFragment;
    private FoldersFragment foldersFragment;

    private boolean skipInfoScreen;

    public VideosTabListener(MediaBrowserActivity activity, boolean skipInfoScreen) {
        this.activity = activity;
        this.skipInfoScreen = skipInfoScreen;

        FragmentManager fm = activity.getFragmentManager();
        Fragment frag = fm.findFragmentByTag("fragment_folders");
        Fragment frag2 = fm.findFragmentByTag("fragment_videos");
        foldersFragment = (FoldersFragment) frag;
        videosFragment = (VideosFragment) frag2;

        // A single transaction detaches whichever restored fragments are still attached, and none
        // is committed when there is nothing to detach.
        if ((frag != null && !frag.isDetached()) || (frag2 != null && !frag2.isDetached())) {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            if (frag != null && !frag.isDetached()) {
                ft.detach(frag);
            }
            if (frag2 != null && !frag2.isDetached()) {
                ft.detach(frag2);
            }
            ft.commit();
        }
    }

    public FoldersFragment getFoldersFragment() {
        return foldersFragment;
    }

    public VideosFragment getVideosFragment() {
        return videosFragment;
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
        // Nothing here
    }

    @Override
    public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction ft) {
        // selectedTab 2 is set and the menu invalidated before the fragments change, so the menu
        // is rebuilt for this tab.
        activity.selectedTab = 2;
        activity.invalidateOptionsMenu();
        activity.setContentVisibility(true, false);
        // Pops every back stack entry before the fragments are placed.
        activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The first selection adds each fragment and later selections reattach the same instance.
        // The getters return null until the tab has been selected once or a fragment is restored.
        if (foldersFragment == null) {
            foldersFragment = FoldersFragment.newInstance();
            ft.add(activity.leftContent.getId(), foldersFragment,
                    "fragment_folders");
        } else {
            ft.attach(foldersFragment);
        }

        if (videosFragment == null) {
            videosFragment = VideosFragment.newInstance();
            // Only a newly created video list receives skipInfoScreen; a reattached or restored
            // one is not passed it again.
            videosFragment.setFirstItemPending(skipInfoScreen);
            ft.add(activity.rightContent.getId(), videosFragment,
                    "fragment_videos");
        } else {
            ft.attach(videosFragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction ft) {
        // Both fields must be non-null here, which holds once onTabSelected has run.
        ft.detach(videosFragment);
        ft.detach(foldersFragment);
    }
}
