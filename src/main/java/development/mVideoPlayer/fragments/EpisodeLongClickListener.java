/*
 * Starts playback on a long press: it turns the ListView position into an adapter index by
 * subtracting header views, shows a toast and calls fragment.openEpisode with 2 as the second
 * argument; returning true consumes the press.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class EpisodeLongClickListener implements AdapterView.OnItemLongClickListener {

    final TvEpisodeListFragment fragment;

    EpisodeLongClickListener(final TvEpisodeListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView av, final View view,
            final int position, final long id) {
        // For example, with one ListView header, a long press on row 3 opens adapter index 2.
        final int realPosition = position
                - fragment.getListView().getHeaderViewsCount();
        Toast.makeText(fragment.getActivity(),
                R.string.toast_starting_playback, Toast.LENGTH_SHORT).show();
        fragment.openEpisode(realPosition, 2);
        return true;
    }

}
