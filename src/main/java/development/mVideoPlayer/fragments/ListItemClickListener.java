/*
 * Forwards item clicks from the bound adapter view to BaseListFragment.onListItemClick, where
 * subclasses such as MoviesFragment react.
 */
package development.mVideoPlayer.fragments;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	final BaseListFragment fragment;

	ListItemClickListener(BaseListFragment f) {
		this.fragment = f;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.onListItemClick(parent, view, position, id);
	}
}
