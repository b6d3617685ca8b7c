/*
 * Records the latest buffering percentage on the VideoSurface, then forwards the update to that
 * surface's own buffering listener when one is set.
 */
package afzkl.development.libmedia;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	final VideoSurface videoSurface;
	
	BufferingListener(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoSurface.currentBufferPercentage = percent;
		if (videoSurface.onBufferingUpdateListener != null) {
			videoSurface.onBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}

	}
}
