/*
 * Drives the multi-select action bar of the playlist list. It offers a remove action for normal
 * playlists and keeps the bar title at the number of checked rows. On remove, it passes the
 * checked positions to the fragment and closes the bar.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

class ItemsActionModeListener implements AbsListView.MultiChoiceModeListener {
	
	final PlaylistFragment fragment;
	
	ItemsActionModeListener(PlaylistFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		
		// Id 1 is the remove item added in onCreateActionMode. Finishing the mode afterwards
		// closes the selection bar.
		case 1:{

			fragment.removeChecked(fragment.listView.getCheckedItemPositions());
			
			mode.finish();  
			
			return true;
		}

		default:
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// items can only be removed from normal playlists
		if(fragment.adapter != null && fragment.adapter.getPlaylist().getType() == 0)
			menu.add(0, 1, 0, R.string.action_remove)
			.setIcon(android.R.drawable.ic_menu_delete)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {

		// Rebuilt on every check change as the checked count followed by the selected label.
		mode.setTitle(fragment.listView.getCheckedItemCount() + " " + fragment.getString(R.string.action_mode_title_selected));

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// Returning false tells the framework nothing was changed here, so the menu built in
		// onCreateActionMode stays.
		return false;
	}

}
