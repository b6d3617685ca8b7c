/*
 * Opens the sort dialog for the current section when the sort button is tapped.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class SortButtonClickListener implements View.OnClickListener
{
	final SlidingMenuFragment fragment;

	SortButtonClickListener(SlidingMenuFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.showSortDialog();
	}
}
