/*
 * Drives the multi-select contextual action mode of the episode list in TvEpisodeListFragment.
 * onCreateActionMode adds six items in two groups: group 1 holds the single-item actions (ids 5
 * and 4), and group 2 holds those that work on any selection. Each check change retitles the mode
 * with the checked count and invalidates it, so onPrepareActionMode runs again and shows or hides
 * items by selection size and by the episode's watched and resume state. onActionItemClicked turns
 * checked positions into episode paths through the fragment's adapter, starts the matching task or
 * dialog, then finishes the mode.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.dialogs.RemoveDialog;
import afzkl.development.mVideoPlayer.task.MarkVideosTask;
import afzkl.development.mVideoPlayer.task.RemoveVideosTask;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

class EpisodeActionModeCallback implements AbsListView.MultiChoiceModeListener {

    final TvEpisodeListFragment fragment;

    EpisodeActionModeCallback(final TvEpisodeListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Every branch reads the checked positions before calling mode.finish(), because finishing a
     * modal action mode clears the ListView's checks. Unknown ids return false so the event can be
     * handled elsewhere.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode,
            final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Id 0 passes the paths of all checked episodes to the fragment's add-to-playlist
            // dialog.
            case 0:
                fragment.showAddToPlaylistDialog(fragment.adapter
                        .getCheckedImdbIds(fragment.getListView()
                                .getCheckedItemPositions()));
                mode.finish();
                break;
            case 1:
            case 2:
                // Ids 1 and 2 share one MarkVideosTask; the flag is true only for id 1, so id 2
                // runs the same task with false.
                final boolean markWatched = item.getItemId() == 1;
                new MarkVideosTask(fragment.getActivity(),
                        fragment.adapter.getCheckedImdbIds(fragment
                                .getListView().getCheckedItemPositions()),
                        markWatched).execute();
                mode.finish();
                break;
            case 3:
                // Any fragment already shown under the "dialog" tag is removed in the same
                // transaction, so only one such dialog exists at a time; adding to the back stack
                // lets Back pop it.
                final FragmentTransaction ft = fragment.getFragmentManager()
                        .beginTransaction();
                final Fragment prev = fragment.getFragmentManager()
                        .findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                RemoveDialog
                        .newInstance(
                                false,
                                fragment.adapter.getCheckedImdbIds(fragment
                                        .getListView()
                                        .getCheckedItemPositions())).show(ft,
                                "dialog");
                mode.finish();
                break;
            // Id 4 acts on one episode: group 1 is shown only when exactly one row is checked, so
            // the first checked position is that episode, and its path (held in imdbId) goes to
            // RemoveVideosTask.
            case 4:
                final EpisodeItem episode = (EpisodeItem) fragment.adapter
                        .getItem(fragment.adapter
                                .getFirstCheckedPosition(fragment.getListView()
                                        .getCheckedItemPositions()));
                final String imdbId = episode.path;
                new RemoveVideosTask(fragment.getActivity(), imdbId)
                        .execute();
                mode.finish();
                break;
            // Id 5 opens the single checked episode by adapter index, with 1 as the second
            // argument to openEpisode.
            case 5:
                final int position = fragment.adapter
                        .getFirstCheckedPosition(fragment.getListView()
                                .getCheckedItemPositions());
                fragment.openEpisode(position, 1);
                mode.finish();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Group 1 (ids 5 and 4) is for single selections and group 2 for any selection;
        // onPrepareActionMode toggles items by these group and item ids, so they must stay in step
        // with the switch in onActionItemClicked.
        menu.add(1, 5, 0, R.string.action_video_info)
                .setIcon(R.drawable.ic_action_info_details)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(2, 0, 0, R.string.action_add_to_playlist)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 1, 0, R.string.action_mark_watched)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 2, 0, R.string.action_mark_unwatched)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(1, 4, 0, R.string.action_clear_resume_position)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 3, 0, R.string.action_remove).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
    }

    @Override
    public void onItemCheckedStateChanged(final ActionMode mode,
            final int position, final long id, final boolean checked) {
        mode.setTitle(fragment.getListView().getCheckedItemCount() + " "
                + fragment.getString(R.string.action_mode_title_selected));
        // Invalidating makes the framework call onPrepareActionMode again, so the menu follows
        // each check change; for example, going from one check to two hides group 1.
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        final boolean singleItem = fragment.getListView()
                .getCheckedItemCount() == 1;

        menu.setGroupEnabled(1, singleItem);
        menu.setGroupVisible(1, singleItem);

        // Episode info is only offered for a single item when skipInfoScreen is on
        menu.findItem(5).setVisible(singleItem && fragment.skipInfoScreen)
                .setEnabled(singleItem && fragment.skipInfoScreen);

        if (singleItem) {
            final int position = fragment.adapter
                    .getFirstCheckedPosition(fragment.getListView()
                            .getCheckedItemPositions());
            App.logDebug("position: " + position);
            // A position of -1 means no checked row was found, and the menu is left as set above.
            if (fragment.adapter == null || position == -1) {
                return true;
            }

            final EpisodeItem episode = (EpisodeItem) fragment.adapter
                    .getItem(position);
            final boolean isWatched = episode.watched;
            // Can only clear a resume position for unwatched videos
            // that have an actual resume position
            final boolean hasResume = !isWatched && episode.resumePosition > 0;

            // With one episode checked, only the mark action that changes its state is shown: an
            // unwatched episode gets id 1, a watched one gets id 2.
            menu.findItem(1).setVisible(!isWatched)
                    .setEnabled(!isWatched ? true : false);
            menu.findItem(2).setVisible(isWatched).setEnabled(isWatched);
            menu.findItem(4).setVisible(hasResume).setEnabled(hasResume);
        }
        else {
            // With several items selected, offer both marking options
            menu.findItem(1).setVisible(true).setEnabled(true);
            menu.findItem(2).setVisible(true).setEnabled(true);
        }

        return true;
    }

}
