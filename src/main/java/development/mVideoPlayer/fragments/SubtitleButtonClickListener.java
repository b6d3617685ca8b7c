/*
 * Forwards a close-button click to the host's listener, if one was attached, passing the key
 * find_subtitle.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class SubtitleButtonClickListener implements View.OnClickListener {

	final FindSubtitleFragment fragment;
	
	SubtitleButtonClickListener(FindSubtitleFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onCloseScreen("find_subtitle");
		}
	}
}
