/*
 * Reacts to a playlist toggle by reloading the fragment's current path list at its current index
 * and passing the toggle value on to setPlaylist.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.StreamVideo;

class PlaylistToggleListener implements afzkl.development.mVideoPlayer.ToggleListener{

	final VideoInfoFragment fragment;
	
	PlaylistToggleListener(VideoInfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onToggle(boolean toggleValue) {
		
		if(fragment.videoPaths == null || fragment.videoPaths.isEmpty())
			return;
		
		// 4 lets the loader look the video type up again
		int videoType = (fragment.videoInfo!=null && fragment.videoInfo instanceof StreamVideo) ? 1 : 4;
		
		fragment.setPlaylist(fragment.videoPaths, fragment.currentIndex, videoType, toggleValue);
	}
}
