/*
 * Opens EditInfoFragment's poster chooser when the poster image is tapped.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class EditInfoPosterClickListener implements View.OnClickListener
{
	final EditInfoFragment fragment;
	
	EditInfoPosterClickListener(EditInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.findPoster();
	}

}
