/*
 * Starts playback at the tapped row, using the row position directly as the index into the
 * adapter's item order.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.AdapterView;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	
	final PlaylistFragment fragment;
	
	PlaylistItemClickListener(PlaylistFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		
		fragment.playFromIndex(position);

	}

}
