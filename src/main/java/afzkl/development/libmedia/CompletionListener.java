/*
 * Marks the VideoSurface's playback as completed, then notifies its completion listener if one is
 * set.
 */
package afzkl.development.libmedia;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	final VideoSurface videoSurface;
	
	CompletionListener(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// playback completed
		videoSurface.currentState = 5;
		// Resetting the target keeps PreparedListener and SurfaceCallback from restarting
		// playback, since both start only when the target is playing.
		videoSurface.targetState = 5;

		if (videoSurface.onCompletionListener != null) {
			videoSurface.onCompletionListener.onCompletion(videoSurface.mediaPlayer);
		}
	}
}
