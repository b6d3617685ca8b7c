package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.task.MarkVideosTask;
import app.development.mVideoPlayer.activities.EditInfoActivity;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Carries out the episode popup menu choice, reaching the episode fragment through the menu
 * listener's owner. Id 0 opens EditInfoActivity for the show, and ids 1 and 2 start a
 * MarkVideosTask that marks the show's videos as watched or unwatched.
 */
class EpisodeMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	final EpisodeMenuClickListener owner;
	private final TextView titleView;

	EpisodeMenuItemClickListener(EpisodeMenuClickListener owner, TextView titleView){
		this.owner = owner;
		this.titleView = titleView;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item){
		switch (item.getItemId()){
			case 0:
				// The title is read from the header view when the item is clicked, so the editor
				// gets whatever text the header shows at that moment.
				Intent intent = new Intent(owner.owner.getActivity(), EditInfoActivity.class);
				intent.putExtra("video_type", 1);
				intent.putExtra("imdb_id", owner.owner.imdbId);
				intent.putExtra("title", titleView.getText().toString());
				owner.owner.startActivity(intent);
				return true;
			case 1:
				new MarkVideosTask(owner.owner.getActivity(), true, owner.owner.imdbId).execute();
				return true;
			case 2:
				new MarkVideosTask(owner.owner.getActivity(), false, owner.owner.imdbId).execute();
				return true;
			// Returning false for unknown ids leaves the event to other handlers.
			default:
				return false;
		}
	}
}
