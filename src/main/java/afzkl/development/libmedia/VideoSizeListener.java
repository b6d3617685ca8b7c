/*
 * Whenever the player's video size changes, copies it to the VideoSurface and reapplies it to the
 * surface's holder.
 */
package afzkl.development.libmedia;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

	final VideoSurface videoSurface;

	VideoSizeListener(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoSurface.videoWidth = mp.getVideoWidth();
		videoSurface.videoHeight = mp.getVideoHeight();
		// A zero width or height means the size is unknown, so no fixed size is set.
		if (videoSurface.videoWidth != 0 && videoSurface.videoHeight != 0) {
			videoSurface.getHolder().setFixedSize(videoSurface.videoWidth, videoSurface.videoHeight);
		}
	}
}
