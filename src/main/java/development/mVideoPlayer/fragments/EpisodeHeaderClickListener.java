/*
 * Clicking the show header asks the owning fragment's listener to close the "fragment_tv_episodes"
 * screen, and does nothing while no listener is attached.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class EpisodeHeaderClickListener implements View.OnClickListener {

	final TvEpisodeListFragment owner;

	EpisodeHeaderClickListener(TvEpisodeListFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View v){
		if (owner.listener != null){
			owner.listener.onCloseScreen("fragment_tv_episodes");
		}
	}
}
