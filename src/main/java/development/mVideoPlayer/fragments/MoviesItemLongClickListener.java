/*
 * Long-pressing a movie row shows a start-of-playback toast and calls fragment.playItem with 2 as
 * the second argument. Returning true consumes the press, so no further long-click handling runs.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class MoviesItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final MoviesFragment fragment;

	MoviesItemLongClickListener(MoviesFragment moviesFragment) {
		this.fragment = moviesFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

		Toast.makeText(fragment.getActivity(), R.string.toast_starting_playback, Toast.LENGTH_SHORT).show();

		fragment.playItem(position, 2);

		return true;
	}
}
