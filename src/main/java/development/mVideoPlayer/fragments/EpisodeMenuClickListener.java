/*
 * Opens a popup menu anchored to the owner's extra menu button, with edit, mark-all-watched and
 * mark-all-unwatched entries. Item choices are handled by EpisodeMenuItemClickListener, which
 * receives the same title view.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

class EpisodeMenuClickListener implements View.OnClickListener {

	final TvEpisodeListFragment owner;
	private final TextView titleView;

	EpisodeMenuClickListener(TvEpisodeListFragment owner, TextView titleView){
		this.owner = owner;
		this.titleView = titleView;
	}

	@Override
	public void onClick(View v){
		PopupMenu popupMenu = new PopupMenu(owner.getActivity(), owner.extraMenuButton);
		Menu menu = popupMenu.getMenu();
		// Item ids 0, 1 and 2 must stay in step with the switch cases in
		// EpisodeMenuItemClickListener.
		menu.add(0, 0, 0, R.string.action_edit_information);
		menu.add(0, 1, 0, R.string.action_mark_all_watched);
		menu.add(0, 2, 0, R.string.action_mark_all_unwatched);
		popupMenu.setOnMenuItemClickListener(new EpisodeMenuItemClickListener(this, titleView));
		popupMenu.show();
	}
}
