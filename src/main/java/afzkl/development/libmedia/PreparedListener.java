/*
 * Runs when the MediaPlayer is prepared: it marks the VideoSurface prepared, notifies its
 * listener, applies the video size and any pending seek, starts playback if requested, then loads
 * and selects tracks.
 */
package afzkl.development.libmedia;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;

class PreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoSurface videoSurface;

	PreparedListener(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared
		videoSurface.currentState = 2;

		videoSurface.canSeek = videoSurface.canPause = true;

		// Optional callback, skipped once when the surface suppresses it
		if (videoSurface.onPreparedListener != null && !videoSurface.suppressPreparedCallback) {
			videoSurface.onPreparedListener.onPrepared(videoSurface.mediaPlayer);
		}
		// Cleared on every prepare, so the suppression flag skips the callback for only one
		// prepare.
		videoSurface.suppressPreparedCallback = false;

		videoSurface.videoWidth = mp.getVideoWidth();
		videoSurface.videoHeight = mp.getVideoHeight();
		
		int seekToPositionOnStart = videoSurface.seekWhenPrepared;
		if (seekToPositionOnStart != 0) {
			videoSurface.seekTo(seekToPositionOnStart);
		}
		// A zero dimension means the size isn't known yet, so the holder keeps its current size.
		if (videoSurface.videoWidth != 0 && videoSurface.videoHeight != 0) {
			videoSurface.getHolder().setFixedSize(videoSurface.videoWidth, videoSurface.videoHeight);
		}
		// target state: playing
		if (videoSurface.targetState == 3) {
			videoSurface.start();
		}
		
		// Track loading relies on MediaPlayer.TrackInfo, which exists only from Jelly Bean on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			videoSurface.loadTracks();
		}
		
        //Select the chosen track when there is more than one
        if((videoSurface.tracks != null) && (videoSurface.tracks.size() > 1)) {
        	// selectedTrack is a position in the tracks list, while selectTrack takes that Track's
        	// player index.
        	videoSurface.mediaPlayer.selectTrack(videoSurface.tracks.get(videoSurface.selectedTrack).getIndex());
        }
	}
}
