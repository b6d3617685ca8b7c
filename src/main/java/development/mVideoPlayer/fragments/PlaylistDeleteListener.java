/*
 * Handles the confirm button of a delete prompt. It deletes the playlist shown by the fragment's
 * adapter, then fires the change callback if one is set.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

class PlaylistDeleteListener implements DialogInterface.OnClickListener {
	
	final PlaylistFragment fragment;
	
	PlaylistDeleteListener(PlaylistFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dbHelper.deletePlaylist(fragment.adapter.getPlaylist());
		
		if (fragment.callback != null)
			fragment.callback.onChanged();

	}

}
