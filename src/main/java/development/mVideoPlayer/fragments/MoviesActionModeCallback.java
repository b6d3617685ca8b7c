/*
 * Drives the contextual action bar used when several rows of the MoviesFragment movie list are
 * selected. onCreateActionMode adds six fixed items. onItemCheckedStateChanged retitles and
 * invalidates the mode on every check change, so onPrepareActionMode decides again which items fit
 * the current selection. onActionItemClicked reads the checked rows through the fragment's adapter
 * and runs the chosen action. Item ids 0 to 5 are shared by menu creation, preparation and click
 * handling, so they must change together.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.dialogs.RemoveDialog;
import afzkl.development.mVideoPlayer.task.MarkVideosTask;
import afzkl.development.mVideoPlayer.task.RemoveVideosTask;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.ArrayList;

class MoviesActionModeCallback implements AbsListView.MultiChoiceModeListener {

	final MoviesFragment fragment;

	MoviesActionModeCallback(MoviesFragment moviesFragment) {
		this.fragment = moviesFragment;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		boolean handled = true;

		// Each case reads the checked positions before calling mode.finish(), because ending the
		// mode clears the list's checked state.
		switch (item.getItemId()) {
			case 0: // add to playlists
				ArrayList paths = fragment.adapter.getPathsForChecked(fragment.getListView().getCheckedItemPositions());
				fragment.showAddToPlaylistDialog(paths);

				mode.finish();

				break;

			case 1:
			case 2: // mark watched/unwatched
		  		// Ids 1 and 2 share one task: id 1 marks the rows as watched and id 2 marks them
		  		// as unwatched.
		  		boolean watched = item.getItemId() == 1;
		  	
			  	MarkVideosTask markVideosTask = new MarkVideosTask(fragment.getActivity(), fragment.adapter.getPathsForChecked(fragment.getListView().getCheckedItemPositions()), watched);
			  	
			  	markVideosTask.execute();

			  	mode.finish();

				break;

			case 3: // remove videos

				FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();

				// A dialog already shown under the "dialog" tag is removed in the same
				// transaction, so at most one stays on screen. The back stack entry lets Back
				// close the new one.
				Fragment prev = fragment.getFragmentManager().findFragmentByTag("dialog");

				if (prev != null) {
					transaction.remove(prev);
				}

				transaction.addToBackStack(null);

				RemoveDialog.newInstance(false, fragment.adapter.getPathsForChecked(fragment.getListView().getCheckedItemPositions())).show(transaction, "dialog");

				mode.finish();

				break;

			case 4: // clear resume position
				// Reachable only with one row checked, since onPrepareActionMode shows group 1
				// only then. The first checked row's path is passed to RemoveVideosTask.
				String path = fragment.adapter.getStringValue("path", fragment.adapter.getFirstCheckedPosition(fragment.getListView().getCheckedItemPositions()));

				new RemoveVideosTask(fragment.getActivity(), path).execute();

				mode.finish();

				break;

			case 5: // single video info

				int position = fragment.adapter.getFirstCheckedPosition(fragment.getListView().getCheckedItemPositions());

				// Passes 1 as the second argument, where the long-click listener passes 2.
				fragment.playItem(position, 1);

				mode.finish();

				break;

			// Unknown ids return false so that other handlers may take them.
			default:
				handled = false;
				break;
		}

		return handled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Group 1 holds the items meant for a single selection (ids 5 and 4). Group 2 holds the
		// items that work on any number of rows. onPrepareActionMode toggles group 1 as a whole.
		menu.add(1, 5, 0, R.string.action_video_info).setIcon(R.drawable.ic_action_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(2, 0, 0, R.string.action_add_to_playlist).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 1, 0, R.string.action_mark_watched).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 2, 0, R.string.action_mark_unwatched).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(1, 4, 0, R.string.action_clear_resume_position).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 3, 0, R.string.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// Example: checking a third row gives "3 " plus the selected-suffix string, and
		// invalidate() then reruns onPrepareActionMode.
		mode.setTitle(fragment.getListView().getCheckedItemCount() + " " + fragment.getString(R.string.action_mode_title_selected));
		mode.invalidate();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		boolean singleChecked = fragment.getListView().getCheckedItemCount() == 1;

		menu.setGroupEnabled(1, singleChecked);
		menu.setGroupVisible(1, singleChecked);
		// The info item needs both a single selection and the fragment's skipInfoScreen flag.
		menu.findItem(5).setVisible(singleChecked && fragment.skipInfoScreen).setEnabled(singleChecked && fragment.skipInfoScreen);

		if (singleChecked) {
			int position = fragment.adapter.getFirstCheckedPosition(fragment.getListView().getCheckedItemPositions());

			App.logDebug("position: " + position);

			if (fragment.adapter != null && position != -1) {
				// For one checked row, only the mark action that changes its state is shown: a
				// watched row offers unwatched, and an unwatched row offers watched. Clearing the
				// resume position is offered only for an unwatched row whose stored resume
				// position is above zero.
				boolean watched = fragment.adapter.getIntValue("marked_watched", position) == 1;
				boolean resumePosition = !watched && fragment.adapter.getIntValue("resume_position", position) > 0;
			  	
				menu.findItem(1).setVisible(!watched).setEnabled(!watched ? true : false);
				menu.findItem(2).setVisible(watched).setEnabled(watched);
				menu.findItem(4).setVisible(resumePosition).setEnabled(resumePosition);
			}
		} else {
			// With several rows checked their states may differ, so both mark actions are shown.
			menu.findItem(1).setVisible(true).setEnabled(true);
			menu.findItem(2).setVisible(true).setEnabled(true);
		}

		return true;
	}
}
